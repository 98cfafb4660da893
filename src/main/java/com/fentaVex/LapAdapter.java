/*
 * Keeps lap time strings in a map keyed by the decimal string of each lap's zero-based index and
 * shows them in a list, one row per entry. addLap appends at the next index, loadLaps merges a
 * saved map, and clearLaps empties it. Each change calls notifyDataSetChanged so the list redraws.
 */
package com.fentaVex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LapAdapter extends BaseAdapter {

	private Context context;
	private ArrayList unusedItems = new ArrayList();
	private int lapCount = 0;
	private Map laps = new HashMap();

	public LapAdapter(Context context) {
		this.context = context;

	}

	public void clearLaps() {

		this.laps.clear();
		this.lapCount = 0;
		this.notifyDataSetChanged();

	}

	public void addLap(String s) {

		// Keys are strings, so the third lap goes under "2", the same form getView looks up by
		// position.
		this.laps.put("" + lapCount, s);
		lapCount++;
		this.notifyDataSetChanged();

	}

	public void loadLaps(Map m) {

		this.laps.putAll(m);
		// The next key becomes the map size, so after loading three laps the next addLap writes
		// under "3".
		this.lapCount = this.laps.size();
		this.notifyDataSetChanged();
	}

	public Map getLaps() {
		return laps;
	}

	@Override
	public int getCount() {
		return laps.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View mView = convertView;

		// A row is inflated only when the list passes no recycled view to reuse.
		if (mView == null) {

			LayoutInflater li = LayoutInflater.from(context);
			mView = li.inflate(R.layout.listitem, null);

		}

		TextView textLabel = mView.findViewById(R.id.textView1);
		TextView lapText = mView.findViewById(R.id.textView2);

		// numberFont is a static filled by TimerActivity.loadFonts, which onCreate runs before it
		// creates this adapter.
		textLabel.setTypeface(TimerActivity.numberFont);
		lapText.setTypeface(TimerActivity.numberFont);

		// The label is one-based while the key is zero-based, so position 0 shows lap 1.
		textLabel.setText("" + (position + 1));
		lapText.setText((CharSequence) laps.get("" + position));

		return mView;
	}

}

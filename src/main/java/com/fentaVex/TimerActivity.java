/*
 * Runs a stopwatch with hour, minute, second and centisecond fields, a lap list and a banner ad.
 * Two buttons drive a three-state machine (0 stopped, 1 running, 2 paused) through onClick. While
 * running, a Handler re-posts message 1 every 50 ms to recompute and show elapsed time. Elapsed
 * time is wall-clock time since startTime plus pauseTime, the total banked before the last resume.
 * onPause saves state, times and laps to shared preferences, and onResume reads them back and
 * replays the matching transition with restoring set so the saved times are kept.
 */
package com.fentaVex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Map;

public class TimerActivity extends Activity implements View.OnClickListener {

	private String tag = "TimerActivity";

	// 0 = Stopped , 1 = Started , 2 = Paused
	private int state;
	/**
	 * Wall-clock milliseconds when the current running segment began.
	 */
	private long startTime;
	/**
	 * Milliseconds banked before the current segment; while paused it holds the whole displayed
	 * total.
	 */
	private long pauseTime;
	private int lapCount = 0;

	TextView hourView;
	TextView minuteView;
	TextView secondView;
	TextView centisecondView;

	Button primaryButton;
	Button secondaryButton;

	LapAdapter lapAdapter;

	private Typeface labelFont;
	/**
	 * Static so LapAdapter can style its rows with it.
	 */
	public static Typeface numberFont;

	/**
	 * True only inside resumeAndRestore, so the transition methods keep the saved times instead of
	 * reading the clock.
	 */
	private boolean restoring = false;

	private String padTwoDigits(int time) {
		return ((time < 10) ? "0" : "") + String.valueOf(time);

	}

	private String formatElapsed(long elapsed) {

		// Example: 3,725,430 ms gives 3725 s, so hour 1, min 62 % 60 = 2, sec 5, and 372543 % 100
		// = 43 centiseconds, giving "01:02:05.43".
		int hour = (int) (elapsed / 1000 / 3600) % 60;
		int min = (int) (elapsed / 1000 / 60) % 60;
		int sec = (int) (elapsed / 1000) % 60;
		int csec = (int) (elapsed / 10) % 100;

		String hs = padTwoDigits(hour);
		String ms = padTwoDigits(min);
		String ss = padTwoDigits(sec);
		String cs = padTwoDigits(csec);

		// Besides returning the string, this also refreshes the four big fields.
		hourView.setText(hs);
		minuteView.setText(ms);
		secondView.setText(ss);
		centisecondView.setText(cs);

		return hs + ":" + ms + ":" + ss + "." + cs;
	}

	private void initLapList() {
		ListView lv = findViewById(R.id.listView1);
		lapAdapter = new LapAdapter(this);
		lv.setAdapter(lapAdapter);
	}

	private void loadFonts() {

		labelFont = Typeface.createFromAsset(this.getAssets(),
				"fonts/agencyb.ttf");
		numberFont = Typeface
				.createFromAsset(this.getAssets(), "fonts/HATTEN.TTF");
	}

	private void initViews() {
		hourView = findViewById(R.id.textView1);
		minuteView = findViewById(R.id.textView2);
		secondView = findViewById(R.id.textView3);
		centisecondView = findViewById(R.id.textView4);

		hourView.setTypeface(labelFont);
		minuteView.setTypeface(labelFont);
		secondView.setTypeface(labelFont);
		centisecondView.setTypeface(labelFont);

		primaryButton = findViewById(R.id.button1);
		secondaryButton = findViewById(R.id.button2);

		primaryButton.setTypeface(numberFont);
		secondaryButton.setTypeface(numberFont);

		primaryButton.setOnClickListener(this);
		secondaryButton.setOnClickListener(this);

	}
	
	//persistence
	private void restoreState() {

		// The defaults of 0 make a first run come up stopped with no time.
		SharedPreferences prefs = getSharedPreferences("watch_info", MODE_PRIVATE);
		this.state = prefs.getInt("Status", 0);
		this.startTime = prefs.getLong("startTime", 0);
		this.pauseTime = prefs.getLong("pauseTime", 0);
		this.lapCount = prefs.getInt("lapcount", 0);

		//restore laps

		SharedPreferences lapprefs = getSharedPreferences("Lap_info", MODE_PRIVATE);
		// Entries come back keyed "0", "1" and so on, as saveState wrote them.
		Map laps = lapprefs.getAll();
		
		// lapAdapter is created in onCreate, which always runs before onResume calls this.
		lapAdapter.loadLaps(laps);

	}

	private void saveState() {

		SharedPreferences.Editor prefsEditor = getSharedPreferences(
				"watch_info", MODE_PRIVATE).edit();
		prefsEditor.putInt("Status", this.state);
		prefsEditor.putLong("startTime", this.startTime);
		prefsEditor.putLong("pauseTime", this.pauseTime);
		prefsEditor.putInt("lapcount", this.lapCount);
		// commit writes synchronously, so the state is stored before onPause returns.
		prefsEditor.commit();

		//save laps
	
		SharedPreferences.Editor e = getSharedPreferences("Lap_info", MODE_PRIVATE).edit();

		Map laps = lapAdapter.getLaps();
		int l = laps.size();

		// Clearing first stops laps from a longer earlier session from staying under higher keys.
		e.clear();
		
		// Walks keys "0" to size-1, the same scheme LapAdapter uses.
		for (int i = 0; i < l; i++) {
			e.putString(""+i, (String)laps.get(""+i));
		}
		
		e.commit();
	}

	//computes and displays the timer's value
	final long computeElapsed() {
		
		long end = System.currentTimeMillis();
				
		// Example: 2,000 ms banked and a segment started 3,000 ms ago gives 5,000.
		long elapsed = (end - startTime) + this.pauseTime;
			
		formatElapsed(elapsed);
		return elapsed;
	}

	private void startTimer() {
		
		//starts the display ticker: a message is sent to the handler
		//after a delay of 50ms, which computes and displays the time
		
		state = 1;

		// change button texts
		primaryButton.setText("LAP");
		secondaryButton.setText("STOP");
		// A fresh start must not carry over an earlier total.
		this.pauseTime = 0;
	
		if (!restoring)  this.startTime = System.currentTimeMillis();
		
		// The first tick comes after 50 ms, and handleMessage re-posts while the state is 1.
		tickHandler.sendEmptyMessageDelayed(1, 50);
	
	}

	private void pauseTimer() {

		state = 2;

		// change button texts
		primaryButton.setText("RESUME");
		secondaryButton.setText("RESET");

		// Banks the running segment: startTime 10,000, now 13,000 and pauseTime 2,000 give 5,000.
		if (!restoring) this.pauseTime = (System.currentTimeMillis() - startTime)+this.pauseTime;
		formatElapsed(this.pauseTime);

		// Dropping the pending tick freezes the display on the paused value.
		tickHandler.removeMessages(1);
	}

	private void resumeTimer() {

		state = 1;

		// change button texts
		primaryButton.setText("LAP");
		secondaryButton.setText("STOP");
		
		// A new segment starts here, and pauseTime keeps the earlier total for computeElapsed to
		// add.
		if (!restoring) this.startTime = System.currentTimeMillis();
		tickHandler.sendEmptyMessageDelayed(1, 50);

	}

	private void recordLap() {

		// computeElapsed already displays the value, and formatElapsed is applied again only to
		// get the lap string.
		String s = formatElapsed(this.computeElapsed());
		lapAdapter.addLap(s);

	}

	private void resetTimer() {
		state = 0;

		//reset all the control variables
		this.pauseTime = 0;
		this.startTime = 0;
		
		// change button texts
		primaryButton.setText("START");
		secondaryButton.setText("RESET");

		//reset the time fields
		hourView.setText("00");
		minuteView.setText("00");
		secondView.setText("00");
		centisecondView.setText("00");
		
		//reset the laps adapter
		lapAdapter.clearLaps();

	}

	private void setupAdBanner() {

		MobileAds.initialize(this, "YOUR_ADMOB_AD_UNIT_ID");
		// Adds a bottom-centred banner to the root layout and requests an ad for it.
		RelativeLayout r = this.findViewById(R.id.root);
		AdView adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

		r.addView(adView, params);

		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

	}

	private void pauseAndSave() {
		//stops the ticker and saves the state
		
		tickHandler.removeMessages(1);
		// The ticker is stopped first so no tick runs against state that is being saved.
		this.saveState();
	}

	//onResume() equivalent
	private void resumeAndRestore() {
		
		restoreState();
		// Set after restoreState has loaded the times and cleared after the switch, so only the
		// replayed transition skips clock reads.
		this.restoring = true;
		
		switch (this.state) {
		case 1:
			this.resumeTimer();
			
			break;
		case 2:
			this.pauseTimer();
			formatElapsed(this.pauseTime);
			break;
		case 0:
			// resetTimer also clears any laps restoreState just loaded.
			this.resetTimer();
			
		}
		this.restoring = false;

	}
	
	/**
	 * Created on the main thread, so ticks run on the UI thread and can touch the views.
	 */
	Handler tickHandler = new Handler() {

		@Override
		public void handleMessage(Message m) {

			TimerActivity.this.computeElapsed();
			
			if (TimerActivity.this.state == 1)

				tickHandler.sendEmptyMessageDelayed(1, 50); // endless looping
															// till stop or
															// pause button is
															// pressed;

		}
	};

	// Activity related methods
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		//the primary button can be LAP or RESUME or START
		
		case R.id.button1:
			// The primary button means START, LAP or RESUME depending on the state.
			switch (state) {
			case 0:
				startTimer();
				break;
			case 1:
				recordLap();
				break;
			case 2:
				resumeTimer();
			}
			break;
			
		//The secondary button can be STOP or RESET
        case R.id.button2 :
        	// The secondary button pauses a running timer and otherwise resets it.
        	switch (state) {
        	case 2:resetTimer();    //the timer is paused
        			break;
        	case 1:pauseTimer();	//the timer is started
        		    break;     
        	case 0:resetTimer();    //the timer is stopped
			}
        	break;
			
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		
		// A window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.main);
		
		// Fonts load first because initViews and the lap rows apply them.
		loadFonts();
		initViews();
		initLapList();
		setupAdBanner();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;

		// Both items open a market: URI with ACTION_VIEW, one for this app's page and one for a
		// publisher search.
		switch (item.getItemId()) {
		case R.id.item1:
			Uri myUri = Uri.parse("market://details?id=com.fentaVex");
			startActivity(new Intent(Intent.ACTION_VIEW, myUri));
			break;
		case R.id.item2:
			Uri myUri2 = Uri.parse("market://search?q=pub:ExampleDeveloper");
			startActivity(new Intent(Intent.ACTION_VIEW, myUri2));
			break;
		default:
			retval = super.onOptionsItemSelected(item);
			break;
		}
		return retval;
	}

	@Override
	protected void onPause() {
		//onPause hook
		pauseAndSave();
		// The state is saved before the superclass pause runs.
		super.onPause();
	
	}

	@Override
	protected void onResume() {
		
		// Restores the saved state before resuming
		resumeAndRestore();
		
		// Restoring runs before the superclass resume.
		super.onResume();
	}
}

/*
 * Lets the user pick an edition date on a slider and returns it to the caller. onCreate sizes the
 * slider and limits it to the range from 1 January 2012 to today's month and day in 2030 at
 * 23:59:59. The slider starts at the current time with the minute field cleared, matching a
 * one-day step. OK returns the chosen moment under editionDate with RESULT_OK, and exit returns
 * RESULT_CANCELED. setTime and getTime go straight to the slider container, so they work only
 * after onCreate has set mContainer.
 */
package com.velrevia.src.gds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.cyrilia.ui.dateslider.SliderContainer;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * L'activity utilizzata per la scelta della data di edizione nelle home page.
 */
public class VelreViaDatepickerActivity extends Activity{

	private static final String TAG = "VelreViaDatepickerActivity"; 
	
	protected SliderContainer mContainer;

	protected int minuteInterval;
	protected Calendar maxTime;
	protected Calendar minTime;
	protected Calendar mInitialTime;
	protected OnDateSetListener onDateSetListener;
	
    public interface OnDateSetListener {
        void onDateSet(Calendar selected);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.datepicker);
    	Display display = getWindowManager().getDefaultDisplay();

    	SliderContainer dateSliderContainer = (SliderContainer)findViewById(R.id.dateSliderContainer);
    	// Makes the slider 200 pixels narrower than the screen and centers it, while the window
    	// itself only wraps its content.
    	LayoutParams lParams = new LinearLayout.LayoutParams(display.getWidth() - 200, LayoutParams.WRAP_CONTENT);
    	lParams.gravity = Gravity.CENTER;
    	dateSliderContainer.setLayoutParams(lParams);

    	getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	
    	//set up element controllers 
    	onDateSetListener = new OnDateSetListener() {
			public void onDateSet(Calendar selected) {
			}
		};
    	// Calendar months are zero-based, so month 0 here is January.
    	minTime = new GregorianCalendar(2012, 0, 1, 0, 0, 0);
    	maxTime = new GregorianCalendar();
    	maxTime.set(Calendar.YEAR, 2030);
    	maxTime.set(Calendar.HOUR_OF_DAY, 23);
    	maxTime.set(Calendar.MINUTE, 59);
    	maxTime.set(Calendar.SECOND, 59);
    	mInitialTime = new GregorianCalendar();
    	// 1440 is the number of minutes in a day, so the slider moves in whole days.
    	minuteInterval = 1440;

    	if (minuteInterval > 1) {
    		int minutes = mInitialTime.get(Calendar.MINUTE);
    		// Rounds the minute field to the nearest multiple of the interval. With 1440 and
    		// minutes in 0 to 59, (minutes + 720) / 1440 is 0, so 14:37 gives hMinutes = -37 and a
    		// start of 14:00, with seconds left as they were.
    		int hMinutes = (minutes + minuteInterval / 2) / minuteInterval * minuteInterval - minutes;
    		mInitialTime.add(Calendar.MINUTE, hMinutes);
    	}
    	
		mContainer = (SliderContainer)findViewById(R.id.dateSliderContainer);
		mContainer.setMinuteInterval(minuteInterval);
		mContainer.setTime(mInitialTime);
		if(null != minTime)
			mContainer.setMinTime(minTime);
		if(null != maxTime)
			mContainer.setMaxTime(maxTime);

		Button okButton = (Button)findViewById(R.id.dateSliderOkButton);
		okButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				// The slider's Calendar becomes a Date and then epoch milliseconds, the form the
				// caller reads under editionDate.
				returnIntent.putExtra("editionDate", VelreViaDatepickerActivity.this.getTime().getTime().getTime());
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
		
		Button btnExit = (Button)findViewById(R.id.btnExit);
		btnExit.setOnClickListener(new View.OnClickListener(){    
			public void onClick(View v){
				Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED, returnIntent);
				finish();
			}
		});
    }

    public void setTime(Calendar c) {
    	mContainer.setTime(c);
    }
    
    protected Calendar getTime() {
    	return mContainer.getTime();
    }
	
}

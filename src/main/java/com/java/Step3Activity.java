/*
 * Shows a short countdown, then places a phone call to NUMBER, saving a visit record at each
 * stage: on creation, just before the call, and when the call activity returns. Each record goes
 * through DynamoDBHelper. The first two carry the local class name as status, and the last carries
 * that name suffixed with _phone.
 */
package com.java;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvotia.android.v1.R;

public class Step3Activity extends Activity {

	public static final String NUMBER = "+1 555-010-0199";
	public static final int WAIT_SECS=1;
	 private ProgressBar mProgress;
	 private int mProgressStatus = 0;
	 private static final int PROGRESS = 1;
	 private Handler mHandler = new Handler();
	 /**
	  * Held so onDestroy can cancel a countdown that has not finished.
	  */
	 private CountDownTimer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_step3);
		
		try {
			 
			new DynamoDBHelper(this.getApplicationContext(), getIntent()).execute(Helper.getPhoneNumber(this), getLocalClassName());
			
        } catch (RuntimeException r) {
        	Log.d("alex", "********* exception while saving record *******");
        	r.printStackTrace();
        }
		ProgressBar pb=(ProgressBar)findViewById(R.id.progressBarToday);
		pb.setProgress(0);
		TextView textTimer = ((TextView)findViewById(R.id.timer));
		// Starting text until a tick replaces it.
		textTimer.setText("0:00");
		this.startTimer();

	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);	
        if (requestCode == 77) {
        	
        	Log.d("alex: callback phone", "returned");
        	
            // Code 77 is the request code the countdown uses for the call, so this save marks the
            // return from it.
            new DynamoDBHelper(this.getApplicationContext(), getIntent()).execute(
            		Helper.getPhoneNumber(this), getLocalClassName() + "_phone");

        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_step3, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	private void startTimer(){		 
		// A countdown of one second with ticks one second apart.
		long startTime = 1000;
		long interval = 1000;

		mTimer = new CountDownTimer(startTime, interval) {

		    public void onTick(long millisUntilFinished) {
		        
		    	// Whole seconds, rounded down: 999 ms left shows "0:00" and 1000 ms shows "0:01".
		    	long secondsLeft = millisUntilFinished / 1000;
		    	
		    	
		    	// Textview:
		    	TextView textTimer = ((TextView)findViewById(R.id.timer));
		    	
		    	textTimer.setText("0:" + String.format("%02d", secondsLeft%60 ));
		    }

		    public void onFinish() {
		    	Intent callIntent = new Intent(Intent.ACTION_CALL);
		    	callIntent.setData(Uri.parse("tel:" + NUMBER));
		    	
		    	try {
			            
			            new DynamoDBHelper(getApplicationContext(), getIntent()).execute(Helper.getPhoneNumber(Step3Activity.this), getLocalClassName());
						
			        } catch (RuntimeException r) {
			        	Log.d("alex", "********* exception while saving record *******");
			        	r.printStackTrace();
			        }

		    	// ACTION_CALL dials straight away rather than opening the dialer, and the result
		    	// comes back to onActivityResult under code 77.
		    	startActivityForResult(callIntent, 77);

		    }
		}.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A screen left before the countdown ends places no call.
		mTimer.cancel();
	}
}

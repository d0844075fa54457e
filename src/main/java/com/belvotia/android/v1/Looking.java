/*
 * Shows a waiting screen with a looping frame animation and a countdown, then lets the user place
 * a phone call and sends them to Rate once that call ends. While the countdown runs, a background
 * HTTP request looks up the dial number for the country in the intent. On success it replaces the
 * static TWILIO_PHONE_NUMBER. A Timer ticks once a second on the UI thread until the count reaches
 * zero, when enableButton stops the animation and the timer. The call button registers
 * EndCallListener before dialing, and the listener's off-hook then idle sequence triggers the
 * redirect.
 */
package com.belvotia.android.v1;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.java.DynamoDBHelper;
import com.java.Helper;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class Looking extends ActionBarActivity {

/**
 * Default dial URI. A successful lookup overwrites it, and because it is static the new value
 * persists for later screens in the process.
 */
public static String TWILIO_PHONE_NUMBER = "tel:+15555550100";
public static final int WAIT_FOR_SECS = 6;
	/**
	 * Static countdown shared by every instance; enableButton and onDestroy reset it to
	 * WAIT_FOR_SECS so the next visit starts full.
	 */
	public static int count = WAIT_FOR_SECS;
	TextView counter;
	private Button buttonProceedToCall;
	Timer clockautoUpdate;
	AnimationDrawable Anim;
	DocIn60Utilities utilities = DocIn60Utilities.getInstance(); 
	TelephonyManager mTeleManager;
	/**
	 * Set when the phone goes off-hook, so an idle report counts as a call ending only after a
	 * call actually started.
	 */
	Boolean call_initiated = false;
	EndCallListener callListener;
	/**
	 * Per-frame duration in milliseconds.
	 */
	public static final int ANIMATION_TIMER = 5000;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.looking);
		
		
		 callListener = new EndCallListener();
		 mTeleManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		try{
        new DynamoDBHelper(getApplicationContext(), getIntent()).execute(Helper.getPhoneNumber(this),getLocalClassName());
        }catch (RuntimeException r) {
        	Log.d("AppLog","********* exception while saving record *******");
        	r.printStackTrace();
        }
		
		counter = (TextView) findViewById(R.id.textcounter);
		buttonProceedToCall = (Button) this.findViewById(R.id.bCallDoc);
		// Disabled until the countdown finishes.
		buttonProceedToCall.setEnabled(false);

		
		View vanim;
		
		vanim = findViewById(R.id.viewanim);
		BitmapDrawable frame1 = (BitmapDrawable) getResources().getDrawable(R.drawable.a1);
		
		BitmapDrawable frame2=(BitmapDrawable) getResources().getDrawable(R.drawable.a2);
		BitmapDrawable frame3=(BitmapDrawable) getResources().getDrawable(R.drawable.a3);
		BitmapDrawable frame4=(BitmapDrawable) getResources().getDrawable(R.drawable.a4);
		BitmapDrawable frame5=(BitmapDrawable) getResources().getDrawable(R.drawable.a5);
		BitmapDrawable frame6=(BitmapDrawable) getResources().getDrawable(R.drawable.a6);
		BitmapDrawable frame7=(BitmapDrawable) getResources().getDrawable(R.drawable.a7);
		BitmapDrawable frame8=(BitmapDrawable) getResources().getDrawable(R.drawable.a8);
		BitmapDrawable frame9=(BitmapDrawable) getResources().getDrawable(R.drawable.a9);
		BitmapDrawable frame10=(BitmapDrawable) getResources().getDrawable(R.drawable.a10);
		BitmapDrawable frame11=(BitmapDrawable) getResources().getDrawable(R.drawable.a11);
		BitmapDrawable frame12=(BitmapDrawable) getResources().getDrawable(R.drawable.a12);
		
		
		//frame with various images
		 Anim = new AnimationDrawable();
		 // Fourteen frames of 5000 ms each give a 70-second cycle; frames 11 and 12 appear at both
		 // the start and the end.
		 Anim.addFrame(frame11, ANIMATION_TIMER);	
		 Anim.addFrame(frame12,ANIMATION_TIMER);
		Anim.addFrame(frame1, ANIMATION_TIMER);	
		Anim.addFrame(frame2,ANIMATION_TIMER);
		Anim.addFrame(frame3,ANIMATION_TIMER);	
		Anim.addFrame(frame4,ANIMATION_TIMER);	
		Anim.addFrame(frame5, ANIMATION_TIMER);	
		Anim.addFrame(frame6,ANIMATION_TIMER);	
		Anim.addFrame(frame7,ANIMATION_TIMER);	
		Anim.addFrame(frame8, ANIMATION_TIMER);	
		Anim.addFrame(frame9,ANIMATION_TIMER);	
		Anim.addFrame(frame10,ANIMATION_TIMER);
		Anim.addFrame(frame11, ANIMATION_TIMER);	
		Anim.addFrame(frame12,ANIMATION_TIMER);

		//repeating animation
		Anim.setOneShot(false);

		// setBackground exists from API 16; older versions use the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16)
		{
		vanim.setBackground(Anim); 
		}       
		else
		{
		vanim.setBackgroundDrawable(Anim);
		}
		
		buttonProceedToCall.setOnClickListener(new View.OnClickListener() {
	            @Override

	            public void onClick(View v) {
            				redirectToCallingPage();
	            }
	        });
		
		// The "us" argument is only printed by the task; the request uses the country extra from
		// the intent.
		connectWithHttpGet("us");


			Anim.start();
			counter.setText(Integer.toString(WAIT_FOR_SECS));
			clocktimer();
			
			utilities.sendGAnalyticsEvent(getApplicationContext(), "60secondsTimerPage");
			
		}
	
    /**
     * Receives call-state changes while registered in redirectToCallingPage. On idle after
     * off-hook it clears the flag, unregisters itself and opens Rate.
     */
    private class EndCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (TelephonyManager.CALL_STATE_RINGING == state) {
                Log.i("DIALER", "RINGING, number: " + incomingNumber);
            }
            if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
                Log.i("DIALER", "OFFHOOK");
                call_initiated = true;
            }
            if (TelephonyManager.CALL_STATE_IDLE == state) {
                Log.i("DIALER", "IDLE");
                if (call_initiated) {
                    call_initiated = false;
                    mTeleManager.listen(callListener, PhoneStateListener.LISTEN_NONE);
                    redirectToRatingClass();
                    
                }
            }
        }
    }
	
	
    private void connectWithHttpGet(String countryName) {
		class HttpGetAsyncTask extends
				AsyncTask<String, Void, String> {
			@Override
			protected String doInBackground(String... params) {

				String twilioNumber = null;
				String paramCountryName = params[0];
				System.out.println("paramCountryName :" + paramCountryName);
				HttpClient httpClient = new DefaultHttpClient();

				try {
					Intent intent = getIntent();
					String country = intent.getStringExtra("country");
					// A missing country extra makes encode throw, which the catch below turns into
					// a null result.
					String countryValue = URLEncoder.encode(country, "UTF-8");	
					String request_url = "https://api.example:8080/twilio/lookup?country=" + countryValue;
					
					Log.d("*** DIALER", "Http url "+ request_url);
					HttpGet request = new HttpGet(request_url);
					HttpResponse resp = httpClient.execute(request);

					// A non-200 status is only logged; parsing still proceeds, and any failure
					// ends in the catch.
					if (resp.getStatusLine().getStatusCode() != 200) {
						Log.d("*** DIALER","HTTP error, invalid server status code: " + resp.getStatusLine());

					}
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					// do not expand entity references from the server response
					factory.setExpandEntityReferences(false);
					DocumentBuilder builder = factory.newDocumentBuilder();
					InputStream content = resp.getEntity().getContent();
					Document doc = builder.parse(content);
					Log.d("*** DIALER", "Response content " + content.toString());
					doc.getDocumentElement().normalize();
					// The dial number is the text of the first Number element; if there is none,
					// item(0) is null and the catch leaves the result null.
					NodeList dialNodeList = doc.getElementsByTagName("Number");
					Log.d("*** DIALER", "Success "+ dialNodeList.item(0).getTextContent());
					resp.getEntity().consumeContent();
					twilioNumber = dialNodeList.item(0).getTextContent();
				} catch (Exception ex) {
					Log.e("***DIALER","Error while trying to fetch twilio dial number"+ ex.toString());
				}

				return twilioNumber;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A null result keeps whatever number was set before.
				if (result != null)
				{
					//record the twilio number
					TWILIO_PHONE_NUMBER ="tel:"+result;
				}

			}

		}

		HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
		// parameter countryName
		httpGetAsyncTask.execute(countryName);
	}

	 private void redirectToRatingClass()
	    {
	    	Intent i = getIntent();
	    	i.setClass(getApplicationContext(), Rate.class);
	    	startActivity(i);
	    }
	    
	 
	

	public void clocktimer() {

		// Ticks start after one second and repeat every second. Tracing from 6: the first six
		// ticks show 6, 5, 4, 3, 2, 1 while decrementing, and the seventh tick shows 0 and enables
		// the button, about seven seconds after start.
		clockautoUpdate = new Timer();
		clockautoUpdate.schedule(new TimerTask() {

			@Override
			public void run() {
				// Timer runs on a background thread, so view updates are posted to the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						counter.setText(Integer.toString(count));
						if (count > 0)
							count--;
						else {

							enableButton();

						}
					}

				});

			}

		}, 1000, 1000);

	}

	private void enableButton() {
		buttonProceedToCall.setBackgroundColor(getResources().getColor(R.color.bebboo));
		buttonProceedToCall.setTextColor(Color.WHITE);
		buttonProceedToCall.setEnabled(true);
		// Cancelling the Timer stops further ticks, and count is reset for the next countdown.
		Anim.stop();
		clockautoUpdate.cancel();
		count = WAIT_FOR_SECS;
	}
	
	/**
	 * The listener is registered before dialing so that this call's off-hook and idle changes are
	 * seen. ACTION_CALL dials directly and needs the CALL_PHONE permission.
	 */
	private void redirectToCallingPage()
	{
		/************ code to register for end call event **************/
		mTeleManager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
		final int requestcode = 77;
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse(TWILIO_PHONE_NUMBER)); 
		Log.d("*** DIALER", callIntent.getClass().toString());
		startActivityForResult(callIntent,requestcode);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleanup runs whether or not the countdown finished. Cancel on an already cancelled Timer
		// has no effect, the count is reset and the call listener is unregistered.
		try {
			clockautoUpdate.cancel();
			count = WAIT_FOR_SECS;
			mTeleManager.listen(callListener, PhoneStateListener.LISTEN_NONE);
		} finally {
			Log.d("Timer", "Finished, Calling Activity");
		}
	}

}

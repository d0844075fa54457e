/*
 * Shows the in-call screen. On creation it records the visit through DynamoDBHelper with the
 * device phone number and this activity's name. Its end-call button forwards the same incoming
 * intent, extras intact, to Rate and closes this screen.
 */
package com.belvotia.android.v1;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.java.DynamoDBHelper;
import com.java.Helper;

public class Calling extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calling);
		
		// A RuntimeException from starting the record task is only logged, so the screen still
		// loads.
		try{
        new DynamoDBHelper(getApplicationContext(), getIntent()).execute(Helper.getPhoneNumber(this),getLocalClassName());
        }catch (RuntimeException r) {
        	Log.d("AppLog","********* exception while saving record *******");
        	r.printStackTrace();
        }
		
		
        Button buttoncallend = (Button) findViewById(R.id.callend);
        
        buttoncallend.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
            	redirectToRatingClass();
            	
				finish();
            }
        });
        
       
       
    }
    
    private void redirectToRatingClass()
    {
    	// Reusing the incoming intent carries every extra gathered by earlier screens on to Rate.
    	Intent i = getIntent();
    	i.setClass(getApplicationContext(), Rate.class);
    	startActivity(i);
    }
    
}

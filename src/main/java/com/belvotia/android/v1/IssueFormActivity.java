/*
 * Collects a short description of the issue and any prior condition. It then adds both texts to
 * the same incoming intent, forwards it to SelectSpecialityActivity and closes itself. On creation
 * it records the visit, starts an offers fetch and sends a screen-view event.
 */
package com.belvotia.android.v1;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.java.DynamoDBHelper;
import com.java.Helper;

public class IssueFormActivity extends ActionBarActivity {
	DocIn60Utilities utilities = DocIn60Utilities.getInstance();
private EditText briefIssue;
private EditText priorCondition;
/**
 * Static and written by ChooseSpecialityActivity before this screen starts; it is not read in this
 * class.
 */
public static String search="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child);

		try{
        new DynamoDBHelper(getApplicationContext(), getIntent()).execute(Helper.getPhoneNumber(this),getLocalClassName());
        }catch (RuntimeException r) {
        	Log.d("AppLog","********* exception while saving record *******");
        	r.printStackTrace();
        }
		
		
		Button cont = (Button) findViewById(R.id.activecontinue);
		briefIssue = (EditText)findViewById(R.id.briefIssue);
		priorCondition = (EditText)findViewById(R.id.priorCondition);
		
		cont.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				redirectToPaymentPage();
			}
			
		});

		utilities.fetchOffersFromDB(getApplicationContext(), getIntent());
		utilities.sendGAnalyticsEvent(getApplicationContext(), "AppointmentInfoCollection");
	}
	
	private void redirectToPaymentPage()
	{
		// The texts are added to the intent object that is then retargeted, so both extras reach
		// the next screen; empty fields send empty strings.
		utilities.addIssueDetailsToIntent(getIntent(), briefIssue.getText().toString(), priorCondition.getText().toString());
		Intent i = getIntent();
		i.setClass(getApplicationContext(), SelectSpecialityActivity.class);
		startActivity(i);
		finish();
	}
	

}

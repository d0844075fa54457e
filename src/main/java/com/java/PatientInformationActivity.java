/*
 * Shows the patient information screen and, when created, saves a visit record through
 * DynamoDBHelper with this activity's local class name as the status; the menu only consumes the
 * settings item.
 */
package com.java;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.belvotia.android.v1.R;

public class PatientInformationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patient_information);
		
		try {
			 
			// Execution returns at once; the record is written on a background thread, and its
			// failures stay inside the task.
			new DynamoDBHelper(this.getApplicationContext(), getIntent()).execute(Helper.getPhoneNumber(this), getLocalClassName());
						
        } catch (RuntimeException r) {
        	Log.d("alex", "********* exception while saving record *******");
        	r.printStackTrace();
        }
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_patient_information, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed without any action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}

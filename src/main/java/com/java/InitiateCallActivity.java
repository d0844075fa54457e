/*
 * Shows the screen where the user picks a category and describes the issue and medical condition,
 * logging a visit record on creation. MoveToStepTwo copies the entered values onto this activity's
 * intent under the extras DynamoDBHelper reads, then starts Step3Activity.
 */
package com.java;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.belvotia.android.v1.R;

public class InitiateCallActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_initiate_call);
		
		try {
			 
			// Records arrival at this screen, with the local class name as the status; the save
			// runs later on a background thread.
			new DynamoDBHelper(this.getApplicationContext(), getIntent()).execute(Helper.getPhoneNumber(this), getLocalClassName());
						
        } catch (RuntimeException r) {
        	// Only failures raised before the task starts reach here; the background save catches
        	// its own.
        	Log.d("alex", "********* exception while saving record *******");
        	r.printStackTrace();
        }
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_initiate_call, menu);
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
	
	public void MoveToStepTwo(View v) {
				
		// get the data from views 
		Spinner category = (Spinner) findViewById(R.id.SpinnerFeedbackType);
		String feedbackType = category.getSelectedItem().toString();
		
		EditText descField = (EditText) findViewById(R.id.BriefDesc);
		String briefDesc = descField.getText().toString();
		
		EditText medField = (EditText) findViewById(R.id.MedCondition);
		String medCondition = medField.getText().toString();
		
		MedicalInfo medInfo = new MedicalInfo();
		medInfo.setCategory(feedbackType);
		medInfo.setBriefDesc(briefDesc);
		medInfo.setMedCondition(medCondition);
		
		// These keys match the extras DynamoDBHelper stores as category, issue and medcondition.
		getIntent().putExtra("category", medInfo.getCategory());
		getIntent().putExtra("issue", medInfo.getBriefDesc());
		getIntent().putExtra("medcondition", medInfo.getMedCondition());
		
		Intent i = new Intent(InitiateCallActivity.this, Step3Activity.class);
		Helper.addUserInfo(i, getIntent());
		// Request code 4 has no onActivityResult handler in this class.
		startActivityForResult(i, 4);
	}
}

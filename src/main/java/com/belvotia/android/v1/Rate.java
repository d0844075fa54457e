/*
 * Lets the user give a star rating and stores it with a visit record before closing.
 */
package com.belvotia.android.v1;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;

import com.java.DynamoDBHelper;
import com.java.Helper;

public class Rate extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rate);

		final RatingBar ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		Button submit = (Button) findViewById(R.id.submitRating);

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The rating rides on this activity's own intent as a whole-number string, so a
				// 3.5 rating is saved as "4".
				getIntent().putExtra("rating", String.valueOf(Math.round(ratingBar.getRating())));
				try {
					new DynamoDBHelper(getApplicationContext(), getIntent()).execute(Helper.getPhoneNumber(Rate.this), getLocalClassName());
				} catch (RuntimeException r) {
					Log.d("AppLog", "********* exception while saving record *******");
					r.printStackTrace();
				}
				// Runs whether or not starting the save threw.
				finish();
			}
		});
	}
}

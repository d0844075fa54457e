/*
 * Lets the user pick a medical category and sends them on to IssueFormActivity. On creation it
 * adds the country to its own incoming intent, and the network-provider location when one is
 * available. It also binds the in-app billing service, logs the price and records the visit. Each
 * tile plays the shared fade animation and passes its category name to redirectToIssuePage, which
 * forwards the same intent, so everything added here reaches later screens. The options menu
 * offers logout through DocIn60Utilities.
 */
package com.belvotia.android.v1;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.java.DynamoDBHelper;
import com.java.Helper;

public class ChooseSpecialityActivity extends ActionBarActivity {


	/**
	 * Both are process-wide singletons, so any state they hold is shared with other screens.
	 */
	DocIn60Utilities utilities = DocIn60Utilities.getInstance();
	PaymentHelper paymentHelper = PaymentHelper.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main2);
		
		// setPackage pins the service intent to the package that hosts it, because bindService
		// needs an explicit target on newer Android releases.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// getIntent returns this activity's own intent object, so extras put on it here are seen
		// by the DynamoDBHelper call and by every screen that later reuses it.
		Intent intent = getIntent();
		
		//add the country to the intent
		String country = Helper.getCountry(getApplicationContext());
		intent.putExtra("country", country);
		
		// Get last known location from the network provider
		LocationManager locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		String provider = LocationManager.NETWORK_PROVIDER;
		// The last known fix may be null when the provider has none cached; no location update is
		// requested here.
		Location location = locationManager.getLastKnownLocation(provider);
		
		// Coordinates are added only when a fix exists and reports an accuracy, and they are
		// stored as strings, e.g. 12.5 becomes "12.5".
		if (location != null && location.hasAccuracy()){
			intent.putExtra("latitude", String.valueOf(location.getLatitude()));
			intent.putExtra("longitude", String.valueOf(location.getLongitude()));
			
		}
		
		// BIND_AUTO_CREATE starts the billing service if needed; the connection used is the one
		// held by the shared PaymentHelper.
		bindService(serviceIntent, paymentHelper.mServiceConn, Context.BIND_AUTO_CREATE);
		Double price = paymentHelper.getPrice(this.getPackageName(), this);
		Log.d("AppLog", "********* price = " + price + "*******");
		
		try{
        new DynamoDBHelper(getApplicationContext(), getIntent()).execute(Helper.getPhoneNumber(this),getLocalClassName());
        }catch (RuntimeException r) {
        	Log.d("AppLog","********* exception while saving record *******");
        	r.printStackTrace();
        }
		
		
		getSupportActionBar().setTitle("DocIn60");
		
		final LinearLayout one = (LinearLayout) this.findViewById(R.id.Buttonone);
		final LinearLayout two = (LinearLayout) this.findViewById(R.id.Buttontwo);
		final LinearLayout three = (LinearLayout) this
				.findViewById(R.id.Buttonthree);
		final LinearLayout four = (LinearLayout) this.findViewById(R.id.Buttonfour);
		final LinearLayout five = (LinearLayout) this.findViewById(R.id.Buttonfive);
		final LinearLayout six = (LinearLayout) this.findViewById(R.id.Buttonsix);
		final Button seven = (Button) this.findViewById(R.id.Button7);

		// One animation instance is shared by all seven controls.
		final Animation animAlpha = AnimationUtils.loadAnimation(this, R.anim.anim_alpha);

		one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				one.startAnimation(animAlpha);
				redirectToIssuePage("General");

			}
		});

		two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				two.startAnimation(animAlpha);
				redirectToIssuePage("Child Care");

			}
		});

		three.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				three.startAnimation(animAlpha);
				redirectToIssuePage("Pregnancy");

			}
		});

		four.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				four.startAnimation(animAlpha);
				redirectToIssuePage("Eye Care");

			}
		});

		five.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				five.startAnimation(animAlpha);
				redirectToIssuePage("Psychology");

			}
		});

		six.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				six.startAnimation(animAlpha);
				redirectToIssuePage("Dentist");

			}
		});

		// The seventh control passes an empty category instead of a named one.
		seven.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				seven.startAnimation(animAlpha);
				redirectToIssuePage("");

			}
		});


	}

	
	/**
	 * Sets the static IssueFormActivity.search as well as the category extra, then retargets the
	 * reused intent. This screen is not finished, so Back returns here.
	 */
	private void redirectToIssuePage(String category)
	{
		IssueFormActivity.search = category;
		Intent i = getIntent();
		i.setClass(getApplicationContext(), IssueFormActivity.class);
		i.putExtra("category", category);
		startActivity(i);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;

		if (item.getItemId() == R.id.action_logout) {
			// logout clears the stored user and returns the class to open next.
			Class mainActivity = utilities.logout(getApplicationContext());
			
			Intent i = new Intent(getApplicationContext(), mainActivity);
			startActivity(i);
			handled = true;
		}

		else {

			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

}

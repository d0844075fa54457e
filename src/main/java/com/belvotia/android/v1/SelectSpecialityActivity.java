/*
 * Lets the user pay for a doctor consultation through the Play in-app billing service and then
 * opens the Looking activity. onCreate binds the billing service, and its connection callback
 * fills mService; it also records the visit with DynamoDBHelper. The pay button in onClick asks
 * the service for a buy intent, then either launches the purchase screen or acts on the returned
 * response code. A completed purchase comes back in onActivityResult, where it is consumed and its
 * order id and raw JSON are passed on through redirectToLooking. An item that is already owned is
 * found through listPurchases and consumed, then passed on the same way.
 */
package com.belvotia.android.v1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.android.vending.billing.IInAppBillingService;
import com.java.DynamoDBHelper;
import com.java.Helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectSpecialityActivity extends Activity {
	
	/**
	 * Billing binder. It stays null until onServiceConnected runs and becomes null again after a
	 * disconnect, so every use sits behind a null check.
	 */
	IInAppBillingService mService;
	private AmazonDynamoDBClient ddb = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speciality_selection);        
           
          // Binding is asynchronous, so mService stays null until the connection callback fires. A
          // pay click before then goes to the "Cant use emulator" dialog branch.
          Intent serviceIntent = 
        		    new Intent("com.android.vending.billing.InAppBillingService.BIND");
        		serviceIntent.setPackage("com.android.vending");
        		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        try
        {
        	// Passes the phone number and this activity's local class name to the background
        	// helper. A RuntimeException thrown while starting it is logged, and the screen still
        	// opens.
        	new DynamoDBHelper(getApplicationContext(), getIntent()).execute(Helper.getPhoneNumber(this), getLocalClassName());
        }
        catch(RuntimeException r)
        {
        	Log.d("D60Debug", "********* exception while saving record *******");
        	r.printStackTrace();
        }
	}

	 /**
	  * Sets and clears the billing binder in mService. onDestroy passes this same object to
	  * unbindService.
	  */
	 ServiceConnection mServiceConn = new ServiceConnection() {
		 @Override
		 public void onServiceDisconnected(ComponentName name) {
		 mService = null;
		 }

		 @Override
		 public void onServiceConnected(ComponentName name, 
		 IBinder service) {
		 mService = IInAppBillingService.Stub.asInterface(service);
		 }
		 };

	/**
	 * Handles only the pay button and ignores other view ids. Every billing failure and caught
	 * exception ends in a dialog through Helper.showDialogHelper instead of propagating.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.pay) {

			try {
				String emailId = "emailid";
				// Joins a fixed prefix and the current time in milliseconds with "+", so each buy
				// request carries a different payload.
				String randomId = emailId + "+" + (new Date()).getTime();
			if (mService != null)
			{
				
				// Requests a buy intent for the "doctor_consultation" managed product under
				// billing API version 3. The response code in the returned bundle picks the branch
				// below.
				Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
						"doctor_consultation", "inapp", randomId);

				int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
				String responseString = "";
				// Play billing response codes
				switch(responseCode)
				{
				case 6:
					responseString = "There was an error during the transaction. You have not been charged.";
					Helper.showDialogHelper(responseString, responseCode, this);
					break;
				case 0:
					// Response 0 means the purchase screen can be shown. Its result arrives in
					// onActivityResult under ANDROID_WINDOW_REQUEST_CODE, so this branch returns
					// without showing a dialog.
					PendingIntent pendingIntent = buyIntentBundle
						.getParcelable("BUY_INTENT");
					startIntentSenderForResult(pendingIntent.getIntentSender(),
							ANDROID_WINDOW_REQUEST_CODE, new Intent(),
							0, 0, 0);	
					return;
				case 2:
					responseString = "There is a network error and we are not able to reach our servers. Please check if you are "
					+ "connected to the Internet and try again. You have not been charged.";
					Helper.showDialogHelper(responseString, responseCode, this);
					break;
				case 1:
					responseString = "You pressed back or cancel and the payment did not go through. You have not been charged.";
					Helper.showDialogHelper(responseString, responseCode, this);
					break;
				case 3:
                case 4:
                case 5:
					responseString = "You have an outdated version of the application. Please update the app in Google Play Store. "
							+ "You have not been charged";
					Helper.showDialogHelper(responseString, responseCode, this);
					break;
				// Response 7 means the item is already owned. After the dialog, the owned
				// purchases are listed, and the first "doctor_consultation" purchase is consumed
				// and passed on to the Looking screen.
				case 7:
					responseString ="You have made a purchase already, you can speak to the doctor";
					Helper.showDialogHelper(responseString, responseCode, this);
					Vector<Purchases> purList = listPurchases();
					if(purList != null)
					{
						// Consume only the first owned consultation
						for(Purchases p : purList)
						{
							if(p.getSku().equals("doctor_consultation"))
							{
								int consumeResult = mService.consumePurchase(3, getPackageName(), p.getPurchaseData().getPurchaseToken());
								// A consume result of 8 shows the not-owned dialog; any other
								// value leads to the redirect.
								if(consumeResult == 8)
								{
									responseString = "Cant consume item which is not owned. Please make payment first";
									Helper.showDialogHelper(responseString, consumeResult, this);
								}
								else
								{
									redirectToLooking(p.getPurchaseData().getOrderId(), p.getPurchaseData().getJson());
								}
								// Stops after the first matching purchase. If nothing matches, or
								// listPurchases returned null, the method returns after showing
								// only the already-owned dialog.
								return;
							}
						}
					}					
					return;
				} 
				
			}
			else
			{
				// Reached only when the billing binder is not connected yet, or no longer
				// connected.
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				 
				// Set up the dialog
				builder
					.setMessage("2131624014. Cant use emulator")
					.setTitle(R.string.dialog_title);
				// The OK button only dismisses the dialog.
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {
				    	// User clicked OK button
				    }      
				 });

				 				 
				// Get the AlertDialog from create()
				AlertDialog dialog = builder.create();
				dialog.show();
			}
			} catch (RemoteException e) {
				e.printStackTrace();
				 Helper.showDialogHelper("RemoteException: " + e.toString(), 1, this);
				
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
				 Helper.showDialogHelper("SendIntentException: " + e.toString(), 1, this);
			}
			catch(JSONException e)
			{
				e.printStackTrace();
				 Helper.showDialogHelper("JSONException: " + e.toString(), 1, this);
			}
			catch(RuntimeException e)
			{
				e.printStackTrace();
				 Helper.showDialogHelper("RuntTimeException: " + e.toString(), 1, this);
			}
		}
	}
	
	/**
	 * Queries owned in-app items and pairs each SKU with its parsed purchase JSON by index, so the
	 * two lists must line up. After showing a dialog, it returns null when the response code is
	 * non-zero or either list is missing. If nothing is owned, it returns an empty list. Callers
	 * must make sure mService is connected first.
	 */
	public Vector<Purchases> listPurchases() throws RemoteException, JSONException
	{
		Bundle ownedItems;
		String responseString;	
		ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
		int response = ownedItems.getInt("RESPONSE_CODE");
		if (response == 0 && ownedItems != null) {
			ArrayList<String> ownedSkus =
					ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
			ArrayList<String> purchaseDataList =
					ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatureList =
					ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE");
			String continuationToken =
					ownedItems.getString("INAPP_CONTINUATION_TOKEN");

			if (ownedSkus != null && purchaseDataList != null) {
				Vector<Purchases> list = new Vector<Purchases> ();
				for (int i = 0; i < purchaseDataList.size(); ++i) {
					String purchaseData = purchaseDataList.get(i);
					// Malformed purchase JSON throws a JSONException out of this method, and
					// onClick turns it into a dialog.
					JSONObject j = new JSONObject(purchaseData);
					Purchases p = null;
					String sku = ownedSkus.get(i);
					p = new Purchases(sku, new PurchaseData(j));
					list.add(p);
				}
				
				return list;
			}
			else
			{
				responseString = "Null sku or puchaseDdataList response";
				Helper.showDialogHelper(responseString, response, this);
			}
		}
		else
		{
			responseString = "Null response from getPurchases()";
			Helper.showDialogHelper(responseString, response, this);
		}
		
		return null;
	}
	
/**
 * Request code that links the purchase screen launched in onClick to the result handled in
 * onActivityResult.
 */
public static final int ANDROID_WINDOW_REQUEST_CODE = 9999;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (requestCode == ANDROID_WINDOW_REQUEST_CODE) {
				int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
				String responseString=null;

				if (resultCode == Activity.RESULT_OK) {
					try {
						JSONObject jo = new JSONObject(purchaseData);
						String sku = jo.getString("productId");
						String purchaseToken = jo.getString("purchaseToken");
						Log.d("D60Debug", "You have bought the " + sku);
						responseString = "You bought " + sku + " successfully";
						
						Helper.showDialogHelper(responseString, 0, this);
						
						int consumeResult = mService.consumePurchase(3, getPackageName(), purchaseToken);
						String tkn = "You have consumed the " + sku;
						Log.d("D60Debug", tkn);
						responseString = "Thank you for using the service. You can purchase again for further consultation";
						
						Helper.showDialogHelper(responseString, 0, this);
						redirectToLooking(jo.optString("orderId"), purchaseData);

					} catch (JSONException e) {
						
						Log.d("D60Debug", "Failed to parse purchase data.");
						e.printStackTrace();
					} catch (RemoteException e) {
						e.printStackTrace();
					}

				}
				else
				{
					responseString = "Your payment did not go through. Please try again. ";
					
					Helper.showDialogHelper(responseString, 1001, this);
					
				}

			}
	}

	/**
	 * Reuses the intent that started this activity, retargeted to Looking, so its existing extras
	 * travel along with txnID and txn_details.
	 */
	private void redirectToLooking(String orderId, String purchaseData)
	{
		Intent i = getIntent();
		i.setClass(getApplicationContext(), Looking.class);
		i.putExtra("txnID", orderId);
		i.putExtra("txn_details", purchaseData);
		startActivity(i);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_speciality_selection, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		
		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy() {
	   super.onDestroy();
	   // Unbinding happens only while mService is set.
	   if (mService != null) {
	       unbindService(mServiceConn);
	   }
	   
	}
	
	
	/**
	 * Pairs an owned SKU with its purchase record; instances are built only in listPurchases.
	 */
	private class Purchases
	{
		private String sku;
		
		private PurchaseData purchaseData;

		private Purchases(String sku, PurchaseData purchaseData) {
			super();
			this.sku = sku;
			this.purchaseData = purchaseData;
		}

		public String getSku() {
			return sku;
		}
		
		public PurchaseData getPurchaseData()
		{
			return purchaseData;
		}
	}
	
	/**
	 * Copies the known purchase fields from the JSON as strings, leaving absent ones null. It
	 * keeps the whole JSON text in json, which is what gets passed to Looking.
	 */
	private class PurchaseData
	{
		private String autoRenewing;
		private String orderId;
		private String packageName;
		private String productId;
		private String purchaseTime;
		private String purchaseState;
		private String developerPayload;
		private String purchaseToken;
		private String json;
		
		public PurchaseData(JSONObject j) throws JSONException
		{
			// Android's getString converts numbers and booleans to text, so fields such as
			// purchaseTime and purchaseState hold strings.
			json = j.toString();
			if(j.has("autoRenewing"))
				autoRenewing = j.getString("autoRenewing");
			
			if(j.has("orderId"))
				orderId = j.getString("orderId");
			
			if(j.has("packageName"))
				packageName = j.getString("packageName");
			
			if(j.has("productId"))
				productId = j.getString("productId");
			
			if(j.has("purchaseTime"))
				purchaseTime = j.getString("purchaseTime");
			
			if(j.has("purchaseState"))
				purchaseState = j.getString("purchaseState");
			
			if(j.has("developerPayload"))
				developerPayload = j.getString("developerPayload");
			
			if(j.has("purchaseToken"))
				purchaseToken = j.getString("purchaseToken");
		}

		public String getAutoRenewing() {
			return autoRenewing;
		}

		public String getOrderId() {
			return orderId;
		}

		public String getPackageName() {
			return packageName;
		}

		public String getProductId() {
			return productId;
		}

		public String getPurchaseTime() {
			return purchaseTime;
		}

		public String getPurchaseState() {
			return purchaseState;
		}

		public String getDeveloperPayload() {
			return developerPayload;
		}

		public String getPurchaseToken() {
			return purchaseToken;
		}

		public String getJson() {
			return json;
		}
		
	}
}

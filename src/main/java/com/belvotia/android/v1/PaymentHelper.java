/*
 * Keeps one process-wide link to the in-app billing service and reads the consultation's price
 * from it. Whoever binds the service passes mServiceConn, whose callbacks set and clear mService.
 * getPrice then queries the single SKU and returns null whenever the service is absent or the
 * answer cannot be read.
 */
package com.belvotia.android.v1;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The billing connection that the screens share, and the price of a consultation from it.
 */
public class PaymentHelper {

	public static final String SKU = "doctor_consultation";

	private static PaymentHelper _instance;
	IInAppBillingService mService;

	private PaymentHelper() {
	}

	public static synchronized PaymentHelper getInstance() {
		if (_instance == null) {
			_instance = new PaymentHelper();
		}
		return _instance;
	}

	/**
	 * Disconnection clears mService, so getPrice falls back to null instead of calling a dead
	 * binder.
	 */
	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
		}
	};

	/**
	 * The consultation's price from the billing service's SKU details, or null while nothing is bound.
	 */
	public Double getPrice(String packageName, Context context) {
		if (mService == null) {
			return null;
		}
		ArrayList<String> skuList = new ArrayList<String>();
		skuList.add(SKU);
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		try {
			Bundle skuDetails = mService.getSkuDetails(3, packageName, "inapp", querySkus);
			if (skuDetails.getInt("RESPONSE_CODE") == 0) {
				for (String details : skuDetails.getStringArrayList("DETAILS_LIST")) {
					JSONObject object = new JSONObject(details);
					if (SKU.equals(object.getString("productId"))) {
						// Prices come in micros: 29990000 / 1000000.0 gives 29.99.
						return object.getLong("price_amount_micros") / 1000000.0;
					}
				}
			}
		} catch (RemoteException e) {
			Log.d("AppLog", "********* price not read: " + e + " *******");
		} catch (JSONException e) {
			Log.d("AppLog", "********* price not read: " + e + " *******");
		}
		// Also reached on a non-zero response code, or when no entry's productId matches SKU.
		return null;
	}
}

/*
 * Gathers static helpers that the screens call directly: device facts from the telephony service,
 * settings and network interfaces, a fresh session id, copying extras from one intent to the next,
 * and a simple alert dialog. Nothing here keeps state between calls.
 */
package com.java;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.belvotia.android.v1.R;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/**
 * Device facts, session ids and dialogs that the screens share.
 */
public class Helper {

	public static String getPhoneNumber(Activity activity) {
		// The line number can be null or empty when the SIM does not provide one.
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}

	/**
	 * The country code of the network, else of the SIM, else of the locale, in lower case as
	 * TelephonyManager gives it.
	 */
	public static String getCountry(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String country = tm.getNetworkCountryIso();
		// Falls through each source that is null or empty: with no network country and a SIM
		// country of us the result is "us", and with neither, a default locale of US also gives
		// "us".
		if (country == null || country.isEmpty()) {
			country = tm.getSimCountryIso();
		}
		if (country == null || country.isEmpty()) {
			country = Locale.getDefault().getCountry();
		}
		return country.toLowerCase(Locale.US);
	}

	public static String getAndroidID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * This device's first IPv4 address that is not a loopback one, or null.
	 */
	public static String getIPAddress() {
		try {
			// Interfaces and addresses are visited in the order the system lists them, and the
			// first non-loopback IPv4 address wins.
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			Log.d("alex", "********* no network interfaces: " + e + " *******");
		}
		return null;
	}

	public static String createSession(Intent i, Context context) {
		// Makes a new random UUID on each call; the intent and context are not read.
		return UUID.randomUUID().toString();
	}

	/**
	 * Hands the user, session and issue extras of one screen's intent on to the next.
	 */
	public static void addUserInfo(Intent to, Intent from) {
		to.putExtras(from);
	}

	/**
	 * The code only goes into the log line. The user sees the message under the fixed title, and
	 * OK just closes the dialog.
	 */
	public static void showDialogHelper(String message, int code, Activity activity) {
		Log.d("alex", "********* dialog for code " + code + ": " + message + " *******");
		new AlertDialog.Builder(activity)
			.setTitle(R.string.dialog_title)
			.setMessage(message)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			})
			.show();
	}
}

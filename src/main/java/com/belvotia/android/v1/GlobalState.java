/*
 * Application object that lazily creates one analytics Tracker per TrackerName and caches it for
 * the life of the process.
 */
package com.belvotia.android.v1;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class GlobalState extends Application   {

	public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }


    
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    
    public synchronized Tracker getTracker(TrackerName trackerId) {
    	String PROPERTY_ID = "UA-XXXXXXXX-X";
    	
        // Each tracker is built once: APP_TRACKER from the property ID, GLOBAL_TRACKER from its
        // XML config, and any other name from the ecommerce config. synchronized keeps two threads
        // from building the same one.
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = (trackerId == TrackerName.APP_TRACKER) ? analytics.newTracker(PROPERTY_ID)
                    : (trackerId == TrackerName.GLOBAL_TRACKER) ? analytics.newTracker(R.xml.global_tracker)
                    : analytics.newTracker(R.xml.ecommerce_tracker);
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }
}

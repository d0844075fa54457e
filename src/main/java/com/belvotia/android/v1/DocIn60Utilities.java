/*
 * Holds app-wide helpers behind a lazily created singleton. It caches the logged-in user, backed
 * by UserPreferences, and fetches and writes the offers record through DynamoDBUserHelper. It also
 * sends screen-view events and copies user, session and issue details into intents. All state is
 * static, so every screen sees the same cached user and offer user. Screens call createIntent
 * after sign-in and logout to clear the session.
 */
package com.belvotia.android.v1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.java.DynamoDBUserHelper;
import com.java.Helper;
import com.java.User;

public class DocIn60Utilities {
	
	/**
	 * These are cached values: _user mirrors the preferences entry, and _offerUser decides between
	 * ADD and UPDATE in setOffersToDB.
	 */
	private static DocIn60Utilities _instance;
	private static LoggedInUser _user;
	private static UserPreferences preferences;
	private static User _offerUser;

    private DocIn60Utilities() {
         preferences = UserPreferences.getInstance();
   }

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized DocIn60Utilities getInstance() {
        if (_instance == null) {
            _instance = new DocIn60Utilities();
        }
        return _instance;
    }
    
    public LoggedInUser getLoggedInUser(Context context) {
    	// A null context returns null without consulting or changing the cache.
    	if(context == null) return null;
    	if (_user == null)
    	{
    		_user = preferences.getLoggedInUser(context);
    	}
    	return _user;
    }
    
    public void saveLoggedInUser(Context context, LoggedInUser user) {
    	// A user is stored only when both arguments are non-null and its email is not "_false";
    	// the user's email must be non-null at this point. Any other case clears the cache and
    	// asks preferences to remove the entry, even with a null user or context.
    	if(user != null && context != null && !user.getEmail().equals("_false")) {
    		preferences.setLoggedInUser(context, user);
    		_user = user;
    	}
    	else {
    		_user = null;
    		preferences.removeLoggedInUser(context, user);
    	}
    }
    
    
    public void fetchOffersFromDB(Context context, Intent i)
    {
    	new DynamoDBUserHelper(context,i).execute("SCAN");
    }
    
    /**
     * Chooses ADD when no offer user is cached and UPDATE otherwise, then starts a SCAN to re-read
     * the offers. The three are separate tasks.
     */
    public void setOffersToDB(Context context, Intent i ,Activity activity, String offers)
    {
		//check if the user is new user or existing user
    	if(_offerUser == null)
    	{
    		 new DynamoDBUserHelper(context,i).execute("ADD", Helper.getPhoneNumber(activity),offers);
    		
    	}
    	else
    	{
    		new DynamoDBUserHelper(context,i).execute("UPDATE", Helper.getPhoneNumber(activity),offers);
    	}
    	
    	
    	fetchOffersFromDB(context, i);
    	
    	
    }
    
    public void setOfferUser(User user)
    {
    		_offerUser = user;
    }
    
    
    public String getOffers()
    {
    	// Null when no offer user has been set.
    	String offers = null;
    	if(_offerUser != null)
    	{
    		offers = _offerUser.getOffers();
    	}
    	return offers;
    }
    
    
    public void sendGAnalyticsEvent(Context context, String pageId)
    {
    	 // The cast means context must be the GlobalState application object, so callers pass
    	 // getApplicationContext().
    	 GlobalState application = (GlobalState) context;

         Tracker tracker = application
                 .getTracker(GlobalState.TrackerName.APP_TRACKER);

         tracker.enableAdvertisingIdCollection(true);
    	 tracker.setScreenName(pageId);
    	 tracker.send(new HitBuilders.ScreenViewBuilder().build());
    	 Log.d("AppLog", "********* Logging with ganalytics *******");
    }
    

    
    
    public void addLoggedInUserToIntent(LoggedInUser loggedInUser, Intent i)
    {
    	if (loggedInUser != null) {
    		i.putExtra("userEmail", loggedInUser.getEmail());
			i.putExtra("userName", loggedInUser.getDisplayName());
			i.putExtra("userPic", loggedInUser.getPhotoURL());
			i.putExtra("merchant_ref", loggedInUser.getAuthProvider());
		}
    }
    
    public Intent createIntent(Class launchPage, Context applicationContext, Intent intent)
    {
    	Intent i = new Intent(applicationContext, launchPage );
    	LoggedInUser loggedInUser = getLoggedInUser(applicationContext);
    	// With no logged-in user the method returns null instead of an intent, so callers must
    	// check for it.
    	if(loggedInUser == null) 
    	{
    		Log.d("AppLog", "Fatal: loggedinUser is null even after successful signin.");
    		i = null;
    	}
    	else
    	{
    	addLoggedInUserToIntent(loggedInUser, i);
    	String sessionID =  getSessionID(intent);
    	addSessionIdToIntent(sessionID, i, applicationContext);
    	}
    	return i;
    }
    
    public String getSessionID(Intent i)
    {
    	return i.getStringExtra("sessionID");
    }
    
    public void addSessionIdToIntent(String sessionID, Intent i, Context applicationContext)
    {
    	// A null or empty sessionID is replaced by a new one from Helper.createSession; otherwise
    	// the incoming session is kept.
    	i.putExtra("sessionID", sessionID == null || sessionID.isEmpty() ? Helper.createSession(i,applicationContext): sessionID);
    }
    
    public Class logout(Context applicationContext)
    {
    	saveLoggedInUser(applicationContext, null);
    	return DocIn60.class;
    }
    
    public void addIssueDetailsToIntent(Intent i, String briefIssue, String priorCondition)
    {
    	i.putExtra("issue", briefIssue);
		i.putExtra("medcondition", priorCondition);
    }
 
}

/*
 * Stores and reads the signed-in user's email, display name, photo URL and auth provider in the
 * private "MyPrefsFile" preferences, through one shared instance. getLoggedInUser rebuilds a
 * LoggedInUser only when an email is stored. setLoggedInUser writes the four keys or clears them,
 * and removeLoggedInUser clears them. Writes use commit, which saves synchronously before
 * returning.
 */
package com.belvotia.android.v1;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPreferences {
	
	public static final String PREFS_NAME = "MyPrefsFile";
	
	private static UserPreferences _instance=null;
	
	private UserPreferences() {		
	}
	
	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized UserPreferences getInstance()
	{
		if(_instance == null)
			_instance = new UserPreferences();
		
		return _instance;
	}
	
	/**
	 * "_false" marks a missing value. When no email is stored the method returns null; other
	 * missing fields come back as the string "_false".
	 */
	public LoggedInUser getLoggedInUser(Context context) 
	{
		LoggedInUser user = new LoggedInUser();
		boolean failed=false;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if(prefs != null)
		{
		 String email = prefs.getString("D60LoggedInUserEmail", "_false");
		 if(!email.equals("_false"))
		 {
			 user.setEmail(email);
		   	 user.setDisplayName(prefs.getString("D60LoggedInUserDisplayName", "_false"));
		   	 user.setPhotoURL(prefs.getString("D60LoggedInUserPhotoURL", "_false"));
		   	 user.setAuthProvider(prefs.getString("D60LoggedInUserAuthProvider", "_false"));
		 }
		 else
			 failed = true;
		}
		
		if(failed)
			user = null;
				
		return user;
	}
	
	public void setLoggedInUser(Context context, LoggedInUser user)
	{
		SharedPreferences.Editor editor = getEditor(context);
		// An email equal to "_false" clears the stored user instead of saving it. The user and its
		// email must not be null.
		if(user.getEmail().equals("_false"))
		{
			editor.remove("D60LoggedInUserEmail");
			editor.remove("D60LoggedInUserDisplayName");
			editor.remove("D60LoggedInUserPhotoURL");
			editor.remove("D60LoggedInUserAuthProvider");
		}
		else
		{
			editor.putString("D60LoggedInUserEmail", user.getEmail());
			editor.putString("D60LoggedInUserDisplayName", user.getDisplayName());
			editor.putString("D60LoggedInUserPhotoURL", user.getPhotoURL());
			editor.putString("D60LoggedInUserAuthProvider", user.getAuthProvider());
		}
		editor.commit();		
	}
		
	
	private SharedPreferences.Editor getEditor(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.edit();
	}

	/**
	 * Clears the same four keys that setLoggedInUser clears for a "_false" email.
	 */
	public void removeLoggedInUser(Context context, LoggedInUser tempUserCache) {
		
		SharedPreferences.Editor editor = getEditor(context);

		editor.remove("D60LoggedInUserEmail");
		editor.remove("D60LoggedInUserDisplayName");
		editor.remove("D60LoggedInUserPhotoURL");
		editor.remove("D60LoggedInUserAuthProvider");
		
		editor.commit();
		
	}
	
}

/*
 * Holds the signed-in user that DocIn60Utilities saves and reads back; DocIn60 fills only the
 * email and the provider id, so displayName and photoURL stay null on that path.
 */
package com.belvotia.android.v1;

public class LoggedInUser {

	private String email;
	private String displayName;
	private String photoURL;
	private String authProvider;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPhotoURL() {
		return photoURL;
	}

	public void setPhotoURL(String photoURL) {
		this.photoURL = photoURL;
	}

	public String getAuthProvider() {
		return authProvider;
	}

	public void setAuthProvider(String authProvider) {
		this.authProvider = authProvider;
	}
}

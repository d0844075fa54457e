/*
 * Routes each launch: a saved user goes straight to ChooseSpecialityActivity, and anyone else gets
 * the sign-in dialog with the configured providers. The dialog's requests reach signIn through the
 * UiManager handler. A usable token becomes a saved LoggedInUser, and then the same redirect
 * follows.
 */
package com.belvotia.android.v1;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.google.identitytoolkit.IdProvider;
import com.google.identitytoolkit.IdToken;
import com.google.identitytoolkit.UiManager;
import com.google.identitytoolkit.ui.StartSignInPage;

import java.util.ArrayList;
import java.util.List;

import stubs.SignInStandIn;

/**
 * The launcher: a kept user goes on to the speciality choice, anybody else signs in first.
 */
public class DocIn60 extends ActionBarActivity {

	DocIn60Utilities utilities = DocIn60Utilities.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Returning before any sign-in view is built means a kept user never sees the dialog.
		if (utilities.getLoggedInUser(getApplicationContext()) != null) {
			redirectToSpecialityPage();
			return;
		}

		List<IdProvider> idProviders = new ArrayList<IdProvider>();
		// Each array entry must spell a constant name exactly, as GOOGLE does, or valueOf throws
		// IllegalArgumentException; the array's order becomes the buttons' order.
		for (String name : getResources().getStringArray(R.array.identity_providers)) {
			idProviders.add(IdProvider.valueOf(name));
		}
		UiManager uiManager = new UiManager(idProviders, new UiManager.RequestHandler() {
			@Override
			public void handle(UiManager.StartSignInRequest request) {
				signIn(request);
			}
		});
		// A page restored after a restart gets its UiManager again before it builds its views.
		StartSignInPage page = (StartSignInPage) getFragmentManager().findFragmentByTag("StartSignInPage");
		if (page == null) {
			page = new StartSignInPage();
			page.show(getFragmentManager(), "StartSignInPage");
		}
		page.setUiManager(uiManager);
	}

	private void signIn(UiManager.StartSignInRequest request) {
		String token = SignInStandIn.signIn(this, request.getEmail(), request.getIdProvider());
		// A null token and a token that parses to null are both treated as a refusal, and the
		// dialog stays open for another try.
		IdToken idToken = token == null ? null : IdToken.parse(token);
		if (idToken == null) {
			Toast.makeText(this, "Sign-in was refused", Toast.LENGTH_LONG).show();
			return;
		}
		LoggedInUser user = new LoggedInUser();
		user.setEmail(idToken.getEmail());
		user.setAuthProvider(idToken.getProviderId());
		utilities.saveLoggedInUser(getApplicationContext(), user);
		redirectToSpecialityPage();
	}

	private void redirectToSpecialityPage() {
		Intent i = utilities.createIntent(ChooseSpecialityActivity.class, getApplicationContext(), getIntent());
		startActivity(i);
		// Finishing keeps Back from returning to the launcher or its sign-in dialog.
		finish();
	}
}

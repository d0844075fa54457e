/*
 * Covers the launcher's sign-in: the email field's validation, email and provider sign-ins, a kept
 * user skipping the page, and logout from the speciality screen. Every test starts signed out and
 * reaches the dialog through the fragment tag that DocIn60 uses.
 */
package com.belvotia.android.v1;

import static com.belvotia.android.v1.Screens.app;
import static com.belvotia.android.v1.Screens.idle;
import static com.belvotia.android.v1.Screens.open;
import static com.belvotia.android.v1.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.google.identitytoolkit.R;
import com.google.identitytoolkit.ui.StartSignInPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sign-in, the kept user and logout. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private final DocIn60Utilities utilities = DocIn60Utilities.getInstance();
    private DocIn60 activity;
    private Dialog page;

    @Before
    public void signedOut() {
        Screens.runTasksInTurn();
        // Clears any user a previous test saved, since the saved user outlives a single activity.
        utilities.logout(app());
    }

    private void openSignInPage() {
        activity = open(DocIn60.class);
        // The page is a DialogFragment, so its views are found in its Dialog, not in the activity.
        page = ((StartSignInPage) activity.getFragmentManager().findFragmentByTag("StartSignInPage")).getDialog();
    }

    @Test
    public void nextIsEnabledOnlyForAValidAddressAndDoneSignsNobodyInWithAnInvalidOne() {
        openSignInPage();
        EditText email = (EditText) page.findViewById(R.id.identitytoolkit_email);
        Button next = (Button) page.findViewById(R.id.identitytoolkit_next);
        // Next is re-evaluated on each text change, so it can turn off again.
        email.setText("a@b");
        assertFalse(next.isEnabled());
        email.setText("pat@example.com");
        assertTrue(next.isEnabled());
        email.setText("");
        assertFalse(next.isEnabled());

        email.setText("a@b");
        // The keyboard's Done action on an address that Next refuses signs nobody in and starts
        // nothing.
        email.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertNull(utilities.getLoggedInUser(app()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anEmailSignInKeepsTheUserAndOpensTheSpecialityChoice() {
        openSignInPage();
        ((EditText) page.findViewById(R.id.identitytoolkit_email)).setText("pat@example.com");
        page.findViewById(R.id.identitytoolkit_next).performClick();

        // The saved user and the started intent both carry the typed email, and a session id is
        // added on the way.
        assertEquals("pat@example.com", utilities.getLoggedInUser(app()).getEmail());
        Intent next = started(activity, ChooseSpecialityActivity.class);
        assertEquals("pat@example.com", next.getStringExtra("userEmail"));
        assertFalse(next.getStringExtra("sessionID").isEmpty());
        // The launcher finishes after redirecting.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aProviderButtonSignsInTheDevicesAccountAndIsRefusedWithoutOne() {
        // Gives the device one account of type com.google; the second provider has none and is
        // refused.
        shadowOf(AccountManager.get(app())).addAccount(new Account("pat@gmail.com", "com.google"));
        openSignInPage();
        ViewGroup buttons = (ViewGroup) page.findViewById(R.id.identitytoolkit_idp_buttons);
        Button facebook = (Button) buttons.getChildAt(1);
        assertEquals("Facebook", facebook.getText().toString());
        facebook.performClick();
        assertNull(utilities.getLoggedInUser(app()));
        assertEquals("Sign-in was refused", ShadowToast.getTextOfLatestToast());
        // A refusal leaves the dialog up for another choice.
        assertTrue(page.isShowing());

        buttons.getChildAt(0).performClick();
        // The provider id saved is the IdProvider's, and the account's address becomes the user's
        // email.
        assertEquals("google.com", utilities.getLoggedInUser(app()).getAuthProvider());
        assertEquals("pat@gmail.com", started(activity, ChooseSpecialityActivity.class).getStringExtra("userEmail"));
    }

    @Test
    public void aKeptUserSkipsTheSignInPageAndLogoutForgetsThem() {
        LoggedInUser user = new LoggedInUser();
        user.setEmail("kept@example.com");
        utilities.saveLoggedInUser(app(), user);
        DocIn60 launcher = open(DocIn60.class);
        // With a user already saved, no sign-in fragment is ever added.
        assertNull(launcher.getFragmentManager().findFragmentByTag("StartSignInPage"));
        Intent next = started(launcher, ChooseSpecialityActivity.class);
        assertEquals("kept@example.com", next.getStringExtra("userEmail"));

        ChooseSpecialityActivity choice = Robolectric.buildActivity(ChooseSpecialityActivity.class, next).setup().get();
        idle();
        // Logout from the menu forgets the saved user and returns to the launcher.
        shadowOf(choice).clickMenuItem(com.belvotia.android.v1.R.id.action_logout);
        assertNull(utilities.getLoggedInUser(app()));
        started(choice, DocIn60.class);
    }
}

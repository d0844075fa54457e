/*
 * Drives the consultation screens under Robolectric, one test per step: the speciality buttons,
 * the issue form, each billing outcome on the payment page, the countdown and call on Looking, the
 * call's end, the rating, and the older InitiateCallActivity path through Step3Activity. The tests
 * check the intents each screen starts, the dialogs it shows, and the visit records it leaves in
 * the appointment table, read back through Screens.records.
 */
package com.belvotia.android.v1;

import static com.belvotia.android.v1.Screens.app;
import static com.belvotia.android.v1.Screens.dialogMessage;
import static com.belvotia.android.v1.Screens.idle;
import static com.belvotia.android.v1.Screens.intent;
import static com.belvotia.android.v1.Screens.open;
import static com.belvotia.android.v1.Screens.records;
import static com.belvotia.android.v1.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.java.InitiateCallActivity;
import com.java.Step3Activity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTelephonyManager;

import stubs.BillingStandIn;

/** From the speciality choice to the rating, and the older call flow. */
@RunWith(RobolectricTestRunner.class)
public class ConsultationFlowTest {
    /**
     * A minimal purchase whose productId matches PaymentHelper.SKU; the tests expect its orderId
     * as the txnID extra and its purchaseToken to be consumed.
     */
    private static final String PURCHASE = "{\"orderId\":\"GPA.1\",\"productId\":\"doctor_consultation\",\"purchaseToken\":\"tok-1\"}";
    /**
     * Answers price queries with 29.99; each test binds it only when it wants the billing service
     * present.
     */
    private final BillingStandIn billing = new BillingStandIn(29.99);

    @Before
    public void setUp() {
        // Without this, the records could still be saving when a test reads them.
        Screens.runTasksInTurn();
    }

    /**
     * The status attribute holds the name of the screen that wrote the record, so this list shows
     * which screens saved a visit.
     */
    private static List<String> statuses(String email) {
        List<String> statuses = new ArrayList<String>();
        for (Map<String, AttributeValue> record : records(email)) {
            statuses.add(record.get("status").getS());
        }
        return statuses;
    }

    @Test
    public void eachSpecialityOpensTheIssueFormWithItsCategoryCountryAndLocation() {
        // A network fix is planted so the speciality screen has a last known location to pass on;
        // only the latitude is checked, as the string "51.5".
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(-0.25);
        here.setAccuracy(10);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        Screens.playStoreBinds(billing);
        ChooseSpecialityActivity choice = open(ChooseSpecialityActivity.class, "userEmail", "choose@example.com");
        assertEquals("DocIn60", choice.getSupportActionBar().getTitle());
        // Shows getPrice reading the bound service: the 29.99 given to BillingStandIn arrives back
        // as a Double.
        assertEquals(Double.valueOf(29.99), PaymentHelper.getInstance().getPrice(choice.getPackageName(), choice));

        int[] choices = {R.id.Buttonone, R.id.Buttontwo, R.id.Buttonthree, R.id.Buttonfour, R.id.Buttonfive, R.id.Buttonsix, R.id.Button7};
        // Matched to choices by index; the seventh button sends an empty category.
        String[] categories = {"General", "Child Care", "Pregnancy", "Eye Care", "Psychology", "Dentist", ""};
        for (int i = 0; i < choices.length; i++) {
            // Each click is checked on its own, since started pops the next started intent and
            // fails on the wrong screen.
            choice.findViewById(choices[i]).performClick();
            Intent next = started(choice, IssueFormActivity.class);
            assertEquals(categories[i], next.getStringExtra("category"));
            assertEquals("us", next.getStringExtra("country"));
            assertEquals("51.5", next.getStringExtra("latitude"));
            assertEquals("choose@example.com", next.getStringExtra("userEmail"));
        }
        // The speciality screen leaves at least one record under its own name.
        assertTrue(statuses("choose@example.com").contains("ChooseSpecialityActivity"));
    }

    @Test
    public void theIssueFormGoesOnToThePaymentPage() {
        IssueFormActivity form = open(IssueFormActivity.class, "userEmail", "issue@example.com", "category", "Dentist");
        ((EditText) form.findViewById(R.id.briefIssue)).setText("Toothache");
        ((EditText) form.findViewById(R.id.priorCondition)).setText("None");
        // The form's two fields travel as issue and medcondition, the category from its own intent
        // rides along, and the form finishes itself.
        form.findViewById(R.id.activecontinue).performClick();
        Intent next = started(form, SelectSpecialityActivity.class);
        assertEquals("Toothache", next.getStringExtra("issue"));
        assertEquals("None", next.getStringExtra("medcondition"));
        assertEquals("Dentist", next.getStringExtra("category"));
        assertTrue(form.isFinishing());
    }

    @Test
    public void eachBillingResponseCodeShowsItsMessage() {
        Screens.playStoreBinds(billing);
        SelectSpecialityActivity payment = open(SelectSpecialityActivity.class);
        // Each message is checked as a prefix; codes 3, 4 and 5 all give the outdated-version
        // text.
        int[] codes = {1, 2, 3, 4, 5, 6};
        String[] messages = {"You pressed back or cancel", "There is a network error", "You have an outdated version",
            "You have an outdated version", "You have an outdated version", "There was an error during the transaction"};
        for (int i = 0; i < codes.length; i++) {
            // Set before each click, so the next buy request gets this code.
            billing.answerBuyWith(codes[i], null);
            payment.findViewById(R.id.pay).performClick();
            assertTrue(dialogMessage(), dialogMessage().startsWith(messages[i]));
        }
        // A cancelled result from the purchase window shows the retry text and starts nothing.
        payment.onActivityResult(SelectSpecialityActivity.ANDROID_WINDOW_REQUEST_CODE, Activity.RESULT_CANCELED, new Intent());
        assertEquals("Your payment did not go through. Please try again. ", dialogMessage());
        assertEquals(null, shadowOf(payment).getNextStartedActivity());
    }

    @Test
    public void withoutTheBillingServiceThePaymentPageSaysSo() {
        // There is no playStoreBinds here, so nothing is bound and the page reports the missing
        // service instead of buying.
        SelectSpecialityActivity payment = open(SelectSpecialityActivity.class);
        payment.findViewById(R.id.pay).performClick();
        assertTrue(dialogMessage().endsWith("Cant use emulator"));
    }

    @Test
    public void aBoughtConsultationGoesOnToTheDoctor() {
        Screens.playStoreBinds(billing);
        // Code 0 with a PendingIntent lets the page launch the purchase window as an intent
        // sender.
        billing.answerBuyWith(0, PendingIntent.getActivity(app(), 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
        SelectSpecialityActivity payment = open(SelectSpecialityActivity.class, "category", "General");
        payment.findViewById(R.id.pay).performClick();
        ShadowActivity.IntentSenderRequest buy = shadowOf(payment).getLastIntentSenderRequest();
        assertEquals(SelectSpecialityActivity.ANDROID_WINDOW_REQUEST_CODE, buy.requestCode);

        // Plays the purchase window's answer back with the request code it was opened with.
        payment.onActivityResult(buy.requestCode, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", PURCHASE));
        assertTrue(dialogMessage().startsWith("Thank you for using the service"));
        // Looking gets the orderId, the raw purchase JSON and the category carried from the
        // payment page's intent.
        Intent next = started(payment, Looking.class);
        assertEquals("GPA.1", next.getStringExtra("txnID"));
        assertEquals(PURCHASE, next.getStringExtra("txn_details"));
        assertEquals("General", next.getStringExtra("category"));
    }

    @Test
    public void anOwnedConsultationIsConsumedAndGoesOnToTheDoctor() throws Exception {
        Screens.playStoreBinds(billing);
        // An already-owned purchase makes the pay click skip the buy window.
        billing.own(PURCHASE);
        SelectSpecialityActivity payment = open(SelectSpecialityActivity.class);
        payment.findViewById(R.id.pay).performClick();
        assertEquals("GPA.1", started(payment, Looking.class).getStringExtra("txnID"));
        // Afterwards nothing is owned, and a second consume of the same token answers 8 instead of
        // 0, so the click consumed it.
        assertTrue(billing.getPurchases(3, "p", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
        assertEquals(8, billing.consumePurchase(3, "p", "tok-1"));
    }

    @Test
    public void theCountdownEnablesTheCallThatDialsTheLookedUpNumberAndItsEndOpensRate() throws Exception {
        // Built through a controller so the activity can be destroyed at the end.
        ActivityController<Looking> controller = Robolectric.buildActivity(Looking.class,
                intent(Looking.class, "country", "us", "userEmail", "looking@example.com")).setup();
        Looking looking = controller.get();
        idle();
        Button call = (Button) looking.findViewById(R.id.bCallDoc);
        assertFalse(call.isEnabled());
        // The countdown is waited for in real time: each pass sleeps 100 ms and then runs what the
        // main looper has due, giving up after 100 passes, about 10 seconds.
        for (int i = 0; i < 100 && !call.isEnabled(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(call.isEnabled());
        assertEquals("0", ((TextView) looking.findViewById(R.id.textcounter)).getText().toString());

        call.performClick();
        // The call goes to the number the screen looked up, not to one typed by the user.
        Intent dial = shadowOf(looking).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:+15555550123", dial.getDataString());

        ShadowTelephonyManager phone = shadowOf((TelephonyManager) looking.getSystemService(Context.TELEPHONY_SERVICE));
        // Going off-hook and then idle is taken as the call's end, which opens Rate with the
        // user's email carried on.
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertEquals("looking@example.com", started(looking, Rate.class).getStringExtra("userEmail"));
        // Lets the activity go through onDestroy before the next test.
        controller.destroy();
    }

    @Test
    public void endCallOpensTheRatingPage() {
        Calling calling = open(Calling.class, "userEmail", "calling@example.com");
        // Ending the call passes the email on to Rate and closes the calling screen.
        calling.findViewById(R.id.callend).performClick();
        assertEquals("calling@example.com", started(calling, Rate.class).getStringExtra("userEmail"));
        assertTrue(calling.isFinishing());
    }

    @Test
    public void theRatingGoesIntoTheVisitRecord() {
        Rate rate = open(Rate.class, "userEmail", "rate@example.com");
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4);
        rate.findViewById(R.id.submitRating).performClick();
        assertTrue(rate.isFinishing());
        // Relies on this email having a single record, the one the rating wrote.
        Map<String, AttributeValue> record = records("rate@example.com").get(0);
        // The status is the activity's local class name, and 4 stars are saved as the string "4".
        assertEquals("Rate", record.get("status").getS());
        assertEquals("4", record.get("rating").getS());
    }

    @Test
    public void theOlderFormCountsDownAndCallsWithARecordOnReturn() {
        InitiateCallActivity form = open(InitiateCallActivity.class, "userEmail", "older@example.com");
        ((Spinner) form.findViewById(R.id.SpinnerFeedbackType)).setSelection(2);
        ((EditText) form.findViewById(R.id.BriefDesc)).setText("Nausea");
        ((EditText) form.findViewById(R.id.MedCondition)).setText("Asthma");
        // The submit button is the last child of the description field's parent, and it is clicked
        // by position.
        ViewGroup fields = (ViewGroup) form.findViewById(R.id.BriefDesc).getParent();
        fields.getChildAt(fields.getChildCount() - 1).performClick();
        ShadowActivity.IntentForResult next = shadowOf(form).getNextStartedActivityForResult();
        // The older form starts Step3Activity for a result, with request code 4 and the spinner's
        // third entry as the category.
        assertEquals(4, next.requestCode);
        assertEquals(Step3Activity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals("Pregnancy", next.intent.getStringExtra("category"));
        assertEquals("Nausea", next.intent.getStringExtra("issue"));
        assertEquals("Asthma", next.intent.getStringExtra("medcondition"));
        assertEquals("older@example.com", next.intent.getStringExtra("userEmail"));

        Step3Activity step3 = Robolectric.buildActivity(Step3Activity.class, next.intent).setup().get();
        // Two seconds of looper time let Step3Activity's delay run out and place its call.
        shadowOf(step3.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowActivity.IntentForResult call = shadowOf(step3).getNextStartedActivityForResult();
        assertEquals(77, call.requestCode);
        assertEquals("tel:" + Step3Activity.NUMBER, call.intent.getDataString());
        // Returning the call's result makes Step3Activity write a record with the _phone status;
        // two plain Step3Activity records are also expected.
        shadowOf(step3).receiveResult(call.intent, Activity.RESULT_OK, null);
        List<String> statuses = statuses("older@example.com");
        assertTrue(statuses.toString(), statuses.contains("com.java.Step3Activity_phone"));
        assertEquals(2, Collections.frequency(statuses, "com.java.Step3Activity"));
    }
}

package com.belvotia.android.v1;

import static com.belvotia.android.v1.Screens.app;
import static com.belvotia.android.v1.Screens.idle;
import static com.belvotia.android.v1.Screens.intent;
import static com.belvotia.android.v1.Screens.open;
import static com.belvotia.android.v1.Screens.records;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.java.DynamoDBUserHelper;
import com.java.PatientInformationActivity;
import com.java.User;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Visit records, the offers record, the doctor-number lookup and screen analytics, through the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class StandInsTest {
    private final DocIn60Utilities utilities = DocIn60Utilities.getInstance();

    @Before
    public void setUp() {
        Screens.runTasksInTurn();
        utilities.setOfferUser(null);
    }

    @Test
    public void aScreensVisitRecordLandsWithItsNameAndTheFallbacks() {
        // The userEmail extra is the key the visit record is stored under, so records() looks it
        // up by the same address.
        open(PatientInformationActivity.class, "userEmail", "patient@example.com");
        Map<String, AttributeValue> record = records("patient@example.com").get(0);
        assertEquals("com.java.PatientInformationActivity", record.get("status").getS());
        // Fields the opening intent did not carry are stored as the string "unknown", not left
        // out.
        for (String unknown : new String[] {"country", "rating", "latitude", "longitude"}) {
            assertEquals("unknown", record.get(unknown).getS());
        }
        assertEquals("-1", record.get("txnID").getS());
        assertEquals("-1", record.get("merchant_ref").getS());
        assertTrue(record.get("sessionID").getS().startsWith("Unknown_"));
        // The address must appear in no log line, so every message Robolectric captured is
        // checked.
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
            assertFalse(line.msg, line.msg.contains("patient@example.com"));
        }
    }

    @Test
    public void offersAreAddedFetchedUpdatedAndDeleted() {
        PatientInformationActivity activity = open(PatientInformationActivity.class);
        Intent user = intent(PatientInformationActivity.class, "userEmail", "offers@example.com", "country", "us");
        utilities.setOffersToDB(app(), user, activity, "10% off");
        // idle() lets the background write finish; without it getOffers could be read before the
        // value lands.
        idle();
        assertEquals("10% off", utilities.getOffers());

        utilities.setOffersToDB(app(), user, activity, "20% off");
        idle();
        assertEquals("20% off", utilities.getOffers());

        User kept = new User();
        kept.setEmail("offers@example.com");
        // The DELETE needs only the email on the User; after it, fetching offers for that address
        // gives null.
        new DynamoDBUserHelper(app(), new Intent().putExtra("user", kept)).execute("DELETE");
        utilities.fetchOffersFromDB(app(), user);
        idle();
        assertNull(utilities.getOffers());
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
            assertFalse(line.msg, line.msg.contains("offers@example.com"));
        }
    }

    @Test
    public void addingOrUpdatingWithoutOffersStillWritesTheUser() throws Exception {
        Intent user = intent(PatientInformationActivity.class, "userEmail", "no-offers@example.com");
        new DynamoDBUserHelper(app(), user).execute("ADD", "555-0101");
        assertEquals("555-0101", new DynamoDBUserHelper(app(), user).execute("SCAN").get().getPhoneNumber());
        // A second ADD for the same email, now with an offer, lands on the same user, as the
        // UPDATE read shows.
        new DynamoDBUserHelper(app(), user).execute("ADD", "555-0101", "10% off");
        assertEquals("10% off", new DynamoDBUserHelper(app(), user).execute("UPDATE", "555-0101").get().getOffers());
    }

    @Test
    public void anUnknownCountryKeepsTheDefaultNumber() {
        // The number is a static field, so it is set here first; a country the app has no number
        // for must leave it as it was.
        Looking.TWILIO_PHONE_NUMBER = "tel:+15555550100";
        ActivityController<Looking> controller = Robolectric.buildActivity(Looking.class,
                intent(Looking.class, "country", "zz")).setup();
        idle();
        assertEquals("tel:+15555550100", Looking.TWILIO_PHONE_NUMBER);
        controller.destroy();
    }

    @Test
    public void aScreenHitReachesTheAppTracker() {
        open(IssueFormActivity.class, "userEmail", "tracked@example.com");
        // "&cd" is the Analytics screen-name field, so this reads the screen name set on the
        // tracker.
        assertEquals("AppointmentInfoCollection", ((GlobalState) app())
                .getTracker(GlobalState.TrackerName.APP_TRACKER).get("&cd"));
    }
}

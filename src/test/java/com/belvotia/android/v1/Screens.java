/*
 * Collects the Robolectric helpers that the flow and sign-in tests share: building screens from
 * string extras, reading the next started intent and the latest dialog, binding a billing service
 * into the shadow application, and scanning the appointment table for an email's records.
 */
package com.belvotia.android.v1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.amazonaws.services.dynamodbv2.model.ScanRequest;

import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.BillingStandIn;

/** What the tests share: screens opened from intents, and the visit records in the stand-in's table. */
final class Screens {
    private Screens() {}

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Background tasks (the records, the lookups) run in turn as they are started. */
    static void runTasksInTurn() {
        // Runnable::run makes every AsyncTask run on the calling thread at execute time, so its
        // work is done when execute returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The stand-in billing service answers the billing intent, as the Play Store would. */
    static void playStoreBinds(BillingStandIn billing) {
        // Only an intent with this action and package is matched, so binding the billing service
        // any other way finds nothing.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingStandIn"), billing);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent intent(Class<?> screen, String... extras) {
        Intent intent = new Intent(app(), screen);
        // Extras come in key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    static <T extends Activity> T open(Class<T> screen, String... extras) {
        // setup takes the activity through create, start and resume; idle then runs what those
        // steps posted to the main looper.
        T activity = Robolectric.buildActivity(screen, intent(screen, extras)).setup().get();
        idle();
        return activity;
    }

    static Intent started(Activity activity, Class<?> screen) {
        // Consumes the intent, so each call sees the one after it; with nothing started, this
        // throws NullPointerException.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    static String dialogMessage() {
        // Only the most recent dialog is seen, so checks must follow each action that shows one.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The visit records that the stand-in DynamoDB holds for this email. */
    static List<Map<String, AttributeValue>> records(String email) {
        AmazonDynamoDBClient client = new AmazonDynamoDBClient(new BasicAWSCredentials("test", "test"));
        // A scan with an equality filter on email reads the whole table and keeps the matches.
        return client.scan(new ScanRequest("appointment").addScanFilterEntry("email",
                new Condition().withComparisonOperator(ComparisonOperator.EQ)
                        .withAttributeValueList(new AttributeValue(email)))).getItems();
    }
}

/*
 * Saves one Appointment record in the background each time it is executed. It builds the record
 * from the intent given to the constructor plus two optional arguments: the phone number first,
 * then a status. Each run creates its own Cognito credentials provider, DynamoDB client and
 * mapper, fills every field with a fallback for missing values, and writes the item with the
 * current time as its key. Any exception during that work is caught, printed and kept in the
 * exception field, and nothing is returned, so callers learn nothing of the outcome.
 */
package com.java;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DynamoDBHelper extends AsyncTask<String, Void, Void> {
    /**
     * Passed to the credentials provider and to Helper.getAndroidID; the activities shown pass
     * their application context.
     */
    private Context context;
    private Exception exception;
    private Intent intent;

    public DynamoDBHelper(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    protected Void doInBackground(String... args) {
    	
    	try {
    			
        	CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                    this.context,
                    "us-east-1:YOUR_IDENTITY_POOL_ID", // Identity Pool ID
                    Regions.US_EAST_1//Region
            	);

            // Used only to date the fallback session ID.
            DateFormat format = new SimpleDateFormat("yyyyMMdd");

        	//1.Create a DynamoDBMapper.
            AmazonDynamoDBClient ddbClient = new AmazonDynamoDBClient(credentialsProvider);
            
            DynamoDBMapper dynamoDBMapper = new DynamoDBMapper(ddbClient);
            
            Appointment appointment = new Appointment();
            
            String email = intent.getStringExtra("userEmail");
            // Email, country, rating, IP address, latitude and longitude all fall back to
            // "unknown" when missing or empty. Name, Android ID and the last four extras are
            // stored as received, null included.
            if (email == null || email.isEmpty()) {                
            	email = "unknown";            
            }
            appointment.setEmail(email);
            
            String country = intent.getStringExtra("country");
            if (country == null || country.isEmpty()) {                
            	country = "unknown";            
            }
            appointment.setCountry(country);
            
            String rating = intent.getStringExtra("rating");
            if (rating == null || rating.isEmpty()) {                
            	rating = "unknown";            
            }
            appointment.setRating(rating);
            
            String ipAddress =  Helper.getIPAddress();
            if (ipAddress == null || ipAddress.isEmpty()) {                
            	ipAddress = "unknown";            
            }
            appointment.setIpAddress(ipAddress);
            
            String latitude = intent.getStringExtra("latitude");
            if (latitude == null || latitude.isEmpty()) {                
            	latitude = "unknown";            
            }
            appointment.setLatitude(latitude);
            
            String longitude = intent.getStringExtra("longitude");
            if (longitude == null || longitude.isEmpty()) {                
            	longitude = "unknown";            
            }
            appointment.setLongitude(longitude);
            
            appointment.setName(intent.getStringExtra("userName"));
            appointment.setAndroidID(Helper.getAndroidID(context));

            
            // Callers pass the phone number as the first argument and the status as the second,
            // which the activities set to their own local class name.
            if (args != null && args.length > 0) {
                appointment.setPhone(args[0]);            
            } else {
            	appointment.setPhone("-1");
            }

            // Milliseconds since the epoch; as the table key, this decides which item the save
            // writes.
            appointment.setTimestamp(new Date().getTime());
            
            if (args.length > 1) {
            	appointment.setStatus(args[1]);
            } else {
            	appointment.setStatus("UNKNOWN_STATE");
            }
            
            String sessionID = intent.getStringExtra("sessionID");
            
            // A missing session ID becomes "Unknown_" followed by today's date as yyyyMMdd and the
            // Android ID, so records from one device on one day share an ID.
            if (sessionID == null || sessionID.isEmpty()) {
            	sessionID = "Unknown_" + format.format(new Date()) + Helper.getAndroidID(context);
            	appointment.setSessionID(sessionID);
            } else {
            	appointment.setSessionID(sessionID);
            }
            
            String txnID = intent.getStringExtra("txnID");
        	// Transaction ID and merchant reference fall back to "-1", as the phone does, rather
        	// than "unknown".
        	if (txnID == null || txnID.isEmpty()) {
        		appointment.setTxnID("-1");
        	}
        	else {
        		appointment.setTxnID(txnID);
        	}
            
            String merchant_ref = intent.getStringExtra("merchant_ref");
            if (merchant_ref == null || merchant_ref.isEmpty()) {
            	appointment.setMerchant_ref("-1");
            } else {
            	appointment.setMerchant_ref(merchant_ref);
            }
            appointment.setTxn_details(intent.getStringExtra("txn_details"));
            appointment.setCategory(intent.getStringExtra("category"));
            appointment.setMedcondition(intent.getStringExtra("medcondition"));
            appointment.setIssue(intent.getStringExtra("issue"));
           
            Log.d("alex", "********** Saving object *********");
	        // Runs on the background thread, since the mapper call performs a network request.
	        dynamoDBMapper.save(appointment);
	        Log.d("alex", "********** Finished Saved object *********");
    		
    	} catch (Exception e) {
        	this.exception = e;
        	e.printStackTrace();
        }
        return null;
    }
}

/*
 * Reads or writes one User record in the background, choosing the operation from the first
 * argument. It takes the user's email, country and, for deletion, the user object from the intent
 * given to the constructor. doInBackground maps the action name to a code, runs the matching
 * mapper call and returns the User it created, updated or loaded. onPostExecute then stores that
 * result in the shared utilities instance on the main thread. Failures are caught and kept in the
 * exception field, which keeps a failed run from changing the stored user.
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
import com.belvotia.android.v1.DocIn60Utilities;

public class DynamoDBUserHelper extends AsyncTask<String, Void, User> {
    private Context context;
    private Exception exception;
    private Intent intent;
    /**
     * Static, so every task instance hands its result to the same utilities object.
     */
    private static DocIn60Utilities utilities = DocIn60Utilities.getInstance();
    public DynamoDBUserHelper(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    protected User doInBackground(String... args) {
    	
    	try {
    			
        	CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                    this.context,
                    "us-east-1:YOUR_IDENTITY_POOL_ID", // Identity Pool ID
                    Regions.US_EAST_1//Region
            	);

        	//1.Create a DynamoDBMapper.
            AmazonDynamoDBClient ddbClient = new AmazonDynamoDBClient(credentialsProvider);
            
            DynamoDBMapper dynamoDBMapper = new DynamoDBMapper(ddbClient);
            
            User user = null;
            
            // With no arguments the action defaults to ADD. An unknown name leaves action_code at
            // -1, so no case runs and the task returns null, which onPostExecute still stores.
            String todo = (args != null && args.length > 0) ? args[0] : "ADD";
            
            int action_code = -1;
            
            switch (todo) {
            	
            	case "ADD": action_code = 0; break;
            	case "UPDATE": action_code = 1; break;
            	case "SCAN": action_code = 2; break;
            	case "DELETE": action_code = 3; break;
            	
            }
            
            switch (action_code) {
            
            	case 0:  user = new User();
            	
	                // Builds a fresh User from the email and country extras instead of loading the
	                // stored one.
	                user.setEmail(intent.getStringExtra("userEmail"));                
	                user.setCountry(intent.getStringExtra("country"));

	                // A non-empty args[2] is stored as offers, otherwise, when given, as feedback.
	                // args[1] is the phone.
	                if (args.length > 2 && !"".equals(args[2])) {
	                	user.setOffers(args[2]);
	                } else if (args.length > 2) {
	                	user.setFeedback(args[2]);
	                }
	                
	                if (args.length > 1) {
	                    user.setPhoneNumber(args[1]);            
	                } else {
	                	user.setPhoneNumber("-1");
	                }          
	                Log.d("alex", "********** Adding offer user object *********");
	       	        dynamoDBMapper.save(user);
	       	        Log.d("alex", "********** Finished adding object *********");
	            		
	       	        break;
       	        	
            	case 1:
		            
	                // Loads the stored user keyed by the userEmail extra, so fields other than
	                // offers or feedback keep their saved values; args[1] is not read here.
	                user = dynamoDBMapper.load(User.class, intent.getStringExtra("userEmail"));			                
	                
	                // For example, arguments UPDATE, a phone and "" set feedback to the empty
	                // string, while UPDATE with only a phone changes nothing before the save.
	                if (args.length > 2 && !"".equals(args[2])) {
	                	user.setOffers(args[2]);
	                } else if (args.length > 2) {
	                	user.setFeedback(args[2]);
	                }		            
	                Log.d("alex", "********** updating offer user object *********");
		            dynamoDBMapper.save(user);
		            Log.d("alex", "********** Finished updating object *********");
		            
		            break;
		            
            	case 2:
		            Log.d("alex", "*** fetching offer user object ***");            
		            // The SCAN action loads just one item: the user keyed by the userEmail extra.
		            user = dynamoDBMapper.load(User.class, intent.getStringExtra("userEmail"));
		            Log.d("alex", "********** Finished fetching object *********");   
		            break;
		            
            	case 3: 
		            Log.d("alex", "********** deleting offer user object *********");
		                                  
		            // Deletes the User passed as a serialized extra named user. The user variable
		            // stays null, so the task returns null and the stored offer user is cleared.
		            User offerUser = (User) intent.getSerializableExtra("user");
		            dynamoDBMapper.delete(offerUser);
		            Log.d("alex", "********** Finished deleting object *********");
		            break;	            
            }
        	
		 return user;

        
    	} catch (Exception e) {
        	this.exception = e;
        	e.printStackTrace();
        }
        return null;
    }

   @Override
   protected void onPostExecute(User result) {
	super.onPostExecute(result);
	
	// This runs on the main thread and replaces the stored offer user with every outcome but a
	// failure, including null after DELETE.
	if (exception == null) {
		utilities.setOfferUser(result);
	}
	
   }
    
}

/*
 * Carries one row of user data for DynamoDBMapper: every field is a string, read through the
 * annotated getters and written back through the matching setters.
 */
package com.java;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import java.io.Serializable;

/**
 * DynamoDBMapper maps this class to the "user" table: a user's offers, keyed by email.
 */
@DynamoDBTable(tableName = "user")
public class User implements Serializable {

	    /**
	     * Kept fixed so serialized instances keep loading after compatible changes to the class.
	     */
	    private static final long serialVersionUID = 1L;

	    private String email, country, offers, feedback, phoneNumber;

	    /**
	     * The mapper takes attribute names from these getter annotations, so the Java names and
	     * the stored names can differ without breaking loads.
	     */
	    @DynamoDBHashKey(attributeName = "email")
	    public String getEmail(){
	        return email;
	    }
	    @DynamoDBAttribute(attributeName = "country")
	    public String getCountry(){
	        return country;
	    }
	    @DynamoDBAttribute(attributeName = "offers")
	    public String getOffers(){
	        return offers;
	    }
	    @DynamoDBAttribute(attributeName = "feedback")
	    public String getFeedback(){
	        return feedback;
	    }
	    @DynamoDBAttribute(attributeName = "phoneNumber")
	    public String getPhoneNumber(){
	        return phoneNumber;
	    }

	    /**
	     * The setters carry no annotations; the mapper pairs each one with its annotated getter by
	     * property name.
	     */
	    public void setEmail(String email){
	        this.email = email;
	    }

	    public void setCountry(String country){
	        this.country = country;
	    }

	    public void setOffers(String offers){
	        this.offers = offers;
	    }

	    public void setFeedback(String feedback){
	        this.feedback = feedback;
	    }

	    public void setPhoneNumber(String phoneNumber){
	        this.phoneNumber = phoneNumber;
	    }

	    /**
	     * DynamoDBMapper needs a no-argument constructor to build instances on load.
	     */
	    public User() {

	    }
}

/*
 * Describes one row of the DynamoDB table named appointment, which DynamoDBHelper fills from
 * intent extras and saves through DynamoDBMapper. The mapper takes the table, key and attribute
 * names from the annotations on the getters and writes each value through its getter. When
 * loading, it builds the object with the no-argument constructor and fills it through the matching
 * setters. The hash key is the timestamp; email, status, phone, sessionID and txnID are marked as
 * index hash keys, and the remaining getters map plain attributes. Every field but the timestamp
 * is a String, so values such as age, rating and coordinates are stored as text.
 */
package com.java;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

@DynamoDBTable(tableName = "appointment")
public class Appointment {
	
	    /**
	     * Field names match the attribute names given on the getters; each needs both a getter and
	     * a setter for the mapper to write and read it.
	     */
	    private String email, status, phone, sessionID, merchant_ref;
	    private String txnID, category, age, medcondition;
	    /**
	     * Boxed, so an unset key stays null rather than 0.
	     */
	    private Long timestamp;
	    private String issue, name, androidID, txn_details;
	    private String ipAddress, country, latitude, longitude, rating;
	    
	    /**
	     * As the only hash key, the timestamp alone identifies an item, so two saves carrying the
	     * same millisecond value address the same item.
	     */
	    @DynamoDBHashKey(attributeName = "timestamp")
	    public Long getTimestamp(){
	        return this.timestamp;
	    }
	    /**
	     * The index hash key annotation names the attribute just as DynamoDBAttribute does; these
	     * five differ from the rest only in that marking.
	     */
	    @DynamoDBIndexHashKey(attributeName = "email")
	    public String getEmail(){
	        return email;
	    }
	    @DynamoDBIndexHashKey(attributeName = "status")
	    public String getStatus(){
	        return status;
	    }
	    @DynamoDBIndexHashKey(attributeName = "phone")
	    public String getPhone(){
	        return phone;
	    }
	    @DynamoDBIndexHashKey(attributeName = "sessionID")
	    public String getSessionID(){
	        return sessionID;
	    }
	    @DynamoDBIndexHashKey(attributeName = "txnID")
	    public String getTxnID(){
	        return txnID;
	    }
	    @DynamoDBAttribute(attributeName = "merchant_ref")
	    public String getMerchant_ref(){
	        return merchant_ref;
	    }
	    @DynamoDBAttribute(attributeName = "category")
	    public String getCategory(){
	        return category;
	    }
	    @DynamoDBAttribute(attributeName = "age")
	    public String getAge(){
	        return age;
	    }
	    @DynamoDBAttribute(attributeName = "txn_details")
	    public String getTxn_details(){
	        return this.txn_details;
	    }
	    
	    @DynamoDBAttribute(attributeName = "medcondition")
	    public String getMedcondition(){
	        return medcondition;
	    }
	    @DynamoDBAttribute(attributeName = "issue")
	    public String getIssue(){
	        return issue;
	    }
	    @DynamoDBAttribute(attributeName = "name")
	    public String getName(){
	        return name;
	    }
	    @DynamoDBAttribute(attributeName = "androidID")
	    public String getAndroidID(){
	        return androidID;
	    }
	    @DynamoDBAttribute(attributeName = "ipAddress")
	    public String getIpAddress(){
	        return ipAddress;
	    }
	    @DynamoDBAttribute(attributeName = "country")
	    public String getCountry(){
	        return country;
	    }
	    /**
	     * Coordinates are kept as text; DynamoDBHelper writes "unknown" here when none was passed.
	     */
	    @DynamoDBAttribute(attributeName = "latitude")
	    public String getLatitude(){
	        return latitude;
	    }
	    @DynamoDBAttribute(attributeName = "longitude")
	    public String getLongitude(){
	        return longitude;
	    }
	    
	    @DynamoDBAttribute(attributeName = "rating")
	    public String getRating(){
	        return rating;
	    }
	    
	    public void setEmail(String email){
	        this.email = email;
	    }
	    
	    public void setSessionID(String sessionID){
	    	this.sessionID = sessionID;
	    }
	    
	    public void setMerchant_ref(String merchant_ref){
	    	this.merchant_ref = merchant_ref;
	    }
	    
	    public void setStatus(String status){
	    	this.status = status;
	    }
	    
	    public void setPhone(String phone){
	    	this.phone = phone;
	    }
	    
	    public void setTxnID(String txnID){
	    	this.txnID = txnID;
	    }
	    
	    public void setCategory(String category){
	    	this.category = category;
	    }
	    
	    public void setAge(String age){
	    	this.age = age;
	    }
	    
	    
	    public void setTimestamp(Long timestamp){
	    	this.timestamp = timestamp;
	    }
	    
	    public void setMedcondition(String medcondition){
	    	this.medcondition = medcondition;
	    }
	    
	    public void setIssue(String issue){
	    	this.issue = issue;
	    }
	    
	    
	    public void setName(String name){
	    	this.name = name;
	    }
	    public void setTxn_details(String txn_details){
	    	this.txn_details = txn_details;
	    }
	    
	    public void setAndroidID(String androidID){
	    	this.androidID = androidID;
	    }
	    
	    public void setIpAddress(String ipAddress){
	    	this.ipAddress = ipAddress;
	    }
	    
	    public void setCountry(String country){
	    	this.country = country;
	    }
	    public void setLatitude(String latitude){
	    	this.latitude = latitude;
	    }
	    public void setLongitude(String longitude){
	    	this.longitude = longitude;
	    }
	    
	    public void setRating(String rating){
	    	this.rating = rating;
	    }
	    
	    
	    /**
	     * The mapper needs this no-argument constructor to create objects when it loads items.
	     */
	    public Appointment() {

	    }

	    @Override
	    public String toString() {
	    	// Lists every field by reflection, so added fields show up without changing this
	    	// method.
	    	return ReflectionToStringBuilder.toString(this);
	    }
	 
}

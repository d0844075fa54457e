/*
 * Plain holder for a consultation request's category, a short description of the issue, and the
 * prior medical condition, each null until set.
 */
package com.java;

public class MedicalInfo {

	private String category, briefDesc, medCondition;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getBriefDesc() {
		return briefDesc;
	}

	public void setBriefDesc(String briefDesc) {
		this.briefDesc = briefDesc;
	}

	public String getMedCondition() {
		return medCondition;
	}

	public void setMedCondition(String medCondition) {
		this.medCondition = medCondition;
	}
}

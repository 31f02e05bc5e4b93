/*
 * Holds a single string, valid, set and read through its accessors.
 */
package com.teldanix.bean;

public class RegisterBean {

	private String valid;

	public String getValid() {
		return valid;
	}

	public void setValid(String valid) {
		this.valid = valid;
	}
}

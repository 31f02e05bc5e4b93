/*
 * Holds five bank-card related String values behind plain getters and setters, with no validation,
 * parceling or serialization, so each value is unchecked and stays null until it is set.
 */
package com.teldanix.bean;

public class CardInfoBean {
	
	private String Bank_CardNo;
	public String getBank_CardNo() {
		return Bank_CardNo;
	}
	public void setBank_CardNo(String value) {
		this.Bank_CardNo = value;
	}
	private String Bank_No;
	public String getBank_No() {
		return Bank_No;
	}
	public void setBank_No(String value) {
		this.Bank_No = value;
	}
	private String Bank_PersonName;
	public String getBank_PersonName() {
		return Bank_PersonName;
	}
	public void setBank_PersonName(String value) {
		this.Bank_PersonName = value;
	}
	private String Bank_Name;
	public String getBank_Name() {
		return Bank_Name;
	}
	public void setBank_Name(String value) {
		this.Bank_Name = value;
	}
	private String Bank_Mob;
	public String getBank_Mob() {
		return Bank_Mob;
	}
	public void setBank_Mob(String value) {
		this.Bank_Mob = value;
	}

}

/*
 * Carries four box-related strings and lets them cross Android component boundaries as a Parcel,
 * and also through Java serialization. A Parcel stores values by position with no names, so
 * writeToParcel and the Parcel constructor must handle the fields in the same order. CREATOR is
 * what Android calls to rebuild instances.
 */
package com.teldanix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class BoxBean  implements Parcelable, Serializable,Cloneable{
	private String CPOD_BoxName;
	public String getCPOD_BoxName() {
		return CPOD_BoxName;
	}
	public void setCPOD_BoxName(String value) {
		this.CPOD_BoxName = value;
	}
	private String CPOD_BoxRequest;
	public String getCPOD_BoxRequest() {
		return CPOD_BoxRequest;
	}
	public void setCPOD_BoxRequest(String value) {
		this.CPOD_BoxRequest = value;
	}
	private String CPOD_Remark;
	public String getCPOD_Remark() {
		return CPOD_Remark;
	}
	public void setCPOD_Remark(String value) {
		this.CPOD_Remark = value;
	}
	private String CPOD_BoxFreightRates;
	public String getCPOD_BoxFreightRates() {
		return CPOD_BoxFreightRates;
	}
	public void setCPOD_BoxFreightRates(String value) {
		this.CPOD_BoxFreightRates = value;
	}
	/**
	 * Android looks this field up by name, so it must stay public static final and be called
	 * CREATOR.
	 */
	public static final Creator<BoxBean> CREATOR = new Creator<BoxBean>() {  
		  
        public BoxBean[] newArray(int size) {  
            return new BoxBean[size];  
        }  
  
        public BoxBean createFromParcel(Parcel source) {  
            return new BoxBean(source);  
        }  
    };  
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Order here is name, request, remark, freight rates. A new field must go at the same position
	 * here and in the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(CPOD_BoxName);
		dest.writeString(CPOD_BoxRequest);
		dest.writeString(CPOD_Remark);
		dest.writeString(CPOD_BoxFreightRates);
	}
	public BoxBean()
	{
		super();
	}
	/**
	 * Reads in exactly the write order. A null written for a field comes back as null.
	 */
	public BoxBean(Parcel source) {  
		CPOD_BoxName=source.readString();
		CPOD_BoxRequest=source.readString();
		CPOD_Remark=source.readString();
		CPOD_BoxFreightRates=source.readString();
    }  

}

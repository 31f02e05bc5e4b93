/*
 * Holds one transport order as text fields plus a list of BoxBean items, filled through setters
 * and read back through getters. The order crosses Android component boundaries as a Parcel:
 * writeToParcel flattens the fields in a fixed sequence, and CREATOR rebuilds the object through
 * the Parcel constructor, which reads them back in that same sequence. The class is also
 * Serializable, so it can travel through Java serialization as well. The only setters that change
 * their input are the two county setters, which strip a marker character.
 */
package com.teldanix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

public class OrderBean implements Parcelable, Serializable, Cloneable{

	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized OrderBean
	 * data fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -6012643385431182133L;

	public String getCPO_OrderNumber() {
		return CPO_OrderNumber;
	}
	public void setCPO_OrderNumber(String cPO_OrderNumber) {
		CPO_OrderNumber = cPO_OrderNumber;
	}
	public String getCPO_GoodsName() {
		return CPO_GoodsName;
	}
	public void setCPO_GoodsName(String cPO_GoodsName) {
		CPO_GoodsName = cPO_GoodsName;
	}
	public String getCPO_Weight() {
		return CPO_Weight;
	}
	public void setCPO_Weight(String cPO_Weight) {
		CPO_Weight = cPO_Weight;
	}
	public String getCPO_Volume() {
		return CPO_Volume;
	}
	public void setCPO_Volume(String cPO_Volume) {
		CPO_Volume = cPO_Volume;
	}
	public String getCPO_ImportAExport() {
		return CPO_ImportAExport;
	}
	public void setCPO_ImportAExport(String cPO_ImportAExport) {
		CPO_ImportAExport = cPO_ImportAExport;
	}
	public String getCPO_LoadProvince() {
		return CPO_LoadProvince;
	}
	public void setCPO_LoadProvince(String cPO_LoadProvince) {
		CPO_LoadProvince = cPO_LoadProvince;
	}
	public String getCPO_LoadCity() {
		return CPO_LoadCity;
	}
	public void setCPO_LoadCity(String cPO_LoadCity) {
		CPO_LoadCity = cPO_LoadCity;
	}
	public String getCPO_LoadCounty() {
		return CPO_LoadCounty;
	}
	/**
	 * Every "■" character is removed before storing, so "A■B" is kept as "AB". Unlike most
	 * setters, a null argument throws NullPointerException because replace is called on it.
	 */
	public void setCPO_LoadCounty(String cPO_LoadCounty) {
		CPO_LoadCounty =  cPO_LoadCounty.replace("■", "");
	}
	public String getCPO_LoadAddress() {
		return CPO_LoadAddress;
	}
	public void setCPO_LoadAddress(String cPO_LoadAddress) {
		CPO_LoadAddress = cPO_LoadAddress;
	}
	public String getCPO_LoadPerson() {
		return CPO_LoadPerson;
	}
	public void setCPO_LoadPerson(String cPO_LoadPerson) {
		CPO_LoadPerson = cPO_LoadPerson;
	}
	public String getCPO_LoadTel() {
		return CPO_LoadTel;
	}
	public void setCPO_LoadTel(String cPO_LoadTel) {
		CPO_LoadTel = cPO_LoadTel;
	}
	public String getCPO_BackBoxDate() {
		return CPO_BackBoxDate;
	}
	public void setCPO_BackBoxDate(String cPO_BackBoxDate) {
		CPO_BackBoxDate = cPO_BackBoxDate;
	}
	public String getCPO_LoadSDate() {
		return CPO_LoadSDate;
	}
	public void setCPO_LoadSDate(String cPO_LoadSDate) {
		CPO_LoadSDate = cPO_LoadSDate;
	}
	public String getCPO_LoadEDate() {
		return CPO_LoadEDate;
	}
	public void setCPO_LoadEDate(String cPO_LoadEDate) {
		CPO_LoadEDate = cPO_LoadEDate;
	}
	public String getCPO_UnloadProvince() {
		return CPO_UnloadProvince;
	}
	public void setCPO_UnloadProvince(String cPO_UnloadProvince) {
		CPO_UnloadProvince = cPO_UnloadProvince;
	}
	public String getCPO_UnloadCity() {
		return CPO_UnloadCity;
	}
	public void setCPO_UnloadCity(String cPO_UnloadCity) {
		CPO_UnloadCity = cPO_UnloadCity;
	}
	public String getCPO_UnloadCounty() {
		return CPO_UnloadCounty;
	}
	/**
	 * Same stripping rule as setCPO_LoadCounty: every "■" is removed, and a null argument throws
	 * NullPointerException.
	 */
	public void setCPO_UnloadCounty(String cPO_UnloadCounty) {
		CPO_UnloadCounty = cPO_UnloadCounty.replace("■", "");
	}
	public String getCPO_UnloadAddress() {
		return CPO_UnloadAddress;
	}
	public void setCPO_UnloadAddress(String cPO_UnloadAddress) {
		CPO_UnloadAddress = cPO_UnloadAddress;
	}
	public String getCPO_UnloadDate() {
		return CPO_UnloadDate;
	}
	public void setCPO_UnloadDate(String cPO_UnloadDate) {
		CPO_UnloadDate = cPO_UnloadDate;
	}
	public String getCPO_Date() {
		return CPO_Date;
	}
	public void setCPO_Date(String cPO_Date) {
		CPO_Date = cPO_Date;
	}
	public String getCPO_Remark() {
		return CPO_Remark;
	}
	public void setCPO_Remark(String cPO_Remark) {
		CPO_Remark = cPO_Remark;
	}
	public String getCPO_TotalPrices() {
		return CPO_TotalPrices;
	}
	public void setCPO_TotalPrices(String cPO_TotalPrices) {
		CPO_TotalPrices = cPO_TotalPrices;
	}
	public String getCPO_HKSDate() {
		return CPO_HKSDate;
	}
	public void setCPO_HKSDate(String cPO_HKSDate) {
		CPO_HKSDate = cPO_HKSDate;
	}
	public String getCPO_StationTel() {
		return CPO_StationTel;
	}
	public void setCPO_StationTel(String cPO_StationTel) {
		CPO_StationTel = cPO_StationTel;
	}
	public String getCPO_StationPerson() {
		return CPO_StationPerson;
	}
	public void setCPO_StationPerson(String cPO_StationPerson) {
		CPO_StationPerson = cPO_StationPerson;
	}
	public String getCPO_StationName() {
		return CPO_StationName;
	}
	public void setCPO_StationName(String cPO_StationName) {
		CPO_StationName = cPO_StationName;
	}
	
	public String getCPO_IsDangerousG() {
		return CPO_IsDangerousG;
	}
	public void setCPO_IsDangerousG(String cPO_IsDangerousG) {
		CPO_IsDangerousG = cPO_IsDangerousG;
	}
	public String getCPO_MEExplain() {
		return CPO_MEExplain;
	}
	public void setCPO_MEExplain(String cPO_MEExplain) {
		CPO_MEExplain = cPO_MEExplain;
	}
	public String getCPO_MonitoringE() {
		return CPO_MonitoringE;
	}
	public void setCPO_MonitoringE(String cPO_MonitoringE) {
		CPO_MonitoringE = cPO_MonitoringE;
	}
	public String getCPO_Clearance() {
		return CPO_Clearance;
	}
	public void setCPO_Clearance(String cPO_Clearance) {
		CPO_Clearance = cPO_Clearance;
	}
	public String getCPO_VesselName() {
		return CPO_VesselName;
	}
	public void setCPO_VesselName(String cPO_VesselName) {
		CPO_VesselName = cPO_VesselName;
	}
	public String getCPO_VoyageNumber() {
		return CPO_VoyageNumber;
	}
	public void setCPO_VoyageNumber(String cPO_VoyageNumber) {
		CPO_VoyageNumber = cPO_VoyageNumber;
	}
	public String getCPO_OceanBill() {
		return CPO_OceanBill;
	}
	public void setCPO_OceanBill(String cPO_OceanBill) {
		CPO_OceanBill = cPO_OceanBill;
	}

	public String getCPO_ClientName() {
		return CPO_ClientName;
	}
	public void setCPO_ClientName(String cPO_ClientName) {
		CPO_ClientName = cPO_ClientName;
	}
	public String getCPCS_Login() {
		return CPCS_Login;
	}
	public void setCPCS_Login(String cPCS_Login) {
		CPCS_Login = cPCS_Login;
	}
	/**
	 * Returns the stored list itself, so changes the caller makes to it show up in this order.
	 */
	public List<BoxBean> getCPO_Box() {
		return CPO_Box;
	}
	/**
	 * Keeps the caller's list by reference rather than copying it, and accepts null.
	 */
	public void setCPO_Box(List<BoxBean> cPO_Box) {
		CPO_Box = cPO_Box;
	}
	
	/**
	 * Weight, volume, prices and dates are all kept as unparsed strings; no field is validated or
	 * converted here.
	 */
	private String CPO_OrderNumber;
	private String CPO_GoodsName;
	private String CPO_Weight;
	private String CPO_Volume;
	private String CPO_ImportAExport;
	private String CPO_LoadProvince;
	private String CPO_LoadCity;
	private String CPO_LoadCounty;
	private String CPO_LoadAddress;
	private String CPO_LoadPerson;
	private String CPO_LoadTel;
	private String CPO_BackBoxDate;
	private String CPO_LoadSDate;
	private String CPO_LoadEDate;
	private String CPO_UnloadProvince;
	private String CPO_UnloadCity;
	private String CPO_UnloadCounty;
	private String CPO_UnloadAddress;
	private String CPO_UnloadDate;
	private String CPO_Date;
	private String CPO_Remark;
	private String CPO_TotalPrices;
	private String CPO_HKSDate;
	private String CPO_StationTel;
	private String CPO_StationPerson;
	private String CPO_StationName;	
	private String CPO_IsDangerousG;
	private String CPO_MEExplain;
	private String CPO_MonitoringE;
	private String CPO_Clearance;
	private String CPO_VesselName;
	private String CPO_VoyageNumber;
	private String CPO_OceanBill;
	private String CPO_ClientName;
	private String CPCS_Login;
	/**
	 * Box entries for the order; written with writeList and read back with readArrayList.
	 */
	private List<BoxBean> CPO_Box;
	
	/**
	 * Leaves every field null until setters fill it; the county setters must not receive null.
	 */
	public OrderBean(){
		
	}

	/**
	 * Reads 35 strings and then the box list, in exactly the sequence writeToParcel writes them.
	 * Each readString consumes the next value in the Parcel, so one field out of place shifts
	 * every later field. A string written as null comes back as null.
	 */
	public OrderBean(Parcel in){
		
		CPO_OrderNumber = in.readString();
		CPO_GoodsName = in.readString();
		CPO_Weight = in.readString();
		CPO_Volume = in.readString();
		CPO_ImportAExport = in.readString();
		CPO_LoadProvince = in.readString();
		CPO_LoadCity = in.readString();
		CPO_LoadCounty = in.readString();
		CPO_LoadAddress = in.readString();
		CPO_LoadPerson = in.readString();
		CPO_LoadTel = in.readString();
		CPO_BackBoxDate = in.readString();
		CPO_LoadSDate = in.readString();
		CPO_LoadEDate = in.readString();
		CPO_UnloadProvince = in.readString();
		CPO_UnloadCity = in.readString();
		CPO_UnloadCounty = in.readString();
		CPO_UnloadAddress = in.readString();
		CPO_UnloadDate = in.readString();
		CPO_Date = in.readString();
		CPO_Remark = in.readString();
		CPO_TotalPrices = in.readString();
		CPO_HKSDate = in.readString();
		CPO_StationTel = in.readString();
		CPO_StationPerson = in.readString();
		CPO_StationName = in.readString();		
		CPO_IsDangerousG = in.readString();
		CPO_MEExplain = in.readString();
		CPO_MonitoringE = in.readString();
		CPO_Clearance = in.readString();
		CPO_VesselName = in.readString();
		CPO_VoyageNumber = in.readString();
		CPO_OceanBill = in.readString();
		CPO_ClientName = in.readString();
		CPCS_Login = in.readString();
		// The BoxBean class loader lets the Parcel resolve the element classes. A list written as
		// null comes back as null, and otherwise an ArrayList is rebuilt.
		CPO_Box = in.readArrayList(BoxBean.class.getClassLoader());

	}
	/**
	 * Android looks up this static CREATOR to unparcel OrderBean. createFromParcel delegates to
	 * the Parcel constructor, and newArray returns an array of nulls of the requested size.
	 */
	public static final Parcelable.Creator<OrderBean> CREATOR = new Parcelable.Creator<OrderBean>() {
		@Override
		public OrderBean[] newArray(int size) {
			return new OrderBean[size];
		}

		@Override
		public OrderBean createFromParcel(Parcel in) {
			return new OrderBean(in);
		}
	};
	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The flags argument is ignored, so every field is written the same way whatever the context.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order must match OrderBean(Parcel)
		dest.writeString(CPO_OrderNumber);
		dest.writeString(CPO_GoodsName);
		dest.writeString(CPO_Weight);
		dest.writeString(CPO_Volume);
		dest.writeString(CPO_ImportAExport);
		dest.writeString(CPO_LoadProvince);
		dest.writeString(CPO_LoadCity);
		dest.writeString(CPO_LoadCounty);
		dest.writeString(CPO_LoadAddress);
		dest.writeString(CPO_LoadPerson);
		dest.writeString(CPO_LoadTel);
		dest.writeString(CPO_BackBoxDate);
		dest.writeString(CPO_LoadSDate);
		dest.writeString(CPO_LoadEDate);
		dest.writeString(CPO_UnloadProvince);
		dest.writeString(CPO_UnloadCity);
		dest.writeString(CPO_UnloadCounty);
		dest.writeString(CPO_UnloadAddress);
		dest.writeString(CPO_UnloadDate);
		dest.writeString(CPO_Date);
		dest.writeString(CPO_Remark);
		dest.writeString(CPO_TotalPrices);
		dest.writeString(CPO_HKSDate);
		dest.writeString(CPO_StationTel);
		dest.writeString(CPO_StationPerson);
		dest.writeString(CPO_StationName);
		dest.writeString(CPO_IsDangerousG);
		dest.writeString(CPO_MEExplain);	
		dest.writeString(CPO_MonitoringE);
		dest.writeString(CPO_Clearance);
		dest.writeString(CPO_VesselName);
		dest.writeString(CPO_VoyageNumber);
		dest.writeString(CPO_OceanBill);
		dest.writeString(CPO_ClientName);
		dest.writeString(CPCS_Login);
		// The list goes last, after the 35 strings. A null list is written as a length marker that
		// readArrayList turns back into null; otherwise each element is written by type.
		dest.writeList(CPO_Box);

	}


}

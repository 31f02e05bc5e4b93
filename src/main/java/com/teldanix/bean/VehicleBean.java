/*
 * Holds one vehicle record as a plain mutable data carrier. Each value sits in a private field
 * reached only through its public getter and setter pair, with no constructor logic, validation or
 * derived values. Callers fill an instance by calling setters in any order and read values back
 * through getters, and no method reads or changes any field but its own. Most values are kept as
 * strings exactly as passed, including the sizes, mass, insurance amount and start and end fields,
 * so parsing and range checks fall to the code that uses them. Fields start as null, 0 or 0.0f,
 * except three strings that start empty.
 */
package com.teldanix.bean;

import java.sql.Date;

/**
 * No constructor is declared, so instances come only from the implicit public no-argument
 * constructor. There is no synchronization, so an instance written by one thread and read by
 * another needs outside coordination. If the class is read through JavaBeans introspection,
 * property names come from the accessor names, not the fields: getCPV_ID yields CPV_ID, while
 * getOrderCount yields orderCount.
 */
public class VehicleBean {

	/**
	 * 运输证
	 */
	private String CPV_TransportLicense;
	/**
	 * Each getter returns the stored reference unchanged, so a field that was never set returns
	 * null. Every String getter in the class behaves this way except the three whose fields are
	 * initialised to an empty string.
	 */
	public String getCPV_TransportLicense() {
		return CPV_TransportLicense;
	}
	/**
	 * The parameter differs from the field only in the case of its first letter, so the
	 * unqualified name on the left still means the field. If the parameter were renamed to exactly
	 * CPV_TransportLicense, the line would assign the parameter to itself and the field would stay
	 * unchanged.
	 */
	public void setCPV_TransportLicense(String cPV_TransportLicense) {
		CPV_TransportLicense = cPV_TransportLicense;
	}
	
	
	/**
	 * 营业执照
	 */
	private String CPV_BusinessLicense;
	public String getCPV_BusinessLicense() {
		return CPV_BusinessLicense;
	}
	public void setCPV_BusinessLicense(String cPV_BusinessLicense) {
		CPV_BusinessLicense = cPV_BusinessLicense;
	}
	
	/**
	 * 长度
	 */
	private String CPV_GabariteLength;
	/**
	 * Length, width and height are strings, so units and format are not checked: "12.5", "12,5"
	 * and "" are all stored as given. Any numeric comparison or sum must parse the values first
	 * and handle text that does not parse.
	 */
	public String getCPV_GabariteLength() {
		return CPV_GabariteLength;
	}
	public void setCPV_GabariteLength(String cPV_GabariteLength) {
		CPV_GabariteLength = cPV_GabariteLength;
	}
	
	/**
	 * 宽度
	 */
	private String CPV_GabariteWidth;
	public String getCPV_GabariteWidth() {
		return CPV_GabariteWidth;
	}
	public void setCPV_GabariteWidth(String cPV_GabariteWidth) {
		CPV_GabariteWidth = cPV_GabariteWidth;
	}
	
	
	/**
	 * 高度
	 */
	private String CPV_GabariteHeight;
	public String getCPV_GabariteHeight() {
		return CPV_GabariteHeight;
	}
	public void setCPV_GabariteHeight(String cPV_GabariteHeight) {
		CPV_GabariteHeight = cPV_GabariteHeight;
	}
	
	
	/**
	 * 车辆载重
	 */
	private String CPV_Totalmass;
	/**
	 * Mass is a String like the dimensions, so a value such as "30" is not checked against the
	 * dimensions or any limit before it is stored.
	 */
	public String getCPV_Totalmass() {
		return CPV_Totalmass;
	}
	public void setCPV_Totalmass(String cPV_Totalmass) {
		CPV_Totalmass = cPV_Totalmass;
	}
	
	
	/**
	 * 道路运输证号码
	 */
	private String CPV_TransportLicenseNumber;
	public String getCPV_TransportLicenseNumber() {
		return CPV_TransportLicenseNumber;
	}
	public void setCPV_TransportLicenseNumber(String cPV_TransportLicenseNumber) {
		CPV_TransportLicenseNumber = cPV_TransportLicenseNumber;
	}
	
	
	/**
	 * 车辆颜色
	 */
	private String CPV_Color;
	public String getCPV_Color() {
		return CPV_Color;
	}
	public void setCPV_Color(String cPV_Color) {
		CPV_Color = cPV_Color;
	}
	
	/**
	 * 营业执照号码
	 */
	private String CPV_BusinessLicenseNumber;
	public String getCPV_BusinessLicenseNumber() {
		return CPV_BusinessLicenseNumber;
	}
	public void setCPV_BusinessLicenseNumber(String cPV_BusinessLicenseNumber) {
		CPV_BusinessLicenseNumber = cPV_BusinessLicenseNumber;
	}
	
	
	/**
	 * 道路运营证号码
	 */
	private String CPV_RoadLicenseNumber;
	public String getCPV_RoadLicenseNumber() {
		return CPV_RoadLicenseNumber;
	}
	public void setCPV_RoadLicenseNumber(String cPV_RoadLicenseNumber) {
		CPV_RoadLicenseNumber = cPV_RoadLicenseNumber;
	}
	
	
	/**
	 * 货运险
	 */
	private String CPV_CargoInsurance;
	public String getCPV_CargoInsurance() {
		return CPV_CargoInsurance;
	}
	public void setCPV_CargoInsurance(String cPV_CargoInsurance) {
		CPV_CargoInsurance = cPV_CargoInsurance;
	}
	
	
	/**
	 * 货运险号
	 */
	private String CPV_CargoInsuranceNumber;
	public String getCPV_CargoInsuranceNumber() {
		return CPV_CargoInsuranceNumber;
	}
	public void setCPV_CargoInsuranceNumber(String cPV_CargoInsuranceNumber) {
		CPV_CargoInsuranceNumber = cPV_CargoInsuranceNumber;
	}
	
	/**
	 * 货运险金额
	 */
	private String CPV_CargoInsuranceAmount;
	/**
	 * The insurance amount is a String, so a value such as "1000.00" keeps its formatting, and
	 * arithmetic needs a parse by the caller.
	 */
	public String getCPV_CargoInsuranceAmount() {
		return CPV_CargoInsuranceAmount;
	}
	public void setCPV_CargoInsuranceAmount(String cPV_CargoInsuranceAmount) {
		CPV_CargoInsuranceAmount = cPV_CargoInsuranceAmount;
	}
	
	
	/**
	 * 货运险起
	 */
	private String CPV_CargoInsuranceStart;
	/**
	 * The start and end values are stored independently, so an end earlier than the start is
	 * accepted and no ordering between the two is enforced here.
	 */
	public String getCPV_CargoInsuranceStart() {
		return CPV_CargoInsuranceStart;
	}
	public void setCPV_CargoInsuranceStart(String cPV_CargoInsuranceStart) {
		CPV_CargoInsuranceStart = cPV_CargoInsuranceStart;
	}
	
	
	/**
	 * 货运险止
	 */
	private String CPV_CargoInsuranceEnd;
	public String getCPV_CargoInsuranceEnd() {
		return CPV_CargoInsuranceEnd;
	}
	
	public void setCPV_CargoInsuranceEnd(String cPV_CargoInsuranceEnd) {
		CPV_CargoInsuranceEnd = cPV_CargoInsuranceEnd;
	}
	
	
	/**
	 * Starts as an empty string rather than null, so getDAC returns a non-null value until setDAC
	 * is passed null; the setter does not reject null.
	 */
	private String DAC = "";
	public String getDAC() {
		return DAC;
	}
	public void setDAC(String dAC) {
		DAC = dAC;
	}
	

	/**
	 * 成交次数
	 */
	private int OrderCount;
	/**
	 * The counts default to 0 on a new instance and accept any int, including negative values.
	 * Nothing here increments them, so callers must set the final number.
	 */
	public int getOrderCount() {
		return OrderCount;
	}
	public void setOrderCount(int orderCount) {
		OrderCount = orderCount;
	}
	
	
	/**
	 * 评价次数
	 */
	private int RateCount;
	public int getRateCount() {
		return RateCount;
	}
	public void setRateCount(int rateCount) {
		RateCount = rateCount;
	}
	
	
	/**
	 * 好评率
	 */
	private float FavorableRate;
	/**
	 * FavorableRate is not derived from OrderCount or RateCount here. For example, calling
	 * setRateCount(10) leaves FavorableRate at whatever was last set, which is 0.0f on a new
	 * instance. A caller that changes the counts must therefore set the rate as well.
	 */
	public float getFavorableRate() {
		return FavorableRate;
	}
	public void setFavorableRate(float favorableRate) {
		FavorableRate = favorableRate;
	}
	
	
	/**
	 * 星级
	 */
	private String CPV_Star;
	/**
	 * CPV_Star and CPV_StarScore are separate strings, and setting one never updates the other, so
	 * keeping them consistent is up to the caller.
	 */
	public String getCPV_Star() {
		return CPV_Star;
	}
	public void setCPV_Star(String cPV_Star) {
		CPV_Star = cPV_Star;
	}

	
	/**
	 * 星级得分
	 */
	private String CPV_StarScore;
	public String getCPV_StarScore() {
		return CPV_StarScore;
	}
	public void setCPV_StarScore(String cPV_StarScore) {
		CPV_StarScore = cPV_StarScore;
	}
	
	
	/**
	 * 令牌
	 */
	private String CPV_Token = "";
	/**
	 * Initialised to an empty string like DAC, so the getter returns non-null on a fresh instance;
	 * setCPV_Token(null) still stores null.
	 */
	public String getCPV_Token() {
		return CPV_Token;
	}
	public void setCPV_Token(String cPV_Token) {
		CPV_Token = cPV_Token;
	}


	private String CPV_Password;
	
	public String getCPV_Password() {
		return CPV_Password;
	}
	/**
	 * From here on, setters take parameters named without the CPV_ prefix and assign through this.
	 * The qualifier keeps the assignment correct even if a parameter is later renamed to match its
	 * field. The value is stored unchanged, and getCPV_Password returns that same string.
	 */
	public void setCPV_Password(String Password) {
		this.CPV_Password = Password;
	}
	
	private String CPV_ID;
	
	public String getCPV_ID() {
		return CPV_ID;
	}
	public void setCPV_ID(String ID) {
		this.CPV_ID = ID;
	}
	
	private String CPV_HeadNumber;
	
	public String getCPV_HeadNumber() {
		return CPV_HeadNumber;
	}
	public void setCPV_HeadNumber(String HeadNumber) {
		this.CPV_HeadNumber = HeadNumber;
	}
	
	private String CPV_ComName;
	
	public String getCPV_ComName() {
		return CPV_ComName;
	}
	public void setCPV_ComName(String ComName) {
		this.CPV_ComName = ComName;
	}
	
	private String CPV_HeadName;
	
	public String getCPV_HeadName() {
		return CPV_HeadName;
	}
	public void setCPV_HeadName(String HeadName) {
		this.CPV_HeadName = HeadName;
	}
	
	private String CPV_HeadEngine;
	
	public String getCPV_HeadEngine() {
		return CPV_HeadEngine;
	}
	public void setCPV_HeadEngine(String HeadEngine) {
		this.CPV_HeadEngine = HeadEngine;
	}
	
	private String CPV_HeadTraction;
	
	public String getCPV_HeadTraction() {
		return CPV_HeadTraction;
	}
	public void setCPV_HeadTraction(String HeadTraction) {
		this.CPV_HeadTraction = HeadTraction;
	}
	
	private String CPV_HPDae;
	
	public String getCPV_HPDae() {
		return CPV_HPDae;
	}
	public void setCPV_HPDae(String HPDae) {
		this.CPV_HPDae = HPDae;
	}
	
	private String CPV_HDLicense;
	
	public String getCPV_HDLicense() {
		return CPV_HDLicense;
	}
	public void setCPV_HDLicense(String HDLicense) {
		this.CPV_HDLicense = HDLicense;
	}
	
	private String CPV_HeadInsurance;
	
	public String getCPV_HeadInsurance() {
		return CPV_HeadInsurance;
	}
	public void setCPV_HeadInsurance(String HeadInsurance) {
		this.CPV_HeadInsurance = HeadInsurance;
	}
	
	private String CPV_TrailerNumber;
	
	public String getCPV_TrailerNumber() {
		return CPV_TrailerNumber;
	}
	public void setCPV_TrailerNumber(String TrailerNumber) {
		this.CPV_TrailerNumber = TrailerNumber;
	}
	
	private String CPV_TrailerName;
	
	public String getCPV_TrailerName() {
		return CPV_TrailerName;
	}
	public void setCPV_TrailerName(String TrailerName) {
		this.CPV_TrailerName = TrailerName;
	}
	
	private String CPV_TFNumber;
	
	public String getCPV_TFNumber() {
		return CPV_TFNumber;
	}
	public void setCPV_TFNumber(String TFNumber) {
		this.CPV_TFNumber = TFNumber;
	}
	
	private String CPV_TrailerLoad;
	
	public String getCPV_TrailerLoad() {
		return CPV_TrailerLoad;
	}
	public void setCPV_TrailerLoad(String TrailerLoad) {
		this.CPV_TrailerLoad = TrailerLoad;
	}

	private String CPV_TPDae;
	
	public String getCPV_TPDae() {
		return CPV_TPDae;
	}
	public void setCPV_TPDae(String TPDae) {
		this.CPV_TPDae = TPDae;
	}
	
	private String CPV_TDLicense;
	
	public String getCPV_TDLicense() {
		return CPV_TDLicense;
	}
	public void setCPV_TDLicense(String TDLicense) {
		this.CPV_TDLicense = TDLicense;
	}
	
	private String CPV_TInsurance;
	
	public String getCPV_TInsurance() {
		return CPV_TInsurance;
	}
	public void setCPV_TInsurance(String TInsurance) {
		this.CPV_TInsurance = TInsurance;
	}
	
	private String CPV_DriverName;
	
	public String getCPV_DriverName() {
		return CPV_DriverName;
	}
	public void setCPV_DriverName(String DriverName) {
		this.CPV_DriverName = DriverName;
	}
	
	private String CPV_DriverCode;
	
	public String getCPV_DriverCode() {
		return CPV_DriverCode;
	}
	public void setCPV_DriverCode(String DriverCode) {
		this.CPV_DriverCode = DriverCode;
	}
	
	private String CPV_DQCode;
	
	public String getCPV_DQCode() {
		return CPV_DQCode;
	}
	public void setCPV_DQCode(String DQCode) {
		this.CPV_DQCode = DQCode;
	}
	
	private String CPV_DriverID;
	
	public String getCPV_DriverID() {
		return CPV_DriverID;
	}
	public void setCPV_DriverID(String DriverID) {
		this.CPV_DriverID = DriverID;
	}
	
	private String CPV_DriverPhone;
	
	public String getCPV_DriverPhone() {
		return CPV_DriverPhone;
	}
	public void setCPV_DriverPhone(String DriverPhone) {
		this.CPV_DriverPhone = DriverPhone;
	}
	
	/**
	 * Each setter in this run overwrites the previous value, so calling one twice keeps only the
	 * last argument. Passing null clears the field.
	 */
	private String CPV_DLicenceP;
	
	public String getCPV_DLicenceP() {
		return CPV_DLicenceP;
	}
	public void setCPV_DLicenceP(String DLicenceP) {
		this.CPV_DLicenceP = DLicenceP;
	}
	
	private String CPV_HLicenseP;
	
	public String getCPV_HLicenseP() {
		return CPV_HLicenseP;
	}
	public void setCPV_HLicenseP(String HLicenseP) {
		this.CPV_HLicenseP = HLicenseP;
	}
	
	private String CPV_TLicenseP;
	
	public String getCPV_TLicenseP() {
		return CPV_TLicenseP;
	}
	public void setCPV_TLicenseP(String TLicenseP) {
		this.CPV_TLicenseP = TLicenseP;
	}

	private String CPV_QCodeP;
	
	public String getCPV_QCodeP() {
		return CPV_QCodeP;
	}
	public void setCPV_QCodeP(String QCodeP) {
		this.CPV_QCodeP = QCodeP;
	}
	
	private String CPV_RoadPermitP;
	
	public String getCPV_RoadPermitP() {
		return CPV_RoadPermitP;
	}
	public void setCPV_RoadPermitP(String RoadPermitP) {
		this.CPV_RoadPermitP = RoadPermitP;
	}
	
	private String CPV_IDP;
	
	public String getCPV_IDP() {
		return CPV_IDP;
	}
	public void setCPV_IDP(String IDP) {
		this.CPV_IDP = IDP;
	}

	private String CPV_HPolicyP;
	
	public String getCPV_HPolicyP() {
		return CPV_HPolicyP;
	}
	public void setCPV_HPolicyP(String HPolicyP) {
		this.CPV_HPolicyP = HPolicyP;
	}
	
	private String CPV_TPolicyP;
	
	public String getCPV_TPolicyP() {
		return CPV_TPolicyP;
	}
	public void setCPV_TPolicyP(String TPolicyP) {
		this.CPV_TPolicyP = TPolicyP;
	}
	
	/**
	 * The registration value is a String, while CPV_AuditDate below is a java.sql.Date. Code that
	 * compares or sorts the two must convert one form to the other first.
	 */
	private String CPV_RegisterDate;
	
	public String getCPV_RegisterDate() {
		return CPV_RegisterDate;
	}
	public void setCPV_RegisterDate(String RegisterDate) {
		this.CPV_RegisterDate = RegisterDate;
	}
	
	//审核状态
	private String CPV_Audit;
	
	/**
	 * Status, explanation, date and person are four independent fields. Setting the status does
	 * not stamp CPV_AuditDate or CPV_AuditPerson, so a caller recording an audit sets each one
	 * itself.
	 */
	public String getCPV_Audit() {
		return CPV_Audit;
	}
	public void setCPV_Audit(String Audit) {
		this.CPV_Audit = Audit;
	}
	
	private String CPV_AuditExplain;
	
	public String getCPV_AuditExplain() {
		return CPV_AuditExplain;
	}
	public void setCPV_AuditExplain(String AuditExplain) {
		this.CPV_AuditExplain = AuditExplain;
	}
	
	/**
	 * java.sql.Date is mutable, and both the setter and the getter pass the same reference
	 * through. Calling setTime on a Date after handing it to setCPV_AuditDate, or on the one
	 * returned by getCPV_AuditDate, changes the value this bean holds.
	 */
	private java.sql.Date CPV_AuditDate;
	public java.sql.Date getCPV_AuditDate() {
		return CPV_AuditDate;
	}
	public void setCPV_AuditDate(java.sql.Date AuditDate) {
		this.CPV_AuditDate = AuditDate;
	}
	

	private String CPV_AuditPerson;
	
	public String getCPV_AuditPerson() {
		return CPV_AuditPerson;
	}
	public void setCPV_AuditPerson(String AuditPerson) {
		this.CPV_AuditPerson = AuditPerson;
	}
	
	private String CPV_Evaluate;
	
	public String getCPV_Evaluate() {
		return CPV_Evaluate;
	}
	public void setCPV_Evaluate(String Evaluate) {
		this.CPV_Evaluate = Evaluate;
	}
	
	//车辆是否显示
	private String CPV_IsDisplay;
	/**
	 * The display flag is a String rather than a boolean, so any text is accepted and the bean
	 * does not interpret it. Code that tests it must agree on the exact values it compares
	 * against.
	 */
	public String getCPV_IsDisplay() {
		return CPV_IsDisplay;
	}
	public void setCPV_IsDisplay(String cPV_IsDisplay) {
		CPV_IsDisplay = cPV_IsDisplay;
	}
	
	
	/**
	 * Starts empty like DAC but is not computed from it. For example, setDAC leaves DACHash
	 * unchanged, so a caller that changes DAC must set DACHash separately if the two are meant to
	 * match.
	 */
	private String DACHash = "";
	public String getDACHash() {
		return DACHash;
	}
	public void setDACHash(String dACHash) {
		DACHash = dACHash;
	}
	
	
}

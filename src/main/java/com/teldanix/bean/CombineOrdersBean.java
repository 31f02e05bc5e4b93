/*
 * Holds one combined order record, made of 42 fields, and lets it cross Android component
 * boundaries as a Parcel. Every field is a String except CPO_Orders, a list of OrderBean, so
 * flags, dates, prices and ratios are plain text that callers must parse and check. writeToParcel
 * and the Parcel constructor walk all fields in one fixed order, which differs from the
 * declaration order. CREATOR rebuilds objects through that constructor.
 */
package com.teldanix.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CombineOrdersBean  implements Parcelable, Cloneable {
	private String CPCO_Waybill;
	public String getCPCO_Waybill() {
		return CPCO_Waybill;
	}
	public void setCPCO_Waybill(String value) {
		this.CPCO_Waybill = value;
	}
	private String CPO_Type;
	public String getCPO_Type() {
		return CPO_Type;
	}
	public void setCPO_Type(String value) {
		this.CPO_Type = value;
	}
	private String CPCO_FreightRates;

	public String getCPCO_FreightRates() {
		return CPCO_FreightRates;
	}
	public void setCPCO_FreightRates(String value) {
		this.CPCO_FreightRates = value;
	}
	/**
	 * The standard, upper and lower prices are independent strings. Nothing here checks that lower
	 * ≤ standard ≤ upper.
	 */
	private String CPCO_StandardPrice;
	public String getCPCO_StandardPrice() {
		return CPCO_StandardPrice;
	}
	public void setCPCO_StandardPrice(String value) {
		this.CPCO_StandardPrice = value;
	}
	private String CPCO_UpperPrice;
	public String getCPCO_UpperPrice() {
		return CPCO_UpperPrice;
	}
	public void setCPCO_UpperPrice(String value) {
		this.CPCO_UpperPrice = value;
	}
	private String CPCO_LowerPrice;
	public String getCPCO_LowerPrice() {
		return CPCO_LowerPrice;
	}
	public void setCPCO_LowerPrice(String value) {
		this.CPCO_LowerPrice = value;
	}
	private String CPCO_DealDate;
	public String getCPCO_DealDate() {
		return CPCO_DealDate;
	}
	public void setCPCO_DealDate(String value) {
		this.CPCO_DealDate = value;
	}
	/**
	 * The flag and CPCO_CompleteDate are separate fields, and each setter changes only its own
	 * field, so callers must keep them consistent.
	 */
	private String CPCO_IsComplete;
	public String getCPCO_IsComplete() {
		return CPCO_IsComplete;
	}
	public void setCPCO_IsComplete(String value) {
		this.CPCO_IsComplete = value;
	}
	private String CPCO_IsAuditPrice;
	public String getCPCO_IsAuditPrice() {
		return CPCO_IsAuditPrice;
	}
	public void setCPCO_IsAuditPrice(String value) {
		this.CPCO_IsAuditPrice = value;
	}
	private String CPCO_AuditDate;
	public String getCPCO_AuditDate() {
		return CPCO_AuditDate;
	}
	public void setCPCO_AuditDate(String value) {
		this.CPCO_AuditDate = value;
	}
	private String CPV_HeadNumber;
	public String getCPV_HeadNumber() {
		return CPV_HeadNumber;
	}
	public void setCPV_HeadNumber(String value) {
		this.CPV_HeadNumber = value;
	}
	/**
	 * Held apart from CPCO_FreightRates. Neither value is derived from the other here.
	 */
	private String CPCO_DealRate;//合同费率
	public String getCPCO_DealRate() {
		return CPCO_DealRate;
	}
	public void setCPCO_DealRate(String value) {
		this.CPCO_DealRate = value;
	}
	private String CPCO_CompleteDate;
	public String getCPCO_CompleteDate() {
		return CPCO_CompleteDate;
	}
	public void setCPCO_CompleteDate(String value) {
		this.CPCO_CompleteDate = value;
	}
	private String CPCO_BoxNumber;//箱号
	public String getCPCO_BoxNumber() {
		return CPCO_BoxNumber;
	}
	public void setCPCO_BoxNumber(String value) {
		this.CPCO_BoxNumber = value;
	}
	/**
	 * This flag and the three Is…/date pairs after it each pair a String flag with its own date
	 * field. No setter updates both halves.
	 */
	private String CPCO_IsCPayment;
	public String getCPCO_IsCPayment() {
		return CPCO_IsCPayment;
	}
	public void setCPCO_IsCPayment(String value) {
		this.CPCO_IsCPayment = value;
	}
	private String CPCO_CPaymentDate;
	public String getCPCO_CPaymentDate() {
		return CPCO_CPaymentDate;
	}
	public void setCPCO_CPaymentDate(String value) {
		this.CPCO_CPaymentDate = value;
	}
	private String CPCO_IsCSettle;
	public String getCPCO_IsCSettle() {
		return CPCO_IsCSettle;
	}
	public void setCPCO_IsCSettle(String value) {
		this.CPCO_IsCSettle = value;
	}
	private String CPCO_CSettleDate;
	public String getCPCO_CSettleDate() {
		return CPCO_CSettleDate;
	}
	public void setCPCO_CSettleDate(String value) {
		this.CPCO_CSettleDate = value;
	}
	private String CPCO_IsDPayment;
	public String getCPCO_IsDPayment() {
		return CPCO_IsDPayment;
	}
	public void setCPCO_IsDPayment(String value) {
		this.CPCO_IsDPayment = value;
	}
	private String CPCO_DPaymentDate;
	public String getCPCO_DPaymentDate() {
		return CPCO_DPaymentDate;
	}
	public void setCPCO_DPaymentDate(String value) {
		this.CPCO_DPaymentDate = value;
	}
	private String CPCO_IsDSettle;
	public String getCPCO_IsDSettle() {
		return CPCO_IsDSettle;
	}
	public void setCPCO_IsDSettle(String value) {
		this.CPCO_IsDSettle = value;
	}
	private String CPCO_DSettleDate;
	public String getCPCO_DSettleDate() {
		return CPCO_DSettleDate;
	}
	public void setCPCO_DSettleDate(String value) {
		this.CPCO_DSettleDate = value;
	}
	/**
	 * This evaluation, its explanation and its date form one triple, and the DC… fields below form
	 * a second one. All six are set separately.
	 */
	private String CPCO_CDEvaluate;
	public String getCPCO_CDEvaluate() {
		return CPCO_CDEvaluate;
	}
	public void setCPCO_CDEvaluate(String value) {
		this.CPCO_CDEvaluate = value;
	}
	private String CPCO_CDEExplain;
	public String getCPCO_CDEExplain() {
		return CPCO_CDEExplain;
	}
	public void setCPCO_CDEExplain(String value) {
		this.CPCO_CDEExplain = value;
	}
	private String CPCO_CDEDate;
	public String getCPCO_CDEDate() {
		return CPCO_CDEDate;
	}
	public void setCPCO_CDEDate(String value) {
		this.CPCO_CDEDate = value;
	}
	private String CPCO_DCEvaluate;
	public String getCPCO_DCEvaluate() {
		return CPCO_DCEvaluate;
	}
	public void setCPCO_DCEvaluate(String value) {
		this.CPCO_DCEvaluate = value;
	}
	private String CPCO_DCEExplain;
	public String getCPCO_DCEExplain() {
		return CPCO_DCEExplain;
	}
	public void setCPCO_DCEExplain(String value) {
		this.CPCO_DCEExplain = value;
	}
	private String CPCO_DCEDate;
	public String getCPCO_DCEDate() {
		return CPCO_DCEDate;
	}
	public void setCPCO_DCEDate(String value) {
		this.CPCO_DCEDate = value;
	}
	/**
	 * In the Parcel sequence this field is separated from CPCO_UnloadImage by CasePickImg and
	 * PaymentTicketImg, unlike the declaration order.
	 */
	private String CPCO_LoadImage;
	public String getCPCO_LoadImage() {
		return CPCO_LoadImage;
	}
	public void setCPCO_LoadImage(String value) {
		this.CPCO_LoadImage = value;
	}
	private String CPCO_UnloadImage;
	public String getCPCO_UnloadImage() {
		return CPCO_UnloadImage;
	}
	public void setCPCO_UnloadImage(String value) {
		this.CPCO_UnloadImage = value;
	}

	private String companyName;//公司名称

	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	private String companyEvaluation;//公司评价
	public String getCompanyEvaluation() {
		return companyEvaluation;
	}
	public void setCompanyEvaluation(String companyEvaluation) {
		this.companyEvaluation = companyEvaluation;
	}

	/**
	 * The getter and setter hand over the stored list reference itself. A null list survives the
	 * Parcel round trip, because writeList writes a null marker and readArrayList returns null for
	 * it.
	 */
	private List<OrderBean> CPO_Orders;
	public List<OrderBean> getCPO_Orders() {
		return CPO_Orders;
	}
	public void setCPO_Orders(List<OrderBean> value) {
		this.CPO_Orders = value;
	}
	private String DaochangDate;
	public String getDaochangDate() {
		return DaochangDate;
	}
	public void setDaochangDate(String value) {
		this.DaochangDate = value;
	}

	private String CasePickImg;//提箱凭证图片
	public String getCasePickImg() {
		return CasePickImg;
	}
	public void setCasePickImg(String value) {
		this.CasePickImg = value;
	}

	private String PaymentTicketImg;//费用凭证图片
	public String getPaymentTicketImg() {
		return PaymentTicketImg;
	}
	public void setPaymentTicketImg(String value) {
		this.PaymentTicketImg = value;
	}

	/**
	 * Kept as text. Nothing here adds it to the freight or price fields.
	 */
	private String PaymentTicketAmount;//凭证上的中途费用

	public String getPaymentTicketAmount() {
		return PaymentTicketAmount;
	}
	public void setPaymentTicketAmount(String value) {
		this.PaymentTicketAmount = value;
		}


	private String Remark;//订单备注
	public String getRemark() {
		return Remark;
	}
	public void setRemark(String value) {
		this.Remark = value;
	}

	/**
	 * The matching setter, setIsAudit, is declared further down, after CustomerPer.
	 */
	private String IsAudit;
	public String getIsAudit() {
		return IsAudit;
	}
	/**
	 * Stored and parceled like the other String fields. Nothing here relates it to DriverPer or
	 * CustomerPer.
	 */
	private String DDJKAPer;
	public String getDDJKAPer() {
		return DDJKAPer;
	}
	public void setDDJKAPer(String value) {
		this.DDJKAPer = value;
	}
	/**
	 * DriverPer and CustomerPer are not checked against each other or against any total.
	 */
	private String DriverPer;//司机运费比例
	public String getDriverPer() {
		return DriverPer;
	}
	public void setDriverPer(String value) {
		this.DriverPer = value;
	}
	private String CustomerPer;//客户运费比例
	public String getCustomerPer() {
		return CustomerPer;
	}
	public void setCustomerPer(String value) {
		this.CustomerPer = value;
	}
	public void setIsAudit(String value) {
		this.IsAudit = value;
	}
	/**
	 * Android looks this field up by name to unparcel instances, so it must stay public static
	 * final and be called CREATOR.
	 */
	public static final Creator<CombineOrdersBean> CREATOR = new Creator<CombineOrdersBean>() {  
		  
        public CombineOrdersBean[] newArray(int size) {  
            return new CombineOrdersBean[size];  
        }  
  
        public CombineOrdersBean createFromParcel(Parcel source) {  
            return new CombineOrdersBean(source);  
        }  
    };  
	/**
	 * Zero because the parceled contents hold no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Each value's position in this sequence must match its position in the Parcel constructor.
	 * For example, CasePickImg is written 30th and read 30th, and CPO_Orders is 33rd in both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(CPCO_Waybill);
		dest.writeString(CPO_Type);
		dest.writeString(CPCO_FreightRates);
		dest.writeString(CPCO_StandardPrice);
 		dest.writeString(CPCO_UpperPrice);
		dest.writeString(CPCO_LowerPrice);
		dest.writeString(CPCO_DealDate);
		dest.writeString(CPCO_IsComplete);
		dest.writeString(CPCO_IsAuditPrice);
		dest.writeString(CPCO_AuditDate);
		dest.writeString(CPV_HeadNumber);
		dest.writeString(CPCO_DealRate);
		dest.writeString(CPCO_CompleteDate);
		dest.writeString(CPCO_BoxNumber);
		dest.writeString(CPCO_IsCPayment);
		dest.writeString(CPCO_CPaymentDate);
		dest.writeString(CPCO_IsCSettle);
		dest.writeString(CPCO_CSettleDate);
		dest.writeString(CPCO_IsDPayment);
		dest.writeString(CPCO_DPaymentDate);
		dest.writeString(CPCO_IsDSettle);
		dest.writeString(CPCO_DSettleDate);
 		dest.writeString(CPCO_CDEvaluate);
		dest.writeString(CPCO_CDEExplain);
		dest.writeString(CPCO_CDEDate);
		dest.writeString(CPCO_DCEvaluate);
		dest.writeString(CPCO_DCEExplain);
		dest.writeString(CPCO_DCEDate);
		dest.writeString(CPCO_LoadImage);
		dest.writeString(CasePickImg);
		dest.writeString(PaymentTicketImg);
		dest.writeString(CPCO_UnloadImage);
		// writeList writes each element with writeValue, so every OrderBean in the list must be a
		// type Parcel can write.
		dest.writeList(CPO_Orders);
		dest.writeString(companyName);
		dest.writeString(companyEvaluation);
		dest.writeString(PaymentTicketAmount);
		dest.writeString(Remark);
		dest.writeString(IsAudit);
		dest.writeString(DDJKAPer);
		dest.writeString(DriverPer);
		dest.writeString(CustomerPer);
		dest.writeString(DaochangDate);
	}
	public CombineOrdersBean()
	{
		super();
	}
	/**
	 * If one line is moved here alone, the following strings land in the wrong fields without any
	 * error. Around CPO_Orders, a mismatch also breaks list reading.
	 */
	public CombineOrdersBean(Parcel source) {  
		CPCO_Waybill=source.readString();
		CPO_Type=source.readString();
		CPCO_FreightRates=source.readString();
		CPCO_StandardPrice=source.readString();
 		CPCO_UpperPrice=source.readString();
		CPCO_LowerPrice=source.readString();
		CPCO_DealDate=source.readString();
		CPCO_IsComplete=source.readString();
		CPCO_IsAuditPrice=source.readString();
		CPCO_AuditDate=source.readString();
		CPV_HeadNumber=source.readString();
		CPCO_DealRate=source.readString();
		CPCO_CompleteDate=source.readString();
		CPCO_BoxNumber=source.readString();
		CPCO_IsCPayment=source.readString();
		CPCO_CPaymentDate=source.readString();
		CPCO_IsCSettle=source.readString();
		CPCO_CSettleDate=source.readString();
		CPCO_IsDPayment=source.readString();
		CPCO_DPaymentDate=source.readString();
		CPCO_IsDSettle=source.readString();
		CPCO_DSettleDate=source.readString();
		 CPCO_CDEvaluate=source.readString();
		CPCO_CDEExplain=source.readString();
		CPCO_CDEDate=source.readString();
 		CPCO_DCEvaluate=source.readString();
		CPCO_DCEExplain=source.readString();
		CPCO_DCEDate=source.readString();
		CPCO_LoadImage=source.readString();
		CasePickImg=source.readString();
		PaymentTicketImg=source.readString();
		CPCO_UnloadImage=source.readString();
		// The OrderBean class loader is passed so that list elements can be recreated. The raw
		// ArrayList is then assigned to the typed field without a check.
		CPO_Orders=source.readArrayList(OrderBean.class.getClassLoader());
		companyName=source.readString();
		companyEvaluation=source.readString();
		PaymentTicketAmount=source.readString();
		Remark=source.readString();
		IsAudit=source.readString();
		DDJKAPer=source.readString();
		DriverPer=source.readString();
		CustomerPer=source.readString();
		DaochangDate=source.readString();
 	}

	private static final long serialVersionUID = 4889007025919969816L;

  

}

/*
 * Maps rows of table t_Order_info via ahibernate annotations: an integer ID key, an order number
 * and a user id; toString keeps the default.
 */
package com.teldanix.bean;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

@Table(name = "t_Order_info") 
public class OrderInfo {

	@Id
	@Column(name = "ID")
	public int id;

	@Column(name = "orderNumber")
	public String CPO_OrderNumber;

	@Column(name = "userid")
	public String Userid;

	@Override
	public String toString() {
		return super.toString();
	}
	
}

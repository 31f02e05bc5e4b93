package com.teldanix.dao;

import android.content.Context;

import com.teldanix.bean.OrderInfo;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

/**
 * Orders the driver has opened (read marks) in table t_Order_info.
 */
public class OrderInfoDao extends BaseDaoImpl<OrderInfo> {

	public OrderInfoDao(Context context) {
		super(DBHelper.getInstance(context), OrderInfo.class);
	}
}

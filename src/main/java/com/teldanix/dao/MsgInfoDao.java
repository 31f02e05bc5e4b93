/*
 * Reads and writes MsgInfo rows through the library's base DAO over the shared DBHelper
 * connection.
 */
package com.teldanix.dao;

import android.content.Context;

import com.teldanix.bean.MsgInfo;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

/**
 * Messages in table t_Msg_info.
 */
public class MsgInfoDao extends BaseDaoImpl<MsgInfo> {

	public MsgInfoDao(Context context) {
		super(DBHelper.getInstance(context), MsgInfo.class);
	}
}

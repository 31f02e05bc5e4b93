/*
 * Maps one row of the t_Msg_info table through ahibernate annotations. Each public field binds to
 * the column named in its @Column, and msg_id is the @Id key. Datetime is declared as a timestamp
 * column of length 20 but is held as a String.
 */
package com.teldanix.bean;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

@Table(name = "t_Msg_info")
public class MsgInfo {
@Column(name = "msg_id")
@Id
public  int msg_id;
@Column(name = "userid")
public String Userid;
@Column(name = "netid")
public String netid;
@Column(name="type")
public String Type;
@Column(length = 20, name = "datetime", type = "timestamp")
public String Datetime;
@Column(name="title")
public String Title;
@Column(name="detail")
public String Detail;
@Column(name="state")
public String State;
/**
 * Delegates to Object.toString, so it prints the class name and hash, not field values.
 */
@Override
public String toString() {
	return super.toString();
}

 
}

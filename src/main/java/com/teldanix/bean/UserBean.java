/*
 * Stores a user's profile values (name, phone, password, city code, company, car, login state and
 * time) as instance fields with plain getters and setters. The photo and the user id are static
 * instead, so there is one value for the whole process that every caller shares, whatever instance
 * it holds. The static accessors read and replace those shared values directly.
 */
package com.teldanix.bean;

import android.graphics.drawable.Drawable;

public class UserBean {
	/**
	 * Stays null until setPhoto stores a Drawable; every reader sees the last value set.
	 */
	public static  Drawable photo = null;
	/**
	 * Starts at 4 until setUserId replaces it. Being a boxed Long, it can be set to null, and
	 * getUserId then returns null.
	 */
	public static Long userId = 4L;
	private String userName; // 用户名称
	private String phoneNum; // 联系方式
	private String passWord;
	private String cityCode;
	private String company; //  录入公司
	private String userCar;
	/**
	 * A primitive int, so an unset instance reports 0.
	 */
	private int loginState; // 登录状态
	/**
	 * A primitive long, so an unset instance reports 0.
	 */
	private long loginTime; // 上次登录时间
	
	
 
	public static Long getUserId() {
		return UserBean.userId;
	}
	public static Drawable getPhoto() {
		return UserBean.photo;
	}
	public static void setPhoto(Drawable photo) {
		UserBean.photo = photo;
	}
	public static void setUserId(Long userId) {
		UserBean.userId = userId;
	}
	public String getCityCode() {
		return cityCode;
	}
	public String getCompany() {
		return company;
	}
	public int getLoginState() {
		return loginState;
	}
	public long getLoginTime() {
		return loginTime;
	}
	public String getPassWord() {
		return passWord;
	}
	public String getPhoneNum() {
		return phoneNum;
	}
	public String getUserCar() {
		return userCar;
	}
	public String  getUserName() {
		return userName;
	}
	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public void setCompany(String company) {
		this.company = company;
	}
	public void setLoginState(int loginState) {
		this.loginState = loginState;
	}
	public void setLoginTime(long loginTime) {
		this.loginTime = loginTime;
	}
	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	
	public void setUserCar(String userCar) {
		this.userCar = userCar;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
}

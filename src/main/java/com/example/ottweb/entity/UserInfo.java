/*
 * Holds the login user's id, password, region, version name and the custome field as plain
 * strings, written only through setters; this class has no getters.
 */
package com.example.ottweb.entity;

/**
 * 登录用户
 */
public class UserInfo {
	private String userId;
	private String userPwd;
	private String custome;
	private String region;
	private String versionName;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

	public void setCustome(String custome) {
		this.custome = custome;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}

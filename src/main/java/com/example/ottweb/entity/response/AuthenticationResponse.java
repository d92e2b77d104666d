/*
 * A plain holder for an authentication reply: seven string fields, with getters and setters named
 * after the upper-case fields.
 */
package com.example.ottweb.entity.response;

/**
 * 订购插件的鉴权结果, RESULT 为 "0" 时鉴权成功
 */
public class AuthenticationResponse {
	/**
	 * AuthenticationResultDialog shows RESULT and MESSAGE on failure. RESULT is a String, so
	 * success means the text "0" rather than a number.
	 */
	private String RESULT;
	private String MESSAGE;
	private String CLIENTID;
	private String ACCOUNT;
	private String USERTOKEN;
	private String PRODUCTLIST;
	private String AREA;

	public String getRESULT() {
		return RESULT;
	}

	public void setRESULT(String RESULT) {
		this.RESULT = RESULT;
	}

	public String getMESSAGE() {
		return MESSAGE;
	}

	public void setMESSAGE(String MESSAGE) {
		this.MESSAGE = MESSAGE;
	}

	public String getCLIENTID() {
		return CLIENTID;
	}

	public void setCLIENTID(String CLIENTID) {
		this.CLIENTID = CLIENTID;
	}

	public String getACCOUNT() {
		return ACCOUNT;
	}

	public void setACCOUNT(String ACCOUNT) {
		this.ACCOUNT = ACCOUNT;
	}

	public String getUSERTOKEN() {
		return USERTOKEN;
	}

	public void setUSERTOKEN(String USERTOKEN) {
		this.USERTOKEN = USERTOKEN;
	}

	public String getPRODUCTLIST() {
		return PRODUCTLIST;
	}

	public void setPRODUCTLIST(String PRODUCTLIST) {
		this.PRODUCTLIST = PRODUCTLIST;
	}

	public String getAREA() {
		return AREA;
	}

	public void setAREA(String AREA) {
		this.AREA = AREA;
	}
}

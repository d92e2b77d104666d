/*
 * Holds the payment parameters a page passes in, all kept as strings exactly as received; nothing
 * here checks or parses them.
 */
package com.example.ottweb.entity;

/**
 * 页面传来的支付参数
 */
public class AliPayEntry {
	private String title;
	/**
	 * amount stays a String, so number formatting or checking is left to whoever reads it.
	 */
	private String amount;
	private String orderId;
	private String notifyUrl;
	private String subjectId;
	private String returnUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getReturnUrl() {
		return returnUrl;
	}

	public void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}

	/**
	 * Resets all six fields to null so the same instance can be filled for another payment with no
	 * value left over from an earlier order.
	 */
	public void clear() {
		title = null;
		amount = null;
		orderId = null;
		notifyUrl = null;
		subjectId = null;
		returnUrl = null;
	}
}

/*
 * Holds the recurring-payment parameters a page passes in as nine raw strings with plain getters
 * and setters. It mirrors AliPayEntry and adds subject, interval, price list and description.
 */
package com.example.ottweb.entity;

/**
 * 页面传来的续订参数
 */
public class AliRePayEntry {
	private String subject;
	private String orderId;
	/**
	 * interval and priceList are stored unparsed, in whatever format the page sends.
	 */
	private String interval;
	private String priceList;
	private String description;
	private String title;
	private String notifyUrl;
	private String subjectId;
	private String returnUrl;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getInterval() {
		return interval;
	}

	public void setInterval(String interval) {
		this.interval = interval;
	}

	public String getPriceList() {
		return priceList;
	}

	public void setPriceList(String priceList) {
		this.priceList = priceList;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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
	 * Nulls all nine fields so one instance can carry a new request with no value left from the
	 * last one; a field added later must also be reset here.
	 */
	public void clear() {
		subject = null;
		orderId = null;
		interval = null;
		priceList = null;
		description = null;
		title = null;
		notifyUrl = null;
		subjectId = null;
		returnUrl = null;
	}
}

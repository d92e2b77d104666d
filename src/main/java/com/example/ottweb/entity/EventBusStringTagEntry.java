/*
 * Immutable EventBus message that pairs a tag, which subscribers compare against EventBusUtil
 * constants, with string content that may be null.
 */
package com.example.ottweb.entity;

/**
 * 带标签的 EventBus 消息, 订阅者按标签区分
 */
public class EventBusStringTagEntry extends EventBusBaseEntry {
	private final String tag;
	private final String content;

	public EventBusStringTagEntry(String tag, String content) {
		this.tag = tag;
		this.content = content;
	}

	public String getTag() {
		return tag;
	}

	public String getContent() {
		return content;
	}
}

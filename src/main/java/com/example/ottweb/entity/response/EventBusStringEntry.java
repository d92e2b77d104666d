/*
 * Immutable EventBus message carrying only the text to show as a toast; EventBusUtil.postShowToast
 * posts it.
 */
package com.example.ottweb.entity.response;

import com.example.ottweb.entity.EventBusBaseEntry;

/**
 * 以 Toast 显示的消息
 */
public class EventBusStringEntry extends EventBusBaseEntry {
	private final String content;

	public EventBusStringEntry(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}

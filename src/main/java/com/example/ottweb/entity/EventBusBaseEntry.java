package com.example.ottweb.entity;

/**
 * EventBus 消息的基类
 */
public class EventBusBaseEntry {
}

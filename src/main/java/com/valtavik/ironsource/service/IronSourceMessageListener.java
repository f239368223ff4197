/*
 * Receives ad SDK events from the plug-in as an integer code plus an optional payload object.
 */
package com.valtavik.ironsource.service;

/**
 * Implemented on the Unity side and handed in through IronSourceBridge.setListener. Receives each
 * event as its IronSourceEventType code (getInt) with its payload, null when there is none.
 */
public interface IronSourceMessageListener {
    void onMessage(int eventType, Object payload);
}

/*
 * Relays SDK events to Unity's listener: callers pass an IronSourceEventType and an optional
 * payload, and sendMessage turns the type into its int code and calls the listener on the caller's
 * own thread.
 */
package com.valtavik.ironsource.service;

import com.valtavik.utils.Log;

/**
 * Singleton handing every SDK event to the Unity listener; with none set, the event is logged and
 * dropped.
 */
public class IronSourceMessenger {
    private static IronSourceMessenger instance;

    /**
     * volatile makes a listener set on one thread visible to sends made on another.
     */
    private volatile IronSourceMessageListener listener;

    public static synchronized IronSourceMessenger getInstance() {
        if (instance == null)
            instance = new IronSourceMessenger();
        return instance;
    }

    public void setListener(IronSourceMessageListener listener) {
        this.listener = listener;
    }

    public void sendMessage(IronSourceEventType type) {
        sendMessage(type, null);
    }

    public void sendMessage(IronSourceEventType type, Object payload) {
        // The local copy keeps a setListener(null) made between the check and the call from
        // causing a NullPointerException.
        IronSourceMessageListener current = listener;
        if (current == null) {
            Log.e("[IronSourceMessenger] No listener, dropped " + type + ". Payload: " + payload);
            return;
        }
        current.onMessage(type.getInt(), payload);
    }
}

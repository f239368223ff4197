package com.ironsource.mediationsdk.sdk;

/** Stand-in for the ironSource mediation SDK (ad services are not rebuilt here). */
public interface InitializationListener {
    void onInitializationComplete();
}

package com.ironsource.mediationsdk.adunit.adapter.utility;

/** Stand-in for the ironSource mediation SDK's AdInfo (ad services are not rebuilt here): no network, no data. */
public class AdInfo {
}

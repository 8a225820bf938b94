// Stand-in for com.adcolony.sdk.AdColonyZone of the AdColony SDK, not served by Maven Central.
package com.adcolony.sdk;

public class AdColonyZone {
}

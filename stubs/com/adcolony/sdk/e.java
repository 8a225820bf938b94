// Stand-in for com.adcolony.sdk.AdColonyZone of the AdColony SDK (obfuscated as e), not served by Maven Central.
package com.adcolony.sdk;

public class e {
}

// Stand-in for com.adcolony.sdk.AdColonyAdOptions of the AdColony SDK (obfuscated as k), not served by Maven Central.
package com.adcolony.sdk;

public class k {
}

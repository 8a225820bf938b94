// Stand-in for com.ironsource.mediationsdk.ISBannerSize of the IronSource mediation SDK (obfuscated build; S is
// the size the code asks for), not served by Maven Central.
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize S = new ISBannerSize();
}

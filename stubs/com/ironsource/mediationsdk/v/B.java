// Stand-in for the IronSource mediation SDK's InterstitialListener (obfuscated as com.ironsource.mediationsdk.v.B),
// not served by Maven Central. B ready, a_ load failed, R opened, e show succeeded, W show failed, U clicked,
// I closed.
package com.ironsource.mediationsdk.v;

import com.ironsource.mediationsdk.logger.k;

public interface B {
    void B();

    void a_(k error);

    void R();

    void e();

    void W(k error);

    void U();

    void I();
}

// Stands in for the display.io SDK's rewarded-ad classes (obfuscated as io.display.sdk.ads.M.S, its reward type
// as S.M; the SDK isn't served).
package io.display.sdk.ads.M;

public class S {
    public static class M {
    }
}

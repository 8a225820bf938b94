package com.android.absbase.helper.internal;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;

import java.lang.reflect.Field;

/**
 * Helper to hook activity start.
 */
public final class InstrumentationInstaller {

    /**
     * shouldIntercept is consulted by HookApplication.startActivity, and rewrite by
     * InstrumentationProxy before each activity start.
     */
    public interface Interceptor {
        boolean shouldIntercept(Intent intent);

        Intent rewrite(Intent origin);
    }

    public static boolean install(Activity activity, Interceptor interceptor) {
        boolean success = false;
        try {
            // Registered before the field swap, so the interceptor stays set even if the swap
            // below fails.
            HookApplication.getInstance().setInterceptor(interceptor);
            Field f = Activity.class.getDeclaredField("mInstrumentation");
            f.setAccessible(true);
            Instrumentation base = (Instrumentation) f.get(activity);
            Instrumentation proxy = new InstrumentationProxy(base, interceptor);
            // The field is replaced only after the reflective lookup succeeds, so a failed lookup
            // leaves the activity's own Instrumentation in place.
            if (((InstrumentationProxy) proxy).resolveMethod()) {
                f.set(activity, proxy);
                success = true;
            }

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return success;

    }
}

package com.android.absbase.helper.internal;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.absbase.AppContext;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Application wrapper that lets an interceptor consume activity starts.
 */
public class HookApplication extends Application {
    /**
     * Counts non-null setInterceptor calls that no null call has balanced yet. It is shared across
     * all instances.
     */
    private static AtomicInteger interceptorRefs = new AtomicInteger(0);
    /**
     * Field initializers run before the constructor body, so base is already set when
     * attachBaseContext is called.
     */
    Application base = (Application) AppContext.getContext();
    InstrumentationInstaller.Interceptor interceptor;

    public static HookApplication getInstance() {
        return Holder.INSTANCE;
    }

    private static final class Holder {

        private static HookApplication INSTANCE = new HookApplication();
    }

    private HookApplication() {

        super();
        attachBaseContext(base);
    }

    /**
     * A non-null call replaces the interceptor and adds a reference. A null call clears it only
     * when the count reaches zero, so after two sets and one clear the second interceptor stays.
     */
    public synchronized final void setInterceptor(InstrumentationInstaller.Interceptor interceptor) {
        if (null != interceptor) {
            interceptorRefs.getAndIncrement();
            this.interceptor = interceptor;
        } else if (interceptorRefs.get() > 0) {
            if (interceptorRefs.decrementAndGet() == 0) {
                this.interceptor = null;
            }
        } else {
            this.interceptor = null;
        }
    }

    @Override
    public Context getApplicationContext() {
        // Returning this keeps callers that ask for the application context on the intercepting
        // startActivity.
        return this;
    }

    @Override
    public void startActivity(Intent intent) {
        startActivity(intent, null);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        InstrumentationInstaller.Interceptor interceptor = this.interceptor;
        // An intercepted intent is not started at all.
        if (null == interceptor || !interceptor.shouldIntercept(intent)) {
            base.startActivity(intent, options);
        }
    }
}

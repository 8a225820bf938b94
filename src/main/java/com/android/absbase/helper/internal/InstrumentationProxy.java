package com.android.absbase.helper.internal;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Keep;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Replaces an activity's Instrumentation. Only execStartActivity is changed: it is forwarded to
 * base by reflection after the interceptor rewrites the intent.
 */
class InstrumentationProxy extends Instrumentation {

    InstrumentationInstaller.Interceptor interceptor;
    Instrumentation base;
    Method execStartActivityMethod;

    public InstrumentationProxy(Instrumentation base, InstrumentationInstaller.Interceptor interceptor) {

        super();
        this.base = base;
        this.interceptor = interceptor;
    }

    public final boolean resolveMethod() {

        boolean success = false;

        try {
            // Hidden framework method with exactly this parameter list. If it is absent, the
            // lookup throws and false is returned.
            execStartActivityMethod = Instrumentation.class.getDeclaredMethod("execStartActivity", Context.class, IBinder.class, IBinder.class, Activity.class, Intent.class, int.class, Bundle.class);

            success = execStartActivityMethod != null;

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return success;
    }

    // Overrides the hidden framework method of this signature, so it carries no @Override.
    @Keep
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target,
                                            Intent intent, int requestCode, Bundle options) {
        ActivityResult result = null;

        // The intent returned by rewrite is the one that gets started.
        if (null != interceptor) {
            //这里允许外界修改 intent
            intent = interceptor.rewrite(intent);
        }

        try {
            if (execStartActivityMethod == null) {
                resolveMethod();
            }

            // An exception thrown by the start itself, such as ActivityNotFoundException, reaches
            // the caller as it does without the proxy. Any other failure is printed and null is
            // returned.
            result = (ActivityResult) execStartActivityMethod.invoke(base, who, contextThread, token, target, intent, requestCode, options);

        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }
}

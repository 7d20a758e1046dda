/*
 * A thin subclass that forwards both constructors to CallLogLoader; Listener adds nothing to
 * Callback, so a Listener is accepted wherever load expects a Callback.
 */
package app.core.common.utils;

import android.content.Context;

/**
 * CallLogLoader under the name SplashActivity and SyncCallActivity use.
 */
public class CallLoader extends CallLogLoader {

    public interface Listener extends Callback {
    }

    public CallLoader(Context context) {
        super(context);
    }

    public CallLoader(Context context, long from, long to, boolean reportProgress) {
        super(context, from, to, reportProgress);
    }
}

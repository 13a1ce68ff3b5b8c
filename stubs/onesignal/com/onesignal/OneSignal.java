// A stand-in for the OneSignal push SDK (its 3.x line, the only one with setSubscription, does not
// resolve from the package registry): it keeps this install's subscription state.
package com.onesignal;

public final class OneSignal {
    public static volatile boolean subscribed = true;

    public static void setSubscription(boolean enable) {
        subscribed = enable;
    }
}

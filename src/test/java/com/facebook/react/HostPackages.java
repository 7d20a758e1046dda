/*
 * Lives in React Native's own package so that Java's package access reaches getPackages from
 * tests.
 */
package com.facebook.react;

import java.util.List;

/** Reads the packages a ReactNativeHost hands React Native (protected there), as React Native itself does. */
public final class HostPackages {
    public static List<ReactPackage> of(ReactNativeHost host) {
        return host.getPackages();
    }
}

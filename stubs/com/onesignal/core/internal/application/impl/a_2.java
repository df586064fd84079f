// Stand-in for OneSignal's application service (not served): runs the runnable it posts.
package com.onesignal.core.internal.application.impl;

public class a_2 {
    public static void b(a_2 self, Runnable runnable, a_2 other) {
        runnable.run();
    }
}

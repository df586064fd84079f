/*
 * Checks that ChannelModule.getChannel resolves with website, using a Promise recorder that
 * accepts an answer from another thread.
 */
package com.cyvelor;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelModuleTest {

    /** Records every outcome: the resolved value, or the reject code. */
    static final class Recorder implements Promise {
        /**
         * Rejections are stored as reject: plus the code, so an equality check against a resolved
         * value also catches a reject and shows its code.
         */
        final List<Object> values = new ArrayList<>();

        /**
         * Synchronized with notifyAll so that a value() call already waiting wakes as soon as an
         * outcome is added.
         */
        public synchronized void resolve(Object value) { values.add(value); notifyAll(); }
        public void reject(String code, String message) { resolve("reject:" + code); }
        public void reject(String code, Throwable t) { resolve("reject:" + code); }
        public void reject(String code, String message, Throwable t) { resolve("reject:" + code); }
        public void reject(Throwable t) { resolve("reject"); }

        /** The single outcome, waiting up to 5 s for one from another thread. */
        synchronized Object value() throws InterruptedException {
            // Waits at most once for 5 s; an outcome recorded earlier skips the wait, and none or
            // more than one outcome fails the size check.
            if (values.isEmpty()) wait(5000);
            assertEquals(1, values.size());
            return values.get(0);
        }
    }

    @Test
    public void getChannelResolvesWebsite() throws Exception {
        Recorder p = new Recorder();
        new ChannelModule(new ReactApplicationContext(RuntimeEnvironment.getApplication())).getChannel(p);
        assertEquals("website", p.value());
    }
}

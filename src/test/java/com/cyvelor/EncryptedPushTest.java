/*
 * Delivers message pushes through PushHost to check how e2ee payloads are displayed, using a
 * PushApiServer started for each test and the NotifyStoreTest helpers for device setup, seeding
 * and sealing. A payload sealed with the seeded KEY is shown decrypted under the sender's name
 * after a fetch from the server's to-device endpoint. One sealed with OTHER_KEY keeps the push's
 * own text, and one without the e2ee flag is shown with the push's title.
 */
package com.cyvelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Context;

import app.notify2.NotifyConfig;
import app.notify2.NotifyStoreTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pushapi.PushApiServer;
import pushhost.PushHost;

import standin.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class EncryptedPushTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private PushApiServer server;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreProvider.install();
        server = new PushApiServer();
        server.start();
    }

    @After
    public void tearDown() {
        server.close();
    }

    private Notification deliver(JSONObject data) throws Exception {
        // Waits up to 15 s, because the encrypted path fetches from the server before it displays
        // anything; a null result fails here.
        Notification n = PushHost.deliver(app, "New message", "(encrypted)", data).awaitDisplayed(15000);
        assertNotNull(n);
        return n;
    }

    @Test
    public void encryptedPushIsShownDecrypted() throws Exception {
        // Registers a device with the server, then seeds the server for that device id before any
        // push arrives.
        NotifyConfig cfg = NotifyStoreTest.device(app, server);
        NotifyStoreTest.seed(server, cfg.deviceId);
        JSONObject data = new JSONObject().put("e2ee", "1").put("channelId", "c1").put("messageId", "m1")
                .put("e2eeCt", NotifyStoreTest.seal(NotifyStoreTest.KEY, "hello")).put("e2eeSessionId", "s1")
                .put("e2eeSenderId", "@a:h").put("e2eeSenderName", "Alice");
        Notification n = deliver(data);
        assertEquals("Alice", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("hello", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("hello", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // Decryption fetched the to-device queue with a limit of 100.
        assertTrue(server.requests().contains("GET /to-device?limit=100"));

        // Not decryptable: the push shows as sent.
        n = deliver(data.put("e2eeCt", NotifyStoreTest.seal(NotifyStoreTest.OTHER_KEY, "hello")));
        assertEquals("(encrypted)", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Not encrypted: shown at once, before deliver returns.
        data.remove("e2ee");
        n = PushHost.deliver(app, "New message", "plain", data).awaitDisplayed(0);
        // Without e2ee there is no sender to substitute, so the title comes straight from the
        // push.
        assertEquals("New message", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}

/*
 * Runs NotifyStore's sync and push decryption against a local PushApiServer under Robolectric and
 * checks the exact requests the server logs. Before each test, setUp installs a keystore provider,
 * starts the server and registers one device through device(); tearDown closes the server. seed
 * queues a room key from a second user for that device. seal builds push ciphertext the way a
 * sender would, so decryptPush is driven with real AES-GCM payloads. Most assertions read the
 * server's request log, either directly or through count.
 */
package app.notify2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cyvelor.e2ee.NotifyCore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.Pair;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pushapi.PushApiServer;

import standin.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class NotifyStoreTest {
    /**
     * KEY is room key s1 as seed queues it; OTHER_KEY is a different 32-byte AES key, so a push
     * sealed with it cannot authenticate under s1.
     */
    public static final String KEY = Base64.getEncoder().encodeToString(new byte[32]);
    public static final String OTHER_KEY = Base64.getEncoder().encodeToString("0123456789abcdef0123456789abcdef".getBytes(StandardCharsets.UTF_8));
    private final Context ctx = RuntimeEnvironment.getApplication();
    private PushApiServer server;
    private NotifyConfig cfg;

    @Before
    public void setUp() throws Exception {
        // The provider is installed before the server starts and the device is created, so every
        // test's store work runs with it in place.
        AndroidKeyStoreProvider.install();
        server = new PushApiServer();
        server.start();
        cfg = device(ctx, server);
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** A registered device of @u:h with API token tok1, as prepare and activate leave it. */
    public static NotifyConfig device(Context ctx, PushApiServer server) throws Exception {
        // The same pickle key goes to the native create call and into the saved config.
        String pickleKey = "ab".repeat(32);
        // Creates the native account in NotifyStore's own store directory, where runSync and
        // decryptPush later look; the returned deviceId links the config to the server's device
        // record.
        JSONObject res = NotifyCore.request("create", new JSONObject().put("storeDir", NotifyStore.getStorePath(ctx)).put("pickleKey", pickleKey).put("userId", "@u:h"));
        NotifyConfig cfg = new NotifyConfig("@u:h", res.getString("deviceId"), pickleKey, "tok1", server.baseUrl(), new JSONObject().put("viewOnce", "Photo"));
        assertTrue(NotifyStore.saveConfig(ctx, cfg));
        // The server accepts tok1 only after this; expiredSessionWipesTheDevice revokes it again.
        server.addDevice("tok1", "@u:h", cfg.deviceId);
        return cfg;
    }

    /** @a:h's device ADEV, room1's members, and room key s1 (KEY) queued for the device. */
    public static void seed(PushApiServer server, String deviceId) throws Exception {
        // These are the sender device's keys, which the sync fetches through POST /keys/query when
        // it handles the room key.
        server.addDeviceKeys("@a:h", "ADEV", new JSONObject().put("curve25519", "x"));
        server.setRoomMembers("room1", Arrays.asList("@a:h", "@u:h"));
        // Queued as the first to-device event, so a sync that processes it acknowledges upToId 1.
        server.queueToDevice("@u:h", deviceId, new JSONObject().put("sender", "@a:h").put("senderDevice", "ADEV").put("type", "room_key")
                .put("content", new JSONObject().put("roomId", "room1").put("sessionId", "s1").put("sessionKey", KEY)));
    }

    /** AES-256-GCM under a room key, as a sender seals a push: Base64(IV || ciphertext and tag). */
    public static String seal(String key, String body) throws Exception {
        // Each call uses a fresh 96-bit IV, so sealing the same body twice gives different output;
        // the receiver reads the IV back from the first 12 bytes.
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"), new GCMParameterSpec(128, iv));
        // The plaintext is the JSON object {"body": body}, not the bare text; GCM appends its
        // 16-byte tag to ct.
        byte[] ct = c.doFinal(new JSONObject().put("body", body).toString().getBytes(StandardCharsets.UTF_8));
        // copyOf pads the IV with zeros to the full length, and the ciphertext then fills bytes 12
        // onward: for "hello", {"body":"hello"} is 16 bytes, so ct is 32 bytes and out is 44.
        byte[] out = Arrays.copyOf(iv, 12 + ct.length);
        System.arraycopy(ct, 0, out, 12, ct.length);
        return Base64.getEncoder().encodeToString(out);
    }

    /**
     * Matches by prefix, so "GET /to-device" counts every pull whatever its query string, while
     * the ack, a POST, is not counted.
     */
    private int count(String prefix) {
        return (int) server.requests().stream().filter(r -> r.startsWith(prefix)).count();
    }

    @Test
    public void syncConfirmsRoomKeyAcksAndTopsUpKeysOnce() throws Exception {
        seed(server, cfg.deviceId);
        NotifyStore.runSync(ctx);
        List<String> log = server.requests();
        // Expected order: pull to-device events, query the sender's keys, read room membership,
        // acknowledge, then count one-time keys before topping up.
        assertEquals("GET /to-device?limit=100", log.get(0));
        assertEquals("POST /keys/query {\"userIds\":[\"@a:h\"]}", log.get(1));
        assertEquals("GET /rooms/room1/members", log.get(2));
        assertEquals("POST /to-device/ack {\"upToId\":\"1\"}", log.get(3));
        assertEquals("GET /keys/count", log.get(4));
        JSONObject upload = new JSONObject(log.get(5).substring("POST /keys/upload ".length()));
        // The top-up uploads 50 one-time keys and exactly one fallback key.
        assertEquals(50, upload.getJSONObject("oneTimeKeys").length());
        assertEquals(1, upload.getJSONObject("fallbackKeys").length());
        JSONObject sessions = new JSONObject(new String(Files.readAllBytes(new File(NotifyStore.getStorePath(ctx), "sessions.json").toPath())));
        assertTrue(sessions.getJSONObject("s1").getBoolean("confirmed"));

        // The server now holds 50 keys and an unused fallback key: nothing more to upload.
        NotifyStore.runSync(ctx);
        // The second sync adds no upload, so the count stays at 1.
        assertEquals(1, count("POST /keys/upload"));
    }

    @Test
    public void syncPullsAtMostThreeRounds() throws Exception {
        // 301 events against a page limit of 100: three full pulls take 300, and the one left over
        // is not fetched in this run.
        for (int i = 0; i < 301; i++) {
            server.queueToDevice("@u:h", cfg.deviceId, new JSONObject().put("sender", "@a:h").put("type", "m.dummy"));
        }
        NotifyStore.runSync(ctx);
        assertEquals(3, count("GET /to-device"));
        assertTrue(server.requests().contains("POST /to-device/ack {\"upToId\":\"300\"}"));
        // Key counting happens once per run, after the pull rounds, not once per round.
        assertEquals(1, count("GET /keys/count"));
    }

    @Test
    public void expiredSessionWipesTheDevice() throws Exception {
        // With tok1 revoked, runSync removes both the saved config and the whole store directory.
        server.revokeToken("tok1");
        NotifyStore.runSync(ctx);
        assertNull(NotifyStore.loadConfig(ctx));
        assertFalse(new File(NotifyStore.getStorePath(ctx)).exists());
    }

    @Test
    public void decryptPushSyncsOrFetchesWhatItLacks() throws Exception {
        seed(server, cfg.deviceId);
        JSONObject data = new JSONObject().put("e2ee", 1).put("channelId", "c1").put("messageId", "m 1")
                .put("e2eeCt", seal(KEY, "hello")).put("e2eeSessionId", "s1").put("e2eeSenderName", "Alice");
        // The room key is still queued: need_session runs the sync, then the push decrypts.
        assertEquals(new Pair<>("Alice", "hello"), NotifyStore.decryptPush(ctx, data, "New message", System.currentTimeMillis() + 20000));

        // Too large for the push: the message is fetched; a view-once message shows its label.
        data.remove("e2eeCt");
        // ctTooLarge is the string "1"; with no e2eeCt present, decryptPush fetches the message
        // from the server instead.
        data.put("ctTooLarge", "1");
        // viewOnce true replaces the decrypted body with the config's viewOnce label, Photo, set
        // in device().
        server.putPushMessage(new JSONObject().put("channelId", "c1").put("messageId", "m 1").put("ciphertext", seal(KEY, "hi")).put("sessionId", "s1").put("viewOnce", true));
        assertEquals(new Pair<>("Alice", "Photo"), NotifyStore.decryptPush(ctx, data, "New message", System.currentTimeMillis() + 20000));
        // The space in messageId "m 1" appears form-encoded as + in the fetch query.
        assertTrue(server.requests().contains("GET /push-message?channelId=c1&messageId=m+1"));

        // A fetched message for another push, a wrong key, or a flag sent as true: no content.
        data.put("messageId", "m2");
        // The stored message is for m3 while the push asks for m2, so the fetched payload is not
        // used.
        server.putPushMessage(new JSONObject().put("channelId", "c1").put("messageId", "m3"));
        assertNull(NotifyStore.decryptPush(ctx, data, "New message", System.currentTimeMillis() + 20000));
        data.remove("ctTooLarge");
        data.put("e2eeCt", seal(OTHER_KEY, "x"));
        assertNull(NotifyStore.decryptPush(ctx, data, "New message", System.currentTimeMillis() + 20000));
        // e2ee sent as boolean true instead of the integer 1 yields null, even with the right key.
        data.put("e2ee", true).put("e2eeCt", seal(KEY, "x"));
        assertNull(NotifyStore.decryptPush(ctx, data, "New message", System.currentTimeMillis() + 20000));
    }
}

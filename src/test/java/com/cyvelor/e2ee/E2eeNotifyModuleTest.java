/*
 * Exercises the React Native notification module end to end on Robolectric, against a local
 * PushApiServer that each test starts fresh. Every module method takes a Promise and settles it
 * from a worker thread, so call() turns that into a blocking wait for the resolved map. prepare()
 * registers a device for a user and an API base URL, and writes config.bin and a store directory
 * under the app's no-backup files dir, which the tests inspect on disk. activate, status, refresh
 * and reset all act on a device that prepare has already registered.
 */
package com.cyvelor.e2ee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.notify2.E2eeNotifyPackage;
import app.notify2.JsonMapConverter;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.io.File;
import java.nio.file.Files;
import java.security.Security;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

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
public class E2eeNotifyModuleTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ReactApplicationContext ctx = new ReactApplicationContext(app);
    private final E2eeNotifyPackage pkg = new E2eeNotifyPackage();
    /**
     * The cast makes construction fail at once if the package's first native module is not an
     * E2eeNotifyModule.
     */
    private final E2eeNotifyModule module = (E2eeNotifyModule) pkg.createNativeModules(ctx).get(0);
    /**
     * Tests look here for config.bin and store/ to check what prepare, a failed prepare and reset
     * leave on disk.
     */
    private final File dir = new File(app.getNoBackupFilesDir(), "e2ee-notify");
    private PushApiServer server;

    interface Call {
        void run(Promise p) throws Exception;
    }

    /** Calls a module method and waits for the map its worker resolves. */
    private ReadableMap call(Call c) throws Exception {
        // A rejection completes the future with its code string or Throwable, so the cast to
        // ReadableMap throws and the test fails instead of hanging. A promise that never settles
        // fails after 10 seconds with a TimeoutException.
        CompletableFuture<Object> f = new CompletableFuture<>();
        c.run(new Promise() {
            public void resolve(Object v) { f.complete(v); }
            public void reject(String code, String m) { f.complete(code); }
            public void reject(String code, Throwable t) { f.complete(code); }
            public void reject(String code, String m, Throwable t) { f.complete(code); }
            public void reject(Throwable t) { f.complete(t); }
        });
        return (ReadableMap) f.get(10, TimeUnit.SECONDS);
    }

    private ReadableMap prepare(String url) throws Exception {
        WritableMap labels = Arguments.createMap();
        labels.putString("anonymous", "Someone");
        labels.putInt("n", 1);
        WritableMap o = Arguments.createMap();
        o.putString("userId", "@u:h");
        o.putString("apiBaseUrl", url);
        o.putMap("labels", labels);
        return call(p -> module.prepare(o, p));
    }

    @Before
    public void setUp() throws Exception {
        // Runs before every test; prepareFailsWithoutAKeystore then removes the AndroidKeyStore
        // provider to take the failure path.
        AndroidKeyStoreProvider.install();
        // A new server per test means server.requests() holds only that test's traffic.
        server = new PushApiServer();
        server.start();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void prepareRegistersADeviceAndReusesIt() throws Exception {
        assertEquals("BonbonE2eeNotify", module.getName());
        assertTrue(pkg.createViewManagers(ctx).isEmpty());
        ReadableMap r = prepare(server.baseUrl());
        assertTrue(r.getBoolean("ok"));
        assertEquals("@u:h", r.getString("userId"));
        String deviceId = r.getString("deviceId");
        // Device ids are ten uppercase ASCII letters.
        assertTrue(deviceId.matches("[A-Z]{10}"));
        // ISO-8859-1 maps every byte to exactly one char, so this scans the raw file bytes for the
        // literal text pickleKey.
        assertFalse(new String(Files.readAllBytes(new File(dir, "config.bin").toPath()), "ISO-8859-1").contains("pickleKey"));
        assertTrue(new File(dir, "store/account.json").exists());

        // Same user and base URL: the stored device is reported as existing and is reused.
        r = prepare(server.baseUrl());
        assertTrue(r.getBoolean("exists"));
        assertEquals(deviceId, r.getString("deviceId"));
        // Another server: a new device. A URL that is not http(s): nothing happens.
        assertNotEquals(deviceId, prepare(server.baseUrl() + "/v2").getString("deviceId"));
        assertEquals(false, prepare("ftp://x").getBoolean("ok"));
    }

    @Test
    public void nativeResultArraysKeepNestedArraysAndNulls() throws Exception {
        // Inside arrays, numbers come back as doubles (1 becomes 1.0), nested arrays and objects
        // come back as their JSON text, and JSON null stays null.
        ReadableMap m = JsonMapConverter.toWritableMap(new JSONObject("{\"a\":[1,[2],{\"b\":3},null]}"));
        assertEquals(Arrays.asList(1.0, "[2]", "{\"b\":3}", null), m.getArray("a").toArrayList());
    }

    @Test
    public void prepareFailsWithoutAKeystore() throws Exception {
        // With the provider gone, prepare must fail without creating config.bin or the store
        // directory.
        Security.removeProvider("AndroidKeyStore");
        assertFalse(prepare(server.baseUrl()).getBoolean("ok"));
        assertFalse(new File(dir, "config.bin").exists());
        assertFalse(new File(dir, "store").exists());
    }

    @Test
    public void activateSyncsKeysAndStatusResetFollow() throws Exception {
        assertFalse(call(module::status).getBoolean("exists"));
        String deviceId = prepare(server.baseUrl()).getString("deviceId");
        // The server accepts token tok1 only for this user and device, so activating with the
        // device id "other" fails.
        server.addDevice("tok1", "@u:h", deviceId);
        assertFalse(call(p -> module.activate("other", "tok1", p)).getBoolean("ok"));
        assertTrue(call(p -> module.activate(deviceId, "tok1", p)).getBoolean("ok"));

        // status runs after the sync that activate started on the same worker.
        ReadableMap st = call(module::status);
        assertEquals(deviceId, st.getString("deviceId"));
        assertTrue(st.getBoolean("active"));
        // The sync that activate started fetched to-device messages with limit=100 and uploaded
        // keys.
        assertTrue(server.requests().contains("GET /to-device?limit=100"));
        assertTrue(server.requests().stream().anyMatch(q -> q.startsWith("POST /keys/upload")));
        // Preparing again keeps the token.
        prepare(server.baseUrl());
        assertTrue(call(module::status).getBoolean("active"));

        assertTrue(call(module::refresh).getBoolean("ok"));
        // This counts every GET /keys/count the server has seen since setUp, not only the one from
        // refresh, so the expected 2 covers the whole test so far.
        assertEquals(2, server.requests().stream().filter(q -> q.equals("GET /keys/count")).count());

        // After reset, status reports no device and the store directory is gone.
        assertTrue(call(module::reset).getBoolean("ok"));
        assertFalse(call(module::status).getBoolean("exists"));
        assertFalse(new File(dir, "store").exists());
    }
}

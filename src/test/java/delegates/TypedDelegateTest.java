/*
 * Robolectric tests for TypedDelegate, which is built with different constructor arguments,
 * usually an integer and a companion object, and takes on a matching interface or helper role in
 * each test. Each test creates its own delegate, or a few of them, drives it through the public
 * methods of that role, and checks either the delegate's payload or the side effects on the
 * objects it was given. Static helpers and nested fakes (box, Service, MenuActivity, Vm) build
 * inputs and record what the delegate does with them. The tests share no state except the
 * Robolectric application context and, in signInStorage, the static TypedDelegate.instance, which
 * that test resets first.
 */
package delegates;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.location.LocationManager;
import android.os.*;
import android.provider.Settings;
import android.util.Range;
import android.view.Menu;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.lifecycle.*;
import androidx.media3.common.C;
import androidx.media3.extractor.text.*;

import com.android.billingclient.api.BillingResult;
import com.facebook.react.bridge.ReactApplicationContext;
import com.google.android.gms.common.api.*;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.common.util.concurrent.*;

import java.io.*;
import java.nio.ByteBuffer;
import java.util.*;

import javax.inject.Provider;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class TypedDelegateTest {
    /**
     * Application from Robolectric, used where a real Context is needed: package name, shared
     * preferences, location and settings services.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Empty ViewModel with a canonical name, so the store key built from that name can be
     * predicted.
     */
    public static class Vm extends ViewModel {
    }

    /**
     * Records each menu callback as a string so panelMenuCallback can check which callbacks ran
     * and in what order.
     */
    public static class MenuActivity extends Activity {
        final List<String> calls = new ArrayList<>();

        @Override
        public boolean onMenuOpened(int featureId, Menu menu) {
            // ArrayList.add always returns true, so the activity reports every menu opening as
            // handled.
            return calls.add("opened " + featureId);
        }

        @Override
        public void onPanelClosed(int featureId, Menu menu) {
            // Appends the menu's toString, so the test can check that the root menu, not the
            // submenu, is passed on.
            calls.add("closed " + featureId + " " + menu);
        }
    }

    /**
     * Binder fake whose transactions must carry its descriptor as the interface token; it records
     * the last transaction code and answers with an empty, successful reply.
     */
    static class Service extends Binder {
        final String descriptor;
        int code;

        Service(String d) {
            descriptor = d;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Fails unless the caller wrote the same interface token, so a recorded code also
            // proves the descriptor was right.
            data.enforceInterface(descriptor);
            // A service named "down" throws, which lets remoteCalls check that a RemoteException
            // reaches the caller.
            if (descriptor.equals("down")) {
                throw new RemoteException("down");
            }
            this.code = code;
            reply.writeNoException();
            return true;
        }
    }

    /**
     * Builds a box with a 4-byte big-endian length that counts the 8-byte header, then the type,
     * then the children joined in order. For example, box("vtte") gives 8 bytes: length 8 and then
     * "vtte".
     */
    private static byte[] box(String type, byte[]... children) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] child : children) {
            body.writeBytes(child);
        }
        // The type must encode to exactly 4 bytes. A longer type overflows the buffer, and a
        // shorter one leaves zero bytes at the end.
        return ByteBuffer.allocate(8 + body.size()).putInt(8 + body.size())
                .put(type.getBytes()).put(body.toByteArray()).array();
    }

    @Test
    public void headerList() {
        TypedDelegate t = new TypedDelegate(12);
        // The value is stored trimmed, so " text/plain " becomes "text/plain".
        t.addHeader("Content-Type", " text/plain ");
        // A header line is split at the first colon and the value is trimmed. A leading colon
        // (":path") or no colon at all ("bare") gives an empty name.
        t.addHeaderLine("X-A: 1");
        t.addHeaderLine("X-A:2");
        t.addHeaderLine(":path");
        t.addHeaderLine("bare");
        // Names and values are kept flattened in one list, in insertion order, including duplicate
        // names.
        assertEquals(Arrays.asList("Content-Type", "text/plain", "X-A", "1", "X-A", "2", "", "path", "", "bare"), t.payload);
        // Lookup ignores case and returns the last value added for a repeated name, "2" rather
        // than "1".
        assertEquals("2", t.getHeaderValue("x-a"));
        assertThrows(IllegalArgumentException.class, () -> t.addHeader("bad name", "v"));
        t.removeHeader("X-A");
        assertNull(t.getHeaderValue("X-A"));
        // The built headers share the same flattened name/value order as the payload list.
        assertArrayEquals(((List<?>) t.payload).toArray(), t.buildHeaders().namesAndValues);
        assertNull(new TypedDelegate(12).getHeaderValue("a"));
    }

    @Test
    public void joiner() {
        TypedDelegate t = new TypedDelegate(", ");
        // Each element's toString is joined with the separator, so Integer and StringBuilder
        // values are allowed; a null element throws NullPointerException.
        assertEquals("a, 1, b", t.joinValues(Arrays.asList("a", 1, new StringBuilder("b"))));
        assertThrows(NullPointerException.class, () -> t.joinValues(Arrays.asList("a", null)));
    }

    @Test
    public void workDataPutAll() {
        TypedDelegate t = new TypedDelegate(6);
        // A mutable copy is needed because Map.of rejects null values, and "n" must map to null.
        HashMap<String, Object> in = new HashMap<>(Map.of("i", 1, "ia", new int[] {1, 2}));
        in.put("n", null);
        t.copyBoxedArrays(in);
        HashMap<?, ?> out = (HashMap<?, ?>) t.payload;
        // An int[] value is copied as a boxed Integer[]. Scalars and null values are kept under
        // their keys.
        assertArrayEquals(new Integer[] {1, 2}, (Integer[]) out.get("ia"));
        assertTrue(out.get("i").equals(1) && out.containsKey("n"));
        // An unsupported value type fails the whole call, and the message names the value's class.
        in.put("o", new Object());
        assertTrue(assertThrows(IllegalArgumentException.class, () -> t.copyBoxedArrays(in)).getMessage()
                .contains("has invalid type class java.lang.Object"));
    }

    @Test
    public void viewModelLookup() {
        ViewModelStore store = new ViewModelStore();
        TypedDelegate t = new TypedDelegate(store, new ViewModelProvider.NewInstanceFactory());
        // Repeated lookups for one class return the cached instance from the store.
        assertSame(t.getViewModel(Vm.class), t.getViewModel(Vm.class));
        // The instance is stored under the DefaultKey prefix followed by the class's canonical
        // name.
        assertTrue(store.keys().contains("androidx.lifecycle.ViewModelProvider.DefaultKey:" + Vm.class.getCanonicalName()));
        // An anonymous class has no canonical name, so no key can be built and the lookup is
        // rejected.
        assertThrows(IllegalArgumentException.class, () -> t.getViewModel(new ViewModel() { }.getClass()));
    }

    @Test
    public void mp4Webvtt() {
        // An outer "wrap" box holds a cue with settings and a payload, an empty "vtte" box, and a
        // second cue. Parsing starts at offset 8, so the wrap header is skipped and the three
        // inner boxes are read in sequence.
        byte[] data = box("wrap", box("vttc", box("sttg", "align:start".getBytes()), box("payl", " Hello <b>W</b> ".getBytes())),
                box("vtte"), box("vttc", box("payl", "Two".getBytes())));
        SubtitleParser t = new TypedDelegate(24);
        SubtitleParser.OutputOptions all = SubtitleParser.OutputOptions.allCues();
        List<CuesWithTiming> out = new ArrayList<>();
        t.parse(data, 8, data.length - 8, all, out::add);
        // Both cues go into one CuesWithTiming with unset start and duration; the "vtte" box adds
        // no cue.
        assertEquals(1, out.size());
        CuesWithTiming c = out.get(0);
        assertTrue(c.startTimeUs == C.TIME_UNSET && c.durationUs == C.TIME_UNSET && c.cues.size() == 2);
        // Markup tags are removed and surrounding spaces trimmed, so " Hello <b>W</b> " becomes
        // "Hello W".
        assertEquals("Hello W", c.cues.get(0).text.toString());
        assertEquals("Two", c.cues.get(1).text.toString());
        assertEquals(2, t.getCueReplacementBehavior());
        // Four bytes cannot hold an 8-byte box header, so the input is rejected.
        assertThrows(IllegalArgumentException.class, () -> t.parse(new byte[4], 0, 4, all, out::add));
    }

    @Test
    public void dashSingleSegmentIndex() {
        TypedDelegate t = new TypedDelegate(0, new r1.j_2("seg.mp4", 0, 100));
        assertSame(t.payload, t.i(9));
        assertEquals(5_000_000L, t.e(0, 5_000_000L));
        assertEquals(C.TIME_UNSET, t.h(0, 0));
        // Only the sum is pinned: the five results must total 1.
        assertEquals(1, t.z(0) + t.b(3) + t.x() + t.f(1, 2) + t.o(1, 2));
        assertTrue(t.A(0, 0) == 1 && t.u());
    }

    @Test
    public void futureChainResolver() {
        J.d_2 chain = new J.d_2(Futures.immediateFuture(null));
        TypedDelegate t = new TypedDelegate(0, chain);
        // The adapter's toString includes the resolver's returned tag, and that tag wraps the
        // chain's own string.
        assertTrue(CallbackToFutureAdapter.getFuture(t).toString().contains("FutureChain[" + chain + "]"));
        // Attaching the completer held in chain.b again is refused with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> t.attachCompleter(chain.b));
    }

    @Test
    public void encoderEndOfStream() {
        e0.z_2 encoder = new e0.z_2("enc");
        // Both executors run inline, so error callbacks have already arrived when each assertion
        // runs.
        encoder.h = encoder.callbackExecutor = Runnable::run;
        List<e0.g_2> errors = new ArrayList<>();
        encoder.callback = new e0.m_2() {
            @Override
            public void f(e0.g_2 error) {
                errors.add(error);
            }

            @Override
            public void onEncodeStart() {
            }
        };
        ArrayDeque<e0.A_2> input = new ArrayDeque<>();
        e0.A_2 buffer = new e0.A_2(input);
        TypedDelegate t = new TypedDelegate(17, encoder);
        t.d(buffer);
        // After the call the buffer is queued in the input deque, which is what peek checks.
        assertTrue(buffer.h && buffer.g >= 0 && input.peek() == buffer);
        RuntimeException boom = new RuntimeException("boom");
        // A failure of the buffer's future reaches the callback as an error whose cause is the
        // same exception.
        buffer.d.setException(boom);
        assertSame(boom, errors.get(0).getCause());
        // An acquisition failure reported through y gives a second error with a fixed message.
        t.y(boom);
        assertEquals("Unable to acquire InputBuffer.", errors.get(1).getMessage());
        // Handing over the same buffer a second time throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> t.d(buffer));
    }

    @Test
    public void sessionFailures() {
        O.h_2 session = new O.h_2(null, Runnable::run, null);
        // A failure makes the session's field c equal 5 and logs a configuration error under
        // "VideoEncoderSession".
        new TypedDelegate(11, session).y(new RuntimeException());
        assertEquals(5, session.c);
        assertEquals("VideoEncoder configuration failed.", ShadowLog.getLogsForTag("VideoEncoderSession").get(0).msg);
        v.r0_2 capture = new v.r0_2();
        // With integer 3, a failure closes and releases the capture object.
        new TypedDelegate(3, capture).y(new RuntimeException());
        assertTrue(capture.closed && capture.released);
    }

    @Test
    public void defaultAudioSettings() {
        X.a_2 spec = new X.a_2();
        V2.n_2.Settings s = (V2.n_2.Settings) new TypedDelegate(15, spec).get();
        // A default spec resolves to source 5, format 2, mono, 44100 Hz. The fallback sample rate
        // is logged as the second message under the tag.
        assertEquals(Arrays.asList(5, 2, 1, 44100), Arrays.asList(s.audioSource, s.audioFormat, s.channelCount, s.sampleRate));
        assertEquals("Using fallback AUDIO sample rate: 44100Hz", ShadowLog.getLogsForTag("DefAudioResolver").get(1).msg);
        spec.e = 2;
        spec.d = new Range<>(8000, 16000);
        // With spec.e set to 2 and a rate range of 8000–16000, the chosen rate is 16000, the top
        // of the range.
        assertEquals(16000, ((V2.n_2.Settings) new TypedDelegate(15, spec).get()).sampleRate);
    }

    @Test
    public void packageName() {
        Provider<Object> context = () -> app;
        // The provider is read lazily, and the result is the package name of the context it
        // returns.
        assertEquals(app.getPackageName(), new TypedDelegate(3, context).get());
    }

    @Test
    public void panelMenuCallback() {
        MenuActivity a = Robolectric.buildActivity(MenuActivity.class).setup().get();
        MenuBuilder root = new MenuBuilder(a);
        j.w_2 panel = new j.w_2(0);
        panel.h = root;
        panel.open = true;
        j.x_2 delegate = new j.x_2(a);
        delegate.L = new j.w_2[] {panel};
        delegate.F = true;
        delegate.l = a.getWindow();
        TypedDelegate t = new TypedDelegate(0, delegate);
        // Opening the root menu triggers onMenuOpened once and reports true.
        assertTrue(t.onOpenSubMenu(root));
        t.onCloseMenu(root, false);
        // Closing the root menu closes the panel without an onPanelClosed call; only "opened 108"
        // is recorded.
        assertFalse(panel.open);
        assertEquals(Arrays.asList("opened 108"), a.calls);
        panel.open = true;
        // Closing a submenu is handled through its root: onPanelClosed receives feature 0 and the
        // root menu, and the panel is closed again.
        t.onCloseMenu((MenuBuilder) root.addSubMenu("s"), false);
        assertEquals("closed 0 " + root, a.calls.get(1));
        assertFalse(panel.open);
    }

    @Test
    public void mlKitLogEvent() {
        W6.J5_2 options = new W6.J5_2();
        v.q0_2 event = new TypedDelegate(0, options).zza().event;
        // The built event's fields d and f.a.b must hold TYPE_THIN and the same options instance
        // passed to the constructor.
        assertTrue(event.d == W6.I5_2.TYPE_THIN && event.f.a.b == options);
    }

    @Test
    public void scopeStack() throws IOException {
        TypedDelegate t = new TypedDelegate(8);
        // With nothing on the stack, the current scope is 0 and the no-open-items check passes.
        assertEquals(0, t.getCurrentScope());
        t.assertNoOpenItems();
        // The payload is the live scope stack, so pushing onto it changes the delegate's state
        // directly.
        ArrayDeque<Long> stack = (ArrayDeque<Long>) t.payload;
        stack.push(5L);
        assertEquals("data item not completed, stackSize: 1 scope: 5",
                assertThrows(IOException.class, t::assertNoOpenItems).getMessage());
        // With 5 on top, expecting 5 or 7 both pass. Once -1 is on top, the same check fails and
        // reports the scope it found.
        t.expectScope(5);
        t.expectScope(7);
        stack.push(-1L);
        assertEquals("expected non-string scope or scope 7 but found -1",
                assertThrows(IOException.class, () -> t.expectScope(7)).getMessage());
    }

    @Test
    public void cancelListener() {
        SettableFuture<Object> operation = SettableFuture.create();
        // onCancel cancels the future held by the wrapper.
        new TypedDelegate(0, new W0.Y_2(operation)).onCancel();
        assertTrue(operation.isCancelled());
    }

    @Test
    public void signInStorage() {
        // Clears the static singleton so getInstance really loads from the seeded preferences.
        TypedDelegate.instance = null;
        SharedPreferences prefs = app.getSharedPreferences("com.google.android.gms.signin", 0);
        // The stored options are malformed JSON, so loading must survive a parse failure.
        prefs.edit().putString("defaultGoogleSignInAccount", "a1").putString("googleSignInOptions:a1", "{bad").commit();
        assertSame(TypedDelegate.getInstance(app), TypedDelegate.getInstance(app));
        // Clearing removes every key, including the account and options entries seeded above.
        TypedDelegate.instance.clearPreferences();
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void remoteCalls() {
        TaskCompletionSource<Object> tcs = new TaskCompletionSource<>();
        Service d2 = new Service("d2"), d7 = new Service("d7"), restore = new Service(
                "com.google.android.gms.auth.blockstore.restorecredential.internal.IRestoreCredentialService");
        // Each accept must send one transaction with the right interface token; the expected codes
        // are 2, 3 and 4.
        new TypedDelegate(null, new D6.a_2("r"), 2).accept(new D6.h_2(new D6.e_2(d2, "d2")), tcs);
        new TypedDelegate(7, new p6.g_2("r")).accept(new O6.e_2(new O6.n_2(d7, "d7")), tcs);
        new TypedDelegate(0, new s6.a_2("r")).accept(new t6.f_2(new t6.a_2(restore)), tcs);
        assertEquals(Arrays.asList(2, 3, 4), Arrays.asList(d2.code, d7.code, restore.code));
        O6.e_2 down = new O6.e_2(new O6.n_2(new Service("down"), "down"));
        // A RemoteException from the service reaches the caller of accept.
        assertThrows(RemoteException.class, () -> new TypedDelegate(7, new p6.g_2("r")).accept(down, tcs));
        U6.e_2 session = new U6.e_2() { };
        // getSession returns the same session instance the wrapper was built with.
        assertSame(session, new TypedDelegate(0, new U6.i_2(session)).getSession());
    }

    @Test
    public void locationSettingsFailure() throws Exception {
        ReactApplicationContext context = new ReactApplicationContext(app);
        ApiException noChange = new ApiException(new Status(8502)), six = new ApiException(new Status(6));
        List<String> got = new ArrayList<>();
        d3.g_2 options = new d3.g_2();
        d3.b_2 client = new d3.b_2(context, (p, e, m) -> got.add(e + " " + m), options) {
            @Override
            public void g() {
                got.add("start");
            }
        };
        TypedDelegate t = new TypedDelegate(0, client);
        ShadowLocationManager location = shadowOf(app.getSystemService(LocationManager.class));
        location.setProviderEnabled("gps", true);
        ContentResolver cr = app.getContentResolver();
        // Trace: airplane mode on gives "start"; with it off, the same failure gives
        // SETTINGS_NOT_SATISFIED.
        Settings.Global.putInt(cr, "airplane_mode_on", 1);
        t.onFailure(noChange);
        Settings.Global.putInt(cr, "airplane_mode_on", 0);
        t.onFailure(noChange);
        // With options.h set, status 6 gives "start". Disabling location then gives
        // POSITION_UNAVAILABLE, and setting options.g gives INTERNAL_ERROR.
        options.h = true;
        t.onFailure(six);
        location.setLocationEnabled(false);
        t.onFailure(six);
        options.g = true;
        t.onFailure(six);
        ResolvableApiException resolvable = new ResolvableApiException(
                new Status(6, "r", PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE)));
        // A resolvable failure with no current activity cannot show the dialog and reports
        // INTERNAL_ERROR.
        t.onFailure(resolvable);
        assertEquals(Arrays.asList("start", "SETTINGS_NOT_SATISFIED null", "start", "POSITION_UNAVAILABLE null",
                "INTERNAL_ERROR null", "INTERNAL_ERROR Tried to open location dialog while not attached to an Activity."), got);
        // Once an activity is resumed, the resolvable failure adds no callback. Instead it sets
        // client.e to a value in [0, 10000), which is why e is reset to -1 first.
        context.onHostResume(Robolectric.buildActivity(Activity.class).setup().get());
        client.e = -1;
        t.onFailure(resolvable);
        assertTrue(client.e >= 0 && client.e < 10000 && got.size() == 6);
    }

    @Test
    public void consumeResult() throws Exception {
        for (int code : new int[] {0, 8}) {
            BillingResult r = BillingResult.newBuilder().setResponseCode(code).setDebugMessage("gone").build();
            // runBlocking returns the value the continuation was resumed with: true for code 0,
            // false for code 8.
            assertEquals(code == 0, BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, outer) ->
                    CancellableContinuationKt.suspendCancellableCoroutine(c -> {
                        new TypedDelegate(1, c).onConsumeResponse(r, "tok");
                        return Unit.INSTANCE;
                    }, outer)));
        }
        // A failed consume is logged with the result's debug message.
        assertEquals("Failed to consume purchase: gone", ShadowLog.getLogsForTag("OpenIapModule").get(0).msg);
    }
}

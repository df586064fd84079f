/*
 * Each instance plays one of many unrelated roles, chosen by the constructor, which sets an int
 * kind and a payload object. Methods cast payload to the type their role expects, and get, d, y
 * and accept switch on kind, so a caller must use only the methods that match how the instance was
 * built. Roles include a flat name/value header list, a scope stack, a string joiner and a map of
 * boxed values. Others handle MP4-embedded WebVTT subtitle parsing, Play services
 * location-settings failures, binder calls, billing consume results, audio settings, menus and
 * ViewModel lookup. Most state lives in payload alone.
 */
package delegates;

import B1.P_2;

import androidx.core.util.Preconditions;

import kotlin.jvm.internal.Reflection;

import O6.n_2;

import W0.Y_2;

import W6.I5_2;
import W6.J5_2;
import W6.W5_2;
import W6.b8_2;
import W6.r7_2;
import W6.s6_2;
import W6.w7_2;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentSender;
import android.location.LocationManager;
import android.os.Parcel;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Range;
import android.view.Window;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.media3.common.text.Cue;
import androidx.media3.extractor.text.CuesWithTiming;

import kotlinx.coroutines.CancellableContinuation;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import e0.A_2;

import androidx.media3.common.util.ParsableByteArray;

import androidx.media3.extractor.text.SubtitleParser;

import j.x_2;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import javax.inject.Provider;

import androidx.appcompat.view.menu.MenuPresenter;

import app.billing.i0;

import org.json.JSONException;

import kotlin.jvm.internal.Intrinsics;

import v.q0_2;
import v.r0_2;

import com.google.android.gms.common.api.internal.RemoteCall;

public final class TypedDelegate implements RemoteCall, androidx.concurrent.futures.CallbackToFutureAdapter.Resolver, x0.a_2, J.c_2, androidx.core.util.Supplier, com.google.android.gms.tasks.OnFailureListener, b8_2, MenuPresenter.Callback, f6.b_2, ConsumeResponseListener, o.m_2, SubtitleParser, q1.g_2 {

    /**
     * Lazily created by getInstance and then reused. It always holds a kind 0 instance built from
     * the application context.
     */
    public static TypedDelegate instance;
    /**
     * Fixed at construction. The values seen here include 0, 2, 5, 6, 7, 8, 11, 12, 14, 15, 17, 19
     * and 24.
     */
    public final int kind;
    /**
     * Its runtime type depends on the constructor and kind, and no method checks it before
     * casting. A method called on an instance built for another role fails with
     * ClassCastException.
     */
    public Object payload;

    /**
     * Both arguments are ignored. The result is a fixed 1, as in z below.
     */
    @Override
    public long A(long first, long second) {
        return 1L;
    }

    /**
     * Handles a failed location-settings check. The exception is cast to ApiException outside the
     * try, so any other exception type throws ClassCastException here. Each path ends in exactly
     * one of three outcomes: client.g(), an error sent to the listener, or a resolution dialog.
     */
    @Override
    public void onFailure(Exception exception) {
        final d3.d_2 internalError = d3.d_2.INTERNAL_ERROR;
        final d3.b_2 client = (d3.b_2) this.payload;
        d3.c_2 listener = client.c;
        ReactApplicationContext reactApplicationContext = client.a;
        int statusCode = ((com.google.android.gms.common.api.ApiException) exception).getStatusCode();
        final d3.d_2 settingsNotSatisfied = d3.d_2.SETTINGS_NOT_SATISFIED;
        // Codes other than RESOLUTION_REQUIRED never reach the dialog code below. Each path in
        // this branch either continues or reports an error.
        if (statusCode != com.google.android.gms.common.api.CommonStatusCodes.RESOLUTION_REQUIRED) {
            // For 8502 the device state is checked once more before an error is reported.
            if (statusCode == 8502) {
                ContentResolver contentResolver = reactApplicationContext.getContentResolver();
                // A nonzero airplane_mode_on global setting leads to a query of the gps provider.
                // Any exception from that query is treated as the provider being off.
                boolean gpsAvailable = Settings.Global.getInt(contentResolver, "airplane_mode_on", 0) != 0;
                if (gpsAvailable) {
                    try {
                        gpsAvailable = ((LocationManager) reactApplicationContext.getSystemService("location")).isProviderEnabled("gps");
                    } catch (Exception ignored) {
                        gpsAvailable = false;
                    }
                    if (gpsAvailable) {
                        // Here the failure is passed over and the client carries on with g()
                        // rather than reporting an error.
                        client.g();
                        return;
                    }
                }
            }
            // Every other non-resolvable code, and 8502 without both checks passing, ends here as
            // SETTINGS_NOT_SATISFIED with no message.
            listener.onLocationError(client, settingsNotSatisfied, null);
            return;
        } else {
            // Resolution is possible. Option g decides whether a dialog may be shown, and option h
            // allows continuing without one when location is on.
            d3.g_2 options = client.f;
            final boolean showDialog = options.g;
            boolean useFallback = options.h;
            boolean locationEnabled = w7_2.b(reactApplicationContext);
            if (!showDialog) {
                if (useFallback && locationEnabled) {
                    client.g();
                    return;
                } else {
                    // The error names the more specific cause. Location off gives
                    // POSITION_UNAVAILABLE, while location on but fallback not allowed gives
                    // SETTINGS_NOT_SATISFIED.
                    final d3.d_2 error = !locationEnabled ? d3.d_2.POSITION_UNAVAILABLE : settingsNotSatisfied;
                    listener.onLocationError(client, error, null);
                    return;
                }
            }
        }
        // Only RESOLUTION_REQUIRED with the dialog option set reaches this try.
        try {
            // If the exception is not resolvable, this cast throws ClassCastException, which the
            // catch below reports as INTERNAL_ERROR.
            com.google.android.gms.common.api.ResolvableApiException resolvable = (com.google.android.gms.common.api.ResolvableApiException) exception;
            Activity currentActivity = reactApplicationContext.getCurrentActivity();
            if (currentActivity != null) {
                // The request code is a random value from 0 to 9999. It is stored on the client
                // before the dialog is started.
                int requestCode = new Random().nextInt(10000);
                client.e = requestCode;
                resolvable.startResolutionForResult(currentActivity, requestCode);
            } else {
                // A resolution dialog needs a foreground Activity. Without one, the failure is
                // reported with an explanatory message.
                listener.onLocationError(client, internalError, "Tried to open location dialog while not attached to an Activity.");
            }
        } catch (IntentSender.SendIntentException | ClassCastException ignored) {
            listener.onLocationError(client, internalError, null);
        }
    }

    @Override
    public Object attachCompleter(androidx.concurrent.futures.CallbackToFutureAdapter.Completer completer) {
        // A future chain accepts only one completer. A second call fails checkState with
        // IllegalStateException, and the returned string serves as the future's label.
        J.d_2 futureChain = (J.d_2) this.payload;
        Preconditions.checkState(futureChain.b == null, "The result can only set once!");
        futureChain.b = completer;
        return "FutureChain[" + futureChain + "]";
    }

    /**
     * Writes the iterator's elements with the payload string between them, never before the first
     * or after the last. For example, [a, 1, b] with ", " gives "a, 1, b", and an empty iterator
     * leaves sb unchanged. A null element throws NullPointerException after earlier elements are
     * already written.
     */
    public void appendJoined(StringBuilder sb, Iterator it) {
        try {
            if (it.hasNext()) {
                Object next = it.next();
                Objects.requireNonNull(next);
                ((Appendable) sb).append(next instanceof CharSequence ? (CharSequence) next : next.toString());
                while (it.hasNext()) {
                    ((Appendable) sb).append((String) this.payload);
                    Object following = it.next();
                    Objects.requireNonNull(following);
                    ((Appendable) sb).append(following instanceof CharSequence ? (CharSequence) following : following.toString());
                }
            }
        } catch (IOException e) {
            // IOException is part of the Appendable contract but is not expected from a
            // StringBuilder, so it is wrapped as an AssertionError.
            throw new AssertionError(e);
        }
    }
    /**
     * Holds both this object's monitor and the storage's own lock while clearing. The unlock sits
     * in finally so a failed clear cannot leave the lock held.
     */
    public synchronized void clearPreferences() {
        b_2 storage = (b_2) this.payload;
        storage.a.lock();
        try {
            storage.b.edit().clear().apply();
        } finally {
            storage.a.unlock();
        }
    }
    public U6.e_2 getSession() {
        return (U6.e_2) ((U6.i_2) this.payload).u();
    }

    public Za.s_2 buildHeaders() {
        // The payload list alternates names and values, [name0, value0, name1, value1, ...]. The
        // array keeps that order.
        return new Za.s_2((String[]) ((ArrayList) this.payload).toArray(new String[0]));
    }

    public ViewModel getViewModel(Class cls) {
        // The key is the fixed prefix plus the qualified class name, so the same class always maps
        // to the same stored ViewModel. Local and anonymous classes have no qualified name and are
        // rejected below.
        String canonicalName = Reflection.getOrCreateKotlinClass(cls).getQualifiedName();
        ViewModelProvider provider = (ViewModelProvider) this.payload;
        if (canonicalName != null) {
            return provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(canonicalName), cls);
        }
        throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
    }
    /**
     * Every scope pushed onto the kind 8 stack must have been popped before this is called.
     * Otherwise the IOException reports the stack depth and the top scope.
     */
    public void assertNoOpenItems() throws IOException {
        ArrayDeque arrayDeque = (ArrayDeque) this.payload;
        if (!arrayDeque.isEmpty()) {
            throw new IOException("data item not completed, stackSize: " + arrayDeque.size() + " scope: " + getCurrentScope());
        }
    }
    @Override
    public void onCloseMenu(MenuBuilder menu, boolean closeAll) {
        j.w_2 panel;
        x_2 delegate = (x_2) this.payload;
        // A submenu is resolved to its root, because panels are stored against root menus only.
        MenuBuilder rootMenu = menu.getRootMenu();
        boolean isSubMenu = rootMenu != menu;
        MenuBuilder target = isSubMenu ? rootMenu : menu;
        j.w_2[] panels = delegate.L;
        // A null panel array is treated as empty, so no panel is found and nothing is closed.
        int count = panels != null ? panels.length : 0;
        int index = 0;
        while (true) {
            if (index >= count) {
                panel = null;
                break;
            }
            panel = panels[index];
            // Panels match by identity of their menu h against the root menu. The first match
            // wins.
            if (panel != null && panel.h == target) {
                break;
            }
            index++;
        }
        if (panel != null) {
            if (!isSubMenu) {
                // For a root menu, the caller's closeAll flag is passed through as given.
                delegate.r(panel, closeAll);
            } else {
                // For a submenu, o is called with the panel's a and the root menu, and the panel
                // is then closed with closeAll forced to true.
                delegate.o(panel.a, panel, rootMenu);
                delegate.r(panel, true);
            }
        }
    }

    public void addHeader(String name, String value) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(value, "value");
        // Name and value are run through the s6_2 checks here. addNameValue skips these checks, so
        // callers that want them must use this method.
        s6_2.a(name);
        s6_2.b(value, name);
        addNameValue(name, value);
    }

    /**
     * Appends the name and then the value, keeping each pair adjacent. Only the value is trimmed,
     * so ("Accept", "  text/html ") stores "Accept" and "text/html".
     */
    public void addNameValue(String name, String value) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(value, "value");
        ArrayList arrayList = (ArrayList) this.payload;
        arrayList.add(name);
        arrayList.add(kotlin.text.StringsKt.trim((CharSequence) value).toString());
    }

    @Override
    public long b(long value) {
        return 0L;
    }

    @Override
    public void parse(byte[] data, int offset, int length, SubtitleParser.OutputOptions options, androidx.media3.common.util.Consumer output) {
        ParsableByteArray buffer = (ParsableByteArray) this.payload;
        // The limit is set to offset + length before the position moves to offset, so exactly
        // length bytes are readable.
        buffer.reset(data, offset + length);
        buffer.setPosition(offset);
        ArrayList cues = new ArrayList();
        while (buffer.bytesLeft() > 0) {
            // Fewer than 8 remaining bytes cannot hold a box header, and checkArgument throws
            // IllegalArgumentException.
            androidx.media3.common.util.Assertions.checkArgument(buffer.bytesLeft() >= 8, "Incomplete Mp4Webvtt Top Level box header found.");
            int boxSize = buffer.readInt();
            // 'vttc' cue box
            if (buffer.readInt() == 1987343459) {
                // Counts the child bytes left inside this box. A 40-byte box holds 32 bytes of
                // children.
                int remaining = boxSize - 8;
                CharSequence cueText = null;
                Cue.Builder cueBuilder = null;
                while (remaining > 0) {
                    androidx.media3.common.util.Assertions.checkArgument(remaining >= 8, "Incomplete vtt cue box header found.");
                    int childSize = buffer.readInt();
                    int childType = buffer.readInt();
                    int afterHeader = remaining - 8;
                    // The body is decoded as UTF-8 before it is skipped, whatever its type. For a
                    // 20-byte child, a 12-byte body is read and remaining drops by 20. Children of
                    // other types are decoded and then discarded.
                    String text = new String(buffer.getData(), buffer.getPosition(), childSize - 8, StandardCharsets.UTF_8);
                    buffer.skipBytes(childSize - 8);
                    remaining = afterHeader - (childSize - 8);
                    // 'sttg' settings box
                    if (childType == 1937011815) {
                        p2.g_2 settings = new p2.g_2();
                        // The settings text fills a p2.g_2, whose a() supplies the cue builder. A
                        // later settings box replaces an earlier one.
                        p2.h_2.e(text, settings);
                        cueBuilder = settings.a();
                    // 'payl' payload box
                    } else if (childType == 1885436268) {
                        cueText = p2.h_2.f(null, text.trim(), Collections.EMPTY_LIST);
                    }
                }
                // A cue box with no payload still yields a cue, with empty text.
                if (cueText == null) {
                    cueText = "";
                }
                if (cueBuilder != null) {
                    cueBuilder.setText(cueText);
                    // The bitmap is cleared so the built cue carries text only.
                    cueBuilder.setBitmap(null);
                    cues.add(cueBuilder.build());
                } else {
                    cues.add(androidx.media3.extractor.text.webvtt.WebvttCueParser.newCueForText(cueText));
                }
            } else {
                // Other top-level boxes are skipped whole, using their declared size.
                buffer.skipBytes(boxSize - 8);
            }
        }
        // The cues carry no start time or duration of their own.
        output.accept(new CuesWithTiming(cues, androidx.media3.common.C.TIME_UNSET, androidx.media3.common.C.TIME_UNSET));
    }

    @Override
    public void d(Object result) {
        switch (kind) {
            case 17: {
                A_2 inputBuffer = (A_2) result;
                e0.z_2 encoder = (e0.z_2) this.payload;
                // getClass() on a null q throws NullPointerException before the buffer is touched.
                encoder.q.getClass();
                long presentationTime = Z7.b_2.p();
                // Once f is set, the buffer is treated as submitted or canceled. It is checked
                // before each change so that neither the time nor the flag is written to a
                // finished buffer.
                if (inputBuffer.f.get()) {
                    throw new IllegalStateException("The buffer is submitted or canceled.");
                }
                Preconditions.checkArgument(presentationTime >= 0L);
                inputBuffer.g = presentationTime;
                if (inputBuffer.f.get()) {
                    throw new IllegalStateException("The buffer is submitted or canceled.");
                }
                inputBuffer.h = true;
                inputBuffer.b();
                J.l_2.a(J.l_2.f(inputBuffer.d), new Y7.c_2(20, this), encoder.h);
                return;
            }
            default:
                // Other kinds ignore the result.
                return;
        }
    }

    /**
     * Returns the second argument unchanged and ignores the first.
     */
    @Override
    public long e(long first, long second) {
        return second;
    }

    @Override
    public long f(long first, long second) {
        return 0L;
    }
    @Override
    public boolean onOpenSubMenu(MenuBuilder menu) {
        Window.Callback callback;
        x_2 delegate = (x_2) this.payload;
        // The window callback is notified only for a root menu, only when F is set and Q is not,
        // and only if a callback exists. The method returns true in every case.
        if (menu == menu.getRootMenu() && delegate.F && (callback = delegate.l.getCallback()) != null && !delegate.Q) {
            callback.onMenuOpened(androidx.appcompat.app.AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR, menu);
        }
        return true;
    }

    @Override
    public Object get() {
        // Kind 15 resolves audio settings from the X.a_2 spec. Every other kind returns the
        // package name of the Context supplied by the payload Provider.
        switch (kind) {
            case 15:
                int audioSource = r7_2.a((X.a_2) this.payload);
                X.a_2 audioSpec = (X.a_2) this.payload;
                int audioFormat = r7_2.b(audioSpec);
                int channelCount = audioSpec.e;
                // A channel count of -1 means none was specified, and it falls back to 1.
                if (channelCount == -1) {
                    V2.f_2.a("DefAudioResolver", "Using fallback AUDIO channel count: 1");
                    channelCount = 1;
                } else {
                    V2.f_2.a("DefAudioResolver", "Using supplied AUDIO channel count: " + channelCount);
                }
                Range range = audioSpec.d;
                int sampleRate = 44100;
                // A range equal to X.a_2.g keeps the 44100 Hz default. Any other range is resolved
                // by r7_2.d from the range, channel count, format and upper bound.
                if (X.a_2.g.equals(range)) {
                    V2.f_2.a("DefAudioResolver", "Using fallback AUDIO sample rate: 44100Hz");
                } else {
                    sampleRate = r7_2.d(range, channelCount, audioFormat, (Integer) range.getUpper());
                    V2.f_2.a("DefAudioResolver", "Using AUDIO sample rate resolved from AudioSpec: " + sampleRate + "Hz");
                }
                V2.n_2 builder = new V2.n_2();
                // All four fields start at -1 and each is then overwritten with its resolved value
                // before c() builds the result.
                Integer num = -1;
                builder.a = num;
                builder.b = num;
                builder.c = num;
                builder.d = num;
                builder.a = audioSource;
                builder.d = audioFormat;
                builder.c = channelCount;
                builder.b = sampleRate;
                return builder.c();
            default:
                String packageName = ((Context) ((Provider) this.payload).get()).getPackageName();
                // A null package name throws NullPointerException with this message rather than
                // being returned.
                Objects.requireNonNull(packageName, "Cannot return null from a non-@Nullable @Provides method");
                return packageName;
        }
    }

    @Override
    public long h(long first, long second) {
        // The constant equals Long.MIN_VALUE + 1. Both arguments are ignored.
        return -9223372036854775807L;
    }

    @Override
    public r1.j_2 i(long value) {
        // The argument is ignored, and the same payload object is returned every time.
        return (r1.j_2) this.payload;
    }
    @Override
    public int getCueReplacementBehavior() {
        return 2;
    }
    /**
     * Peeks without popping. An empty stack reports 0, so a real scope of 0 cannot be told apart
     * from no scope at all.
     */
    public long getCurrentScope() {
        ArrayDeque arrayDeque = (ArrayDeque) this.payload;
        if (arrayDeque.isEmpty()) {
            return 0L;
        }
        return (Long) arrayDeque.peek();
    }

    /**
     * Returns quietly when the top scope equals expected, or when it is anything other than -1 or
     * -2. It throws IOException only for those two values. With expected 5, a top of 7 returns,
     * while a top of -1 throws.
     */
    public void expectScope(long expected) throws IOException {
        long currentScope = getCurrentScope();
        if (currentScope == expected) {
            return;
        }
        if (currentScope != -1 && currentScope != -2) {
            return;
        }
        throw new IOException(d6.e_2.e(expected, "expected non-string scope or scope ", " but found ").append(currentScope).toString());
    }

    public void addHeaderLine(String line) {
        // The search starts at index 1, so a leading colon is never taken as the separator. "Host:
        // x" gives name "Host" and value "x", and ":path: /a" gives name ":path" and value "/a".
        int colonIndex = kotlin.text.StringsKt.indexOf(line, ':', 1, false);
        if (colonIndex != -1) {
            String substring = line.substring(0, colonIndex);
            Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String\u2026ing(startIndex, endIndex)");
            String substring2 = line.substring(colonIndex + 1);
            Intrinsics.checkNotNullExpressionValue(substring2, "this as java.lang.String).substring(startIndex)");
            addNameValue(substring, substring2);
        } else {
            // Only reached when there is no colon after the first character. ":abc" gives name ""
            // and value "abc", and a line with no colon becomes a value with an empty name. An
            // empty line throws StringIndexOutOfBoundsException at charAt.
            if (line.charAt(0) == ':') {
                String substring3 = line.substring(1);
                Intrinsics.checkNotNullExpressionValue(substring3, "this as java.lang.String).substring(startIndex)");
                addNameValue("", substring3);
                return;
            }
            addNameValue("", line);
        }
    }

    @Override
    public void accept(Object client, Object taskSource) {
        try {
            switch (kind) {
                case 2: {
                    com.google.android.gms.common.internal.a_2 apiClient = (D6.h_2) client;
                    com.google.android.gms.tasks.TaskCompletionSource completionSource = (com.google.android.gms.tasks.TaskCompletionSource) taskSource;
                    D6.f_2 callback = new D6.f_2(1, completionSource);
                    O6.a_2 service = (D6.e_2) apiClient.u();
                    D6.a_2 request = (D6.a_2) this.payload;
                    Parcel parcel = service.i();
                    Q6.a_2.d(parcel, callback);
                    Q6.a_2.c(parcel, request);
                    // A null binder follows the request in the kind 2 layout.
                    parcel.writeStrongBinder(null);
                    service.j(parcel, 2);
                    return;
                }
                case 7: {
                    com.google.android.gms.common.internal.a_2 apiClient = (O6.e_2) client;
                    com.google.android.gms.tasks.TaskCompletionSource completionSource = (com.google.android.gms.tasks.TaskCompletionSource) taskSource;
                    O6.b_2 callback = new O6.b_2(2, completionSource);
                    O6.a_2 service = (n_2) apiClient.u();
                    p6.g_2 request = (p6.g_2) this.payload;
                    Parcel parcel = service.k();
                    int marker = O6.i_2.a;
                    parcel.writeStrongBinder(callback);
                    O6.i_2.c(parcel, request);
                    service.l(parcel, 3);
                    return;
                }
                default: {
                    s6.a_2 request = (s6.a_2) this.payload;
                    t6.f_2 apiClient = (t6.f_2) client;
                    t6.d_2 callback = new t6.d_2((com.google.android.gms.tasks.TaskCompletionSource) taskSource);
                    t6.a_2 service = (t6.a_2) ((t6.c_2) apiClient.u());
                    Parcel data = Parcel.obtain();
                    // The interface token must come first so the receiving side accepts the
                    // transaction.
                    data.writeInterfaceToken("com.google.android.gms.auth.blockstore.restorecredential.internal.IRestoreCredentialService");
                    int marker = P6.b_2.a;
                    // The 1 written before the request is the non-null marker that precedes a
                    // Parcelable in AIDL-style parcels.
                    data.writeInt(1);
                    request.writeToParcel(data, 0);
                    // The callback binder comes after the request. This order must match how the
                    // service reads the parcel.
                    data.writeStrongBinder(callback);
                    Parcel reply = Parcel.obtain();
                    try {
                        service.a.transact(4, data, reply, 0);
                        // readException rethrows any exception sent back by the service. Both
                        // parcels are recycled in finally, whether the call succeeds or fails.
                        reply.readException();
                        return;
                    } finally {
                        data.recycle();
                        reply.recycle();
                    }
                }
            }
        } catch (Throwable thrown) {
            // transact can throw the checked RemoteException, which accept does not declare. The
            // throwable is rethrown unchanged instead of being wrapped.
            throw sneakyThrow(thrown);
        }
    }
    @Override
    public boolean u() {
        return true;
    }

    @Override
    public long x() {
        return 0L;
    }

    @Override
    public long o(long first, long second) {
        return 0L;
    }

    @Override
    public void onCancel() {
        ((Y_2) this.payload).a();
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        CancellableContinuation continuation = (CancellableContinuation) this.payload;
        Intrinsics.checkNotNullParameter(billingResult, "result");
        Intrinsics.checkNotNullParameter(purchaseToken, "<unused var>");
        if (billingResult.getResponseCode() == 0) {
            // isActive is checked first so that a continuation already cancelled or completed is
            // not resumed.
            if (continuation.isActive()) {
                continuation.resumeWith(Boolean.TRUE);
            }
        } else {
            i0.f("Failed to consume purchase: " + billingResult.getDebugMessage(), "OpenIapModule");
            if (continuation.isActive()) {
                continuation.resumeWith(Boolean.FALSE);
            }
        }
    }
    @Override
    public void y(Throwable th) {
        // Failure callback, dispatched by kind. Kind 11 logs and calls l() on its payload, and
        // kind 17 reports to the encoder with code 0. Every other kind logs, closes the r0_2
        // session, and then calls its a().
        switch (this.kind) {
            case 11:
                V2.f_2.h("VideoEncoderSession", "VideoEncoder configuration failed.", th);
                ((O.h_2) this.payload).l();
                return;
            case 17:
                ((e0.z_2) this.payload).b(0, "Unable to acquire InputBuffer.", th);
                return;
            default:
                V2.f_2.c("ProcessingCaptureSession", "open session failed ", th);
                r0_2 session = (r0_2) this.payload;
                session.close();
                session.a();
                return;
        }
    }
    @Override
    public long z(long value) {
        return 1L;
    }

    @Override
    public P_2 zza() {
        q0_2 event = new q0_2(5);
        // The event type is TYPE_THICK when e8.a_2.c() is true and TYPE_THIN otherwise. The
        // payload options are wrapped in K7.c_2 and then in W5_2 before being set on the event.
        I5_2 type = e8.a_2.c() ? I5_2.TYPE_THICK : I5_2.TYPE_THIN;
        J5_2 options = (J5_2) this.payload;
        event.d = type;
        K7.c_2 wrapper = new K7.c_2(14, false);
        wrapper.b = options;
        event.f = new W5_2(wrapper);
        return new P_2(event, 0);
    }

    /**
     * Covers every role whose payload is created by the caller.
     */
    public TypedDelegate(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * payload stays null, so any method that uses it fails with NullPointerException.
     */
    public TypedDelegate(int kind, boolean unused) {
        this.kind = kind;
    }

    /**
     * Only value is kept, as payload. owner is not stored.
     */
    public TypedDelegate(w6.h_2 owner, z6.a_2 value, int kind) {
        this.kind = kind;
        this.payload = value;
    }

    /**
     * Builds the kind 0 storage role used by getInstance. It looks up the default account id and
     * reads the options JSON stored under a key derived from that id. That JSON is parsed with
     * GoogleSignInOptions.zab, the result is not kept, and malformed JSON is ignored.
     */
    public TypedDelegate(Context context) {
        this.kind = 0;
        b_2 storage = b_2.a(context);
        this.payload = storage;
        storage.b();
        String accountId = storage.d("defaultGoogleSignInAccount");
        if (!TextUtils.isEmpty(accountId)) {
            String optionsJson = storage.d(b_2.f("googleSignInOptions", accountId));
            if (optionsJson != null) {
                try {
                    GoogleSignInOptions.zab(optionsJson);
                } catch (JSONException ignored) {
                }
            }
        }
    }

    public TypedDelegate(X7.a_2 source) {
        this.kind = 5;
        // The source argument is not used. payload is always a new G3.e_2(1).
        this.payload = new G3.e_2(1);
    }

    public TypedDelegate(ViewModelStore store, ViewModelProvider.Factory factory) {
        this.kind = 14;
        Intrinsics.checkNotNullParameter(store, "store");
        // The provider is created with empty default creation extras, so getViewModel passes no
        // extras to the factory.
        CreationExtras.Empty defaultExtras = CreationExtras.Empty.INSTANCE;
        Intrinsics.checkNotNullParameter(defaultExtras, "defaultCreationExtras");
        this.payload = new ViewModelProvider(store, factory, defaultExtras);
    }

    public TypedDelegate(int kind) {
        this.kind = kind;
        // Each kind gets the container its methods expect. Kind 6 is the map for copyBoxedArrays
        // and 8 is the scope stack. Kind 12 is the header list, sized for 10 pairs before growing,
        // and 24 is the subtitle buffer. Any other kind gets a CopyOnWriteArrayList.
        switch (kind) {
            case 6:
                this.payload = new HashMap();
                return;
            case 8:
                this.payload = new ArrayDeque(16);
                return;
            case 12:
                this.payload = new ArrayList(20);
                return;
            case 24:
                this.payload = new ParsableByteArray();
                return;
            default:
                this.payload = new CopyOnWriteArrayList();
                return;
        }
    }

    public TypedDelegate(String separator) {
        this.kind = 19;
        // getClass() throws NullPointerException on a null separator, so a joiner never holds
        // null.
        separator.getClass();
        this.payload = separator;
    }

    /**
     * Copies every entry into the payload map, replacing existing keys. Nulls, boxed scalars,
     * strings and their boxed arrays are stored as the same reference. Primitive arrays become new
     * boxed arrays, so int[]{1, 2} becomes Integer[]{1, 2}. Classes are compared exactly, so types
     * such as Short or char[] throw IllegalArgumentException, and entries copied before that point
     * remain.
     */
    public void copyBoxedArrays(HashMap hashMap) {
        for (Object keyObject : hashMap.keySet()) {
            String key = (String) keyObject;
            Object value = hashMap.get(key);
            if (value == null) {
                ((HashMap) this.payload).put(key, null);
            } else {
                Class<?> cls = value.getClass();
                if (cls != Boolean.class && cls != Byte.class && cls != Integer.class && cls != Long.class && cls != Float.class && cls != Double.class && cls != String.class && cls != Boolean[].class && cls != Byte[].class && cls != Integer[].class && cls != Long[].class && cls != Float[].class && cls != Double[].class && cls != String[].class) {
                    if (cls == boolean[].class) {
                        boolean[] primitives = (boolean[]) value;
                        Boolean[] boxed = new Boolean[primitives.length];
                        for (int i = 0; i < primitives.length; i++) {
                            boxed[i] = Boolean.valueOf(primitives[i]);
                        }
                        ((HashMap) this.payload).put(key, boxed);
                    } else if (cls == byte[].class) {
                        byte[] primitives = (byte[]) value;
                        Byte[] boxed = new Byte[primitives.length];
                        for (int i = 0; i < primitives.length; i++) {
                            boxed[i] = Byte.valueOf(primitives[i]);
                        }
                        ((HashMap) this.payload).put(key, boxed);
                    } else if (cls == int[].class) {
                        int[] primitives = (int[]) value;
                        Integer[] boxed = new Integer[primitives.length];
                        for (int i = 0; i < primitives.length; i++) {
                            boxed[i] = Integer.valueOf(primitives[i]);
                        }
                        ((HashMap) this.payload).put(key, boxed);
                    } else if (cls == long[].class) {
                        long[] primitives = (long[]) value;
                        Long[] boxed = new Long[primitives.length];
                        for (int i = 0; i < primitives.length; i++) {
                            boxed[i] = Long.valueOf(primitives[i]);
                        }
                        ((HashMap) this.payload).put(key, boxed);
                    } else if (cls == float[].class) {
                        float[] primitives = (float[]) value;
                        Float[] boxed = new Float[primitives.length];
                        for (int i = 0; i < primitives.length; i++) {
                            boxed[i] = Float.valueOf(primitives[i]);
                        }
                        ((HashMap) this.payload).put(key, boxed);
                    } else if (cls == double[].class) {
                        double[] primitives = (double[]) value;
                        Double[] boxed = new Double[primitives.length];
                        for (int i = 0; i < primitives.length; i++) {
                            boxed[i] = Double.valueOf(primitives[i]);
                        }
                        ((HashMap) this.payload).put(key, boxed);
                    } else {
                        throw new IllegalArgumentException("Key " + key + "has invalid type " + cls);
                    }
                } else {
                    ((HashMap) this.payload).put(key, value);
                }
            }
        }
    }

    /**
     * An empty list gives "".
     */
    public String joinValues(List list) {
        Iterator it = list.iterator();
        StringBuilder sb = new StringBuilder();
        appendJoined(sb, it);
        return sb.toString();
    }

    /**
     * Checks only the name slots at even indices, ignoring case. Two removals at i drop a name and
     * its value. i then steps back so the pair that shifted into slot i is checked next. For
     * example, [A, 1, b, 2, a, 3] minus "a" leaves [b, 2].
     */
    public void removeHeader(String name) {
        ArrayList arrayList = (ArrayList) this.payload;
        Intrinsics.checkNotNullParameter(name, "name");
        int i = 0;
        while (i < arrayList.size()) {
            if (name.equalsIgnoreCase((String) arrayList.get(i))) {
                arrayList.remove(i);
                arrayList.remove(i);
                i -= 2;
            }
            i += 2;
        }
    }

    public String getHeaderValue(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        ArrayList arrayList = (ArrayList) this.payload;
        // Starts at the last name slot. For an empty list, index is -2 and last is 0, so the check
        // below fails and null is returned.
        int index = arrayList.size() - 2;
        int last = kotlin.internal.ProgressionUtilKt.getProgressionLastElement(index, 0, -2);
        if (last <= index) {
            // Walk the name slots from the end so the newest value wins.
            while (!name.equalsIgnoreCase((String) arrayList.get(index))) {
                if (index == last) {
                    return null;
                }
                index -= 2;
            }
            // A name always sits right before its value. For [Accept, x, accept, y], a lookup of
            // "ACCEPT" matches at index 2 and returns "y".
            return (String) arrayList.get(index + 1);
        }
        return null;
    }

    public static synchronized TypedDelegate getInstance(Context context) {
        // The application context is used, so the singleton does not keep the caller's context.
        // After the first call, the context argument has no effect.
        Context applicationContext = context.getApplicationContext();
        TypedDelegate delegate;
        synchronized (TypedDelegate.class) {
            delegate = instance;
            if (delegate == null) {
                delegate = new TypedDelegate(applicationContext);
                instance = delegate;
            }
        }
        return delegate;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

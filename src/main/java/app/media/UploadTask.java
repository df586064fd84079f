/*
 * Gathers many unrelated callbacks and helpers into one class, where each instance keeps an int
 * kind and two untyped slots, source and holder, and most methods cast those slots to the types
 * they need. The constructors decide what the slots hold, so a method only works on an instance
 * built for it. The LayoutHelper constructor feeds findViewWithin and isViewInBounds, the
 * CameraStateType constructor feeds seekToTime and flush, and the int constructor's HashMap holder
 * serves as both the lock and the map for addListener and removeListener. handleResult, onError
 * and toString switch on kind, and a kind with no case of its own falls to their default branch.
 * Shared mutable state sits in the holder objects (the listener map, the reference pool, the
 * camera wrapper map), and each is guarded by synchronized blocks on that object.
 */
package app.media;

import tasks.FlowTask;
import tasks.GateHolder;
import tasks.TaskRunnable;

import app.dispatch.CameraInfoImpl;
import app.dispatch.DispatchTask;
import app.dispatch.EncoderFormat;
import app.dispatch.EncoderProfile;
import app.dispatch.Listener;
import app.dispatch.ListenerEntry;
import app.dispatch.ShaderFactory;
import app.dispatch.Track;
import app.dispatch.TrackProvider;

import fragments.FragmentLog;
import fragments.FragmentOperation;

import androidx.arch.core.executor.ArchTaskExecutor;
import executors.OperationNames;

import video.EncryptionInfo;
import video.VideoRanges;

import util.ColorStopHelper;
import util.FutureUtils;
import util.GradientSpec;
import kotlin.collections.CollectionsKt;

import android.animation.Animator;
import android.content.Context;
import android.database.Cursor;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.View;

import androidx.camera.video.internal.compat.quirk.ExtraSupportedQualityQuirk;
import androidx.lifecycle.MutableLiveData;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.facebook.soloader.SoSource;
import com.openinstall.openinstallLibrary.OpeninstallModule;

import encoder.CodecSession;
import encoder.EncoderConfig;
import encoder.EncoderInfos;
import encoder.EncoderInstance;
import encoder.EncoderNotFoundException;
import encoder.VideoCapabilities;

import parsing.CameraStateType;
import androidx.media3.common.C;
import androidx.media3.common.util.Util;
import parsing.ParsableBytes;

import uploads.UploadSource;
import uploads.UploadStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

import com.google.common.util.concurrent.ListenableFuture;

import gradient.CameraSelector;
import gradient.DirectionalGradient;
import gradient.FixedAngleGradient;
import gradient.FocusResult;
import gradient.TrackReader;

import camera.ExecutorStateCallback;
import camera.MeteringPointBuilder;
import camera.StateMapper;

import layout.LayoutHelper;

import futures.FlowSource;
import observing.Observer;
import errors.ErrorObserver;
import references.Releasable;
import references.ReleaseAction;
import references.UnsupportedGradientException;
import results.ResultHandler;
import streams.StreamSource;
import extractor.ExtractorInput;
import extractor.SeekResult;
import extractor.SeekableSource;
import pairs.Segment;
import pool.PoolEntry;
import pool.RefCounter;
import pool.ReferencePool;
import checks.Checks;
import processing.CloseGate;
import processing.ConversationFactory;
import processing.Frame;
import processing.OutputHandle;
import actions.CloseAction;
import jobs.ReleaseTask;
import location.LocationConfig;
import location.LocationSession;
import text.StringBuilders;
import com.facebook.soloader.recovery.BaseApkPathHistory;
import bits.StartCodes;
import mpeg.PesTimestamps;
import bounds.BoundsChecker;
import cameracompat.AvailabilityWrapper;
import cameracompat.CameraAccessFailure;
import cameracompat.CameraFactory;
import cameracompat.CameraRegistry;
import kotlin.coroutines.Continuation;
import billing.PurchaseMapper;
import androidx.room.RoomSQLiteQuery;
import strings.Concat;
import install.InstallCallback;
import camerautil.Preconditions;
import quirks.QuirkSet;
import bitrate.BitrateMath;
import codec.CodecProbe;
import sizes.Sizes;
import setup.CameraSetupException;

/**
 * Which interface method makes sense depends on the constructor used; calling one on an instance
 * whose slots hold other types fails with a ClassCastException at the cast.
 */
public class UploadTask implements ShaderFactory, FlowSource, Observer, ErrorObserver, Releasable, ResultHandler, StreamSource, TrackProvider, PurchasesResponseListener, SeekableSource, TrackReader {
    /**
     * Read only by handleResult, onError and toString to choose a branch; the other methods ignore
     * it.
     */
    public final int kind;
    /**
     * Not final, because clearReferences nulls it and constructors fill it lazily or
     * conditionally.
     */
    public Object source;
    /**
     * Not final, because getUnmodifiableMap fills it on first use and the quirk constructor may
     * leave it null.
     */
    public Object holder;

    /**
     * Arguments arrive as kind, holder, source, unlike the (source, kind, holder) constructor, so
     * swapping the two constructors silently swaps the slots; flag is not stored.
     */
    public UploadTask(int kind, Object holder, Object source, boolean flag) {
        this.kind = kind;
        this.holder = holder;
        this.source = source;
    }

    @Override
    public Shader buildGradient(float width, float height) {
        // Only the two gradient spec types below are accepted; any other spec, including null,
        // reaches the final else and throws UnsupportedGradientException.
        GradientSpec gradientSpec = (GradientSpec) this.source;
        double ang;
        if (gradientSpec instanceof FixedAngleGradient) {
            ang = ((FixedAngleGradient) gradientSpec).angle;
        } else if (gradientSpec instanceof DirectionalGradient) {
            CameraSelector direction = ((DirectionalGradient) gradientSpec).direction;
            double w = width;
            double h = height;
            // Ordinals 0 to 3 are the only directions handled; anything else throws rather than
            // picking a default angle.
            int ordinal = direction.ordinal();
            if (ordinal != 0) {
                if (ordinal != 1) {
                    if (ordinal != 2) {
                        if (ordinal != 3) {
                            throw new UnsupportedGradientException();
                        }
                        ang = 180 + Math.toDegrees(Math.atan(h / w));
                    } else {
                        ang = 270 + Math.toDegrees(Math.atan(w / h));
                    }
                } else {
                    ang = 90 + Math.toDegrees(Math.atan(w / h));
                }
            } else {
                // For a 200 by 100 area, atan(200/100) is about 63.4 degrees, so ordinal 0 gives
                // about 26.6 and ordinal 1 gives about 153.4; ordinals 2 and 3 add their
                // arctangent to 270 and 180 the same way.
                ang = 90 - Math.toDegrees(Math.atan(w / h));
            }
        } else {
            throw new UnsupportedGradientException();
        }
        // Java's % keeps the sign of the dividend, so -30 stays -30 and the next line lifts it to
        // 330, while 450 becomes 90; adj always ends in [0, 360).
        double adj = ang % 360;
        if (adj < 0) adj += 360;

        Segment segment;
        // Exact axis angles get fixed segments (0 runs bottom to top, 90 left to right, 180 top to
        // bottom, 270 right to left) because the general branch would divide by zero: at 90
        // degrees tan(0) is 0 and -1/cot becomes infinite.
        if (adj == 0.0) {
            segment = new Segment(new float[]{0.0f, height}, new float[]{0.0f, 0.0f});
        } else if (adj == 90.0) {
            segment = new Segment(new float[]{0.0f, 0.0f}, new float[]{width, 0.0f});
        } else if (adj == 180.0) {
            segment = new Segment(new float[]{0.0f, 0.0f}, new float[]{0.0f, height});
        } else if (adj == 270.0) {
            segment = new Segment(new float[]{width, 0.0f}, new float[]{0.0f, 0.0f});
        } else {
            // cot is the slope of the gradient direction in a y-up frame centred on the area; perp
            // is the slope of the line through a corner at right angles to it, and their
            // intersection gives the end point.
            float cot = (float) Math.tan(Math.toRadians(90 - adj));
            float perp = (-1) / cot;
            float halfH = height / 2;
            float halfW = width / 2;
            float[] corner;
            // The corner is picked by quadrant so that the gradient line spans the whole
            // rectangle, reaching the far corners rather than stopping at the edges.
            if (adj < 90.0) corner = new float[]{halfW, halfH};
            else if (adj < 180.0) corner = new float[]{halfW, -halfH};
            else if (adj < 270.0) corner = new float[]{-halfW, -halfH};
            else corner = new float[]{-halfW, halfH};

            float px = corner[0], py = corner[1];
            // Worked case adj 45 on 100 by 100: cot 1, perp -1, corner (50, 50), kk 100, xsol 50,
            // ysol 50, so a is (100, 0) and b is (0, 100), running bottom-left to top-right.
            float kk = py - perp * px;
            float xsol = kk / (cot - perp);
            float ysol = perp * xsol + kk;
            // The centred y-up solution is mapped back to screen coordinates by adding the half
            // sizes and flipping y; b mirrors a through the centre.
            float[] a = {halfW + xsol, halfH - ysol};
            float[] b = {halfW - xsol, halfH + ysol};

            // b is passed first, so it becomes the start and a the end of the shader line.
            segment = new Segment(b, a);
        }

        float[] start = segment.start;
        float[] end = segment.end;
        float dx = end[0] - start[0], dy = end[1] - start[1];
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        // Stops are spread over the segment's pixel length, so stops without explicit positions
        // depend on the area's size and angle.
        ArrayList<FocusResult> stops = ColorStopHelper.spreadStops((ArrayList<FocusResult>) this.holder, len);
        int psize = stops.size();
        int[] colors = new int[psize];
        float[] pos = new float[psize];
        int i = 0;
        for (FocusResult cs : stops) {
            int idx = i++;
            // i is post-incremented, so a negative idx only appears after int overflow, which
            // throws the Kotlin index overflow error.
            if (idx < 0) CollectionsKt.throwIndexOverflow();
            Integer c = cs.color;
            Float p = cs.position;
            // A stop with a null color or position is skipped, but its index is still consumed, so
            // that slot keeps 0 for both color and position.
            if (c == null || p == null) continue;
            colors[idx] = c;
            pos[idx] = p;
        }
        // CLAMP repeats the edge colors beyond the start and end points instead of tiling.
        return new LinearGradient(start[0], start[1], end[0], end[1], colors, pos, Shader.TileMode.CLAMP);
    }

    @Override
    public void removeListener(Listener listener) {
        // This is the same lock addListener takes. The entry is marked inactive and handed to the
        // main thread while the lock is still held, so queued tasks follow the order of the map
        // changes.
        synchronized ((HashMap) this.holder) {
            ListenerEntry entry = (ListenerEntry) ((HashMap) this.holder).remove(listener);
            if (entry != null) {
                entry.active.set(false);
                ArchTaskExecutor.getMainThreadExecutor().execute(new TaskRunnable(this, 18, entry));
            }
        }
    }


    @Override
    public void releaseReference(Object refHandle) {
        // holder is the pool and source is the entry this handle belongs to; both must have been
        // set by the constructor that builds these release handles.
        ReferencePool pool = (ReferencePool) this.holder;
        PoolEntry entry = (PoolEntry) this.source;
        ReleaseAction action;
        // The nested synchronized blocks reacquire the same monitor, which Java allows, so the
        // whole update stays atomic.
        synchronized (pool) {
            synchronized (pool) {
                // Releasing more times than the entry was acquired fails this check before the
                // count can go negative.
                Checks.check(entry.refCount > 0);
                entry.refCount--;
            }
            synchronized (pool) {
                // Eviction happens only on the transition to zero references and only for entries
                // not already marked released.
                if (!entry.released && entry.refCount == 0) {
                    pool.cache.evict(entry.key, entry);
                }
            }
            // The release action is computed under the lock but run after it is dropped, so action
            // code cannot deadlock against other pool users; the pending queues are then processed
            // outside the lock as well.
            action = pool.releaseEntry(entry);
        }
        ReleaseAction.execute(action);
        pool.flushPending();
        pool.drainPending();
    }

    @Override
    public void handleResult(Object input) {
        // Each kind expects its own input type: 4 takes a Frame, 7 an encoder, and every other
        // kind a Location.
        switch (this.kind) {
            case 4: {
                Frame frame = (Frame) input;
                Objects.requireNonNull(frame);
                CloseGate gate = (CloseGate) ((GateHolder) this.holder).gate;
                // When the gate is already closed the frame is closed immediately; otherwise the
                // release task and a close action are handed to the gate so the frame is closed on
                // either path.
                if (gate.closed.get()) {
                    frame.close();
                } else {
                    ReleaseTask releaseTask = new ReleaseTask(gate, 9, frame);
                    Objects.requireNonNull(frame);
                    gate.whenOpen(releaseTask, new CloseAction(21, frame));
                }
                break;
            }
            case 7: {
                EncoderInstance encoder = (EncoderInstance) input;
                EncryptionInfo encState = (EncryptionInfo) this.holder;
                Logger2.debug("Recorder", "VideoEncoder can be released: " + encoder);
                // The log runs first, so a null encoder is still logged before the branch stops
                // without touching the state.
                if (encoder == null) break;
                Future pendingFuture = encState.pendingFuture;
                // The session is released here only if the pending future was actually cancelled
                // and its session is this encoder; if the future already finished or was never
                // set, the session is left alone.
                if (pendingFuture != null && pendingFuture.cancel(false)) {
                    CodecSession session = encState.session;
                    if (session != null && session == encoder) {
                        EncryptionInfo.releaseSession(session);
                    }
                }
                // After any release, the output handle from source is installed, the surface is
                // cleared and the current state is reapplied so the recorder reacts to the change.
                encState.outputHandle = (OutputHandle) this.source;
                encState.resetSurface(null);
                encState.applyState(encState.currentState());
                break;
            }
            default: {
                Location loc = (Location) input;
                LocationSession session = (LocationSession) this.holder;
                // Age is converted from nanoseconds to milliseconds; a fix taken 3,000,000,000 ns
                // ago is 3000 ms old and is returned as cached when maxAgeMillis is 5000, while a
                // null or older fix triggers a fresh request.
                if (loc != null && (SystemClock.elapsedRealtimeNanos() - loc.getElapsedRealtimeNanos()) / 1000000L < ((LocationConfig) this.source).maxAgeMillis) {
                    Log.i("RNFusedLocation", "returning cached location.");
                    session.listener.onLocationChange(session, loc);
                } else {
                    session.requestLocation();
                }
                break;
            }
        }
    }

    @Override
    public boolean recoverFromLinkError(UnsatisfiedLinkError linkErr, SoSource[] sources) {
        // The base APK path from the application info is checked on disk; a missing file is
        // reported to the path history and turned into a NoBaseApkException carrying the original
        // link error.
        String sourceDir = ((Context) this.source).getApplicationInfo().sourceDir;
        if (!new File(sourceDir).exists()) {
            StringBuilder sb = StringBuilders.concat("Base apk does not exist: ", sourceDir, ". ");
            ((BaseApkPathHistory) this.holder).report(sb);
            throw new com.facebook.soloader.NoBaseApkException(sb.toString(), linkErr);
        }
        Log.w("soloader.recovery.CheckBaseApkExists", "Base apk exists: " + sourceDir);
        // Returning false tells the loader that this step did not recover the link error.
        return false;
    }

    public void addParameter(Object value, String name) {
        ArrayList<String> collected = (ArrayList<String>) this.source;
        // String concatenation turns a null value into the text "null" instead of throwing.
        String body = "" + value;
        // The builder is sized exactly for name, "=" and value, so addParameter(5, "x") adds
        // "x=5"; toString for kind 24 later joins these entries.
        String part = StateMapper.join(new StringBuilder(name.length() + 1 + body.length()), name, "=", body);
        collected.add(part);
    }

    @Override
    public boolean hasTrack(int trackId) {
        // Goes through findTrack, so a locally overridden track counts even when the underlying
        // provider lacks it.
        return findTrack(trackId) != null;
    }

    @Override
    public SeekResult seekToTime(ExtractorInput input, long target) {
        // Scans one window of the stream for timestamped packs and returns either an exact target
        // position, a narrower range or NOT_FOUND; the input is only peeked, so its read position
        // does not move.
        long startPos = input.getPosition();
        // The window holds at most 20000 bytes and is shorter near the end of the input.
        int len = (int) Math.min(20000L, input.getLength() - startPos);
        ParsableBytes buf = (ParsableBytes) this.holder;
        buf.ensureCapacity(len);
        input.peekFully(0, len, buf.data);
        int lastEnd = -1;
        int bestOffset = -1;
        long bestTs = C.TIME_UNSET;
        // Four bytes are needed to read a start code; the scan moves forward one byte at a time
        // until it hits the code 442.
        while (buf.bytesLeft() >= 4) {
            int code = StartCodes.readStartCode(buf.position, buf.data);
            if (code != 442) {
                buf.skipBytes(1);
                continue;
            }
            buf.skipBytes(4);
            // The clock value read after the start code is mapped through the timestamp adjuster
            // so it can be compared with target.
            long pesTs = PesTimestamps.readScr(buf);
            if (pesTs != C.TIME_UNSET) {
                long fixed = ((CameraStateType) this.source).adjustTimestamp(pesTs);
                // When the first timestamp past the target has no earlier one, the result carries
                // that timestamp and the window start so the caller can search earlier; otherwise
                // it points at the offset recorded for the previous timestamp.
                if (fixed > target) {
                    return bestTs == C.TIME_UNSET
                            ? new SeekResult(-1, fixed, startPos)
                            : new SeekResult(0, C.TIME_UNSET, startPos + bestOffset);
                }
                // A timestamp at or before target but within 100000 of it is close enough, and the
                // current buffer position is returned directly.
                if (fixed + 100000L > target) {
                    return new SeekResult(0, C.TIME_UNSET, startPos + buf.position);
                }
                // Example: with target 1000000 and timestamps 200000, 500000 and 1200000, the
                // first two are recorded here and the third returns the offset stored for 500000.
                bestOffset = buf.position;
                bestTs = fixed;
            }
            int savedLimit = buf.limit;
            // Skips the rest of the pack header, an optional system header (443) and the packets that follow
            pack:
            {
                if (buf.bytesLeft() < 10) {
                    // Each short-read branch jumps to the limit saved before this pack, the end
                    // of the window.
                    buf.setPosition(savedLimit);
                } else {
                    buf.skipBytes(9);
                    // Only the low three bits give the stuffing length, so it is between 0 and 7
                    // bytes.
                    int stuffLen = buf.readUnsignedByte() & 7;
                    if (buf.bytesLeft() < stuffLen) {
                        buf.setPosition(savedLimit);
                    } else {
                        buf.skipBytes(stuffLen);
                        if (buf.bytesLeft() >= 4) {
                            int nextCode = StartCodes.readStartCode(buf.position, buf.data);
                            if (nextCode == 443) {
                                buf.skipBytes(4);
                                int sysHdrLen = buf.readUnsignedShort();
                                if (buf.bytesLeft() < sysHdrLen) {
                                    buf.setPosition(savedLimit);
                                    break pack;
                                }
                                buf.skipBytes(sysHdrLen);
                            }
                            // Packets are skipped by their two-byte length until a code 442 or 441
                            // appears, or four bytes that do not begin with the 00 00 01 prefix,
                            // which ends this pack.
                            while (buf.bytesLeft() >= 4) {
                                int chunk = StartCodes.readStartCode(buf.position, buf.data);
                                if (chunk == 442 || chunk == 441 || (chunk >>> 8) != 1) break;
                                buf.skipBytes(4);
                                if (buf.bytesLeft() < 2) {
                                    buf.setPosition(savedLimit);
                                    break;
                                }
                                int pesLen = buf.readUnsignedShort();
                                // The jump is clamped to the buffer limit so a length that runs
                                // past the window cannot move the position beyond the peeked data.
                                buf.setPosition(Math.min(buf.limit, buf.position + pesLen));
                            }
                        } else {
                            buf.setPosition(savedLimit);
                        }
                    }
                }
            }
            // lastEnd marks the end of the last fully scanned pack and is used only by the final
            // result.
            lastEnd = buf.position;
        }
        // If every timestamp in the window was before target minus the tolerance, the result
        // carries the latest one and the end of the scanned data so the caller can search later in
        // the stream.
        return bestTs == C.TIME_UNSET
                ? SeekResult.NOT_FOUND
                : new SeekResult(-2, bestTs, startPos + lastEnd);
    }

    @Override
    public ListenableFuture asFlow() {
        // The FlowTask is run through the future helper, so its result or failure arrives as a
        // ListenableFuture.
        return FutureUtils.callAsFuture(new FlowTask(7, this));
    }

    @Override
    public void flush() {
        ParsableBytes buf = (ParsableBytes) this.holder;
        byte[] zeros = Util.EMPTY_BYTE_ARRAY;
        // getClass() throws a NullPointerException when the buffer has been cleared, before any
        // write happens.
        buf.getClass();
        buf.writeBytes(zeros.length, zeros);
    }

    public void clearReferences() {
        // After this, every method that dereferences source or holder fails with a
        // NullPointerException.
        this.source = null;
        this.holder = null;
    }

    @Override
    public void addListener(Executor executor, Listener listener) {
        synchronized ((HashMap) this.holder) {
            // Re-adding a listener replaces its entry and marks the old one inactive. Both entries
            // go to a single dispatch task, queued on the main thread while the lock is held so it
            // stays in order with removals.
            ListenerEntry oldEntry = (ListenerEntry) ((HashMap) this.holder).get(listener);
            if (oldEntry != null) oldEntry.active.set(false);
            ListenerEntry entry = new ListenerEntry(executor, listener);
            ((HashMap) this.holder).put(listener, entry);
            ArchTaskExecutor.getMainThreadExecutor().execute(new DispatchTask(0, this, oldEntry, entry));
        }
    }

    /**
     * Walks children from start toward end, end exclusive and in either direction; with start
     * equal to end nothing is checked and null is returned.
     */
    public View findViewWithin(int start, int end, int prefer, int fallback) {
        BoundsChecker checker = (BoundsChecker) this.holder;
        LayoutHelper layoutHelper = (LayoutHelper) this.source;
        int gapBegin = layoutHelper.getParentStart();
        int gapEnd = layoutHelper.getParentEnd();
        // Example: start 0, end 3 visits 0, 1, 2; start 3, end 0 visits 3, 2, 1.
        int step = end > start ? 1 : -1;
        View fallbackView = null;
        for (int i = start; i != end; i += step) {
            View child = layoutHelper.getChildAt(i);
            int cStart = layoutHelper.getChildStart(child);
            int cEnd = layoutHelper.getChildEnd(child);
            // The checker is shared and mutable, so all four bounds are rewritten for every child
            // before any check.
            checker.parentStart = gapBegin;
            checker.parentEnd = gapEnd;
            checker.childStart = cStart;
            checker.childEnd = cEnd;
            // A mode of 0 disables that check; the first child passing the preferred mode is
            // returned at once.
            if (prefer != 0) {
                checker.mode = prefer;
                if (checker.check()) return child;
            }
            if (fallback != 0) {
                checker.mode = fallback;
                // A later passing child overwrites the fallback, so the last child in walk order
                // that passes the fallback mode is returned when no child meets the preferred
                // mode.
                if (checker.check()) fallbackView = child;
            }
        }
        return fallbackView;
    }


    @Override
    public Track getTrack(int trackId) {
        return findTrack(trackId);
    }

    public CameraCharacteristics getCameraCharacteristics2(String cameraId) throws CameraAccessFailure {
        try {
            // The platform's checked CameraAccessException is wrapped in CameraAccessFailure so
            // callers handle a single exception type.
            return ((CameraManager) this.source).getCameraCharacteristics(cameraId);
        } catch (CameraAccessException e) {
            throw new CameraAccessFailure(e);
        }
    }

    @Override
    public void onCancel() {
        ((Animator) this.source).end();
        // Level 2 is Log.VERBOSE, so the cancel message is only built when verbose logging is
        // enabled for the fragment manager.
        if (FragmentLog.isLoggable(2)) {
            Log.v("FragmentManager", "Animator from operation " + ((FragmentOperation) this.holder) + " has been canceled.");
        }
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult result, List purchases) {
        Continuation cont = (Continuation) this.source;
        // 0 is the billing library's OK response code; on any other code the continuation resumes
        // with an empty list rather than an exception.
        if (result.getResponseCode() == 0) {
            String type = (String) this.holder;
            ArrayList list = new ArrayList<>(purchases.size());
            for (Purchase purchase : (List<Purchase>) purchases) {
                // Each purchase is mapped together with the product type stored in holder, keeping
                // the library's order.
                list.add(PurchaseMapper.toRecord(purchase, type, null));
            }
            cont.resumeWith(list);
        } else {
            cont.resumeWith(CollectionsKt.emptyList());
        }
    }

    public Set getEmptySubscriptions() throws CameraAccessFailure {
        // Always returns the shared immutable empty set, so callers cannot add to it.
        return Collections.EMPTY_SET;
    }

    /**
     * The local map in holder wins, checked by containsKey; with no map or no entry the lookup
     * goes to the provider in source.
     */
    public Track findTrack(int id) {
        HashMap tracks = (HashMap) this.holder;
        if (tracks != null && tracks.containsKey(id)) {
            return (Track) tracks.get(id);
        }
        return ((TrackProvider) this.source).getTrack(id);
    }

    /**
     * The first call snapshots the source map into an unmodifiable copy under this instance's
     * lock; later changes to source are not seen afterwards.
     */
    public synchronized Map getUnmodifiableMap() {
        if (this.holder == null) {
            this.holder = Collections.unmodifiableMap(new HashMap((HashMap) this.source));
        }
        return (Map) this.holder;
    }

    public ArrayList getTagsForWorkSpec(String workSpecId) {
        WorkDatabase database = (WorkDatabase_Impl) this.source;
        // Query and bound argument are acquired from Room's statement pool and must be released,
        // which the finally block does.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?", 1);
        // Binding null makes the comparison work_spec_id = NULL, which under SQL rules matches no
        // row, so the result is empty.
        if (workSpecId == null) statement.bindNull(1);
        else statement.bindString(1, workSpecId);
        // Room rejects this blocking query if it is called inside a suspending transaction.
        database.assertNotSuspendingTransaction();
        Cursor cursor = database.query(statement);
        try {
            ArrayList res = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                // Tags are read from column 0; DISTINCT in the query already removes duplicates,
                // and null values are kept as null.
                res.add(cursor.isNull(0) ? null : cursor.getString(0));
            }
            return res;
        } finally {
            // The cursor is closed and the statement released even when reading throws.
            cursor.close();
            statement.release();
        }
    }

    /**
     * Same bounds setup as findViewWithin, but with one fixed mode and no fallback, so it answers
     * for a single view.
     */
    public boolean isViewInBounds(View view) {
        BoundsChecker checker = (BoundsChecker) this.holder;
        LayoutHelper layoutHelper = (LayoutHelper) this.source;
        int vStart = layoutHelper.getParentStart();
        int vEnd = layoutHelper.getParentEnd();
        int bStart = layoutHelper.getChildStart(view);
        int bEnd = layoutHelper.getChildEnd(view);
        checker.parentStart = vStart;
        checker.parentEnd = vEnd;
        checker.childStart = bStart;
        checker.childEnd = bEnd;
        checker.mode = 24579;
        return checker.check();
    }


    @Override
    public String toString() {
        // Kind 19 formats as source, an opening parenthesis, then holder and the closing
        // parenthesis via Concat.finish; kind 24 formats the owner's simple class name and the
        // collected parameters.
        switch (this.kind) {
            case 19:
                StringBuilder sb = new StringBuilder();
                sb.append((String) this.source).append("(");
                return Concat.finish(sb, (String) this.holder, ")");
            case 24:
                StringBuilder sb2 = new StringBuilder(100);
                sb2.append(this.holder.getClass().getSimpleName());
                sb2.append('{');
                ArrayList list = (ArrayList) this.source;
                int count = list.size();
                // Entries are joined with ", " and no trailing separator, so an owner of class Foo
                // with parameters a=1 and b=2 prints Foo{a=1, b=2}.
                for (int i = 0; i < count; i++) {
                    sb2.append((String) list.get(i));
                    if (i < count - 1) {
                        sb2.append(", ");
                    }
                }
                sb2.append('}');
                return sb2.toString();
            default:
                return super.toString();
        }
    }

    public void sendResult(File input, InstallCallback completion) {
        // The callback receives a one-element array whose map is the same object passed to the
        // module helper, so whatever the helper writes into it is what the callback sees.
        Object[] results = new Object[1];
        WritableMap map = Arguments.createMap();
        results[0] = map;
        OpeninstallModule.f((OpeninstallModule) this.holder, map, completion);
        ((Callback) this.source).invoke(results);
    }

    public void openCamera2(String name, Executor executor, CameraDevice.StateCallback callback) throws CameraAccessFailure {
        // getClass() acts as a null check, so a null executor or callback throws before the camera
        // is touched.
        executor.getClass();
        callback.getClass();
        ExecutorStateCallback cb = new ExecutorStateCallback(executor, callback);
        // The camera opens on the registry's handler, and state events reach the caller through
        // the wrapper built around its executor.
        CameraRegistry attrs = (CameraRegistry) this.holder;
        try {
            ((CameraManager) this.source).openCamera(name, cb, attrs.handler);
        } catch (CameraAccessException e) {
            throw new CameraAccessFailure(e);
        }
    }

    public void registerAvailability(Executor handler, CameraManager.AvailabilityCallback key) {
        CameraRegistry attrs = (CameraRegistry) this.holder;
        AvailabilityWrapper wrapper;
        synchronized (attrs.wrappers) {
            // One wrapper is kept per callback, so registering the same callback twice reuses it,
            // and unregisterAvailability can find it again by the same key.
            wrapper = (AvailabilityWrapper) attrs.wrappers.get(key);
            if (wrapper == null) {
                wrapper = new AvailabilityWrapper(handler, key);
                attrs.wrappers.put(key, wrapper);
            }
        }
        ((CameraManager) this.source).registerAvailabilityCallback(wrapper, attrs.handler);
    }

    public void unregisterAvailability(CameraManager.AvailabilityCallback callback) {
        CameraRegistry attrs = (CameraRegistry) this.holder;
        AvailabilityWrapper wrapper = null;
        // A null callback skips the map, so no wrapper is found or marked.
        if (callback != null) {
            synchronized (attrs.wrappers) {
                wrapper = (AvailabilityWrapper) attrs.wrappers.remove(callback);
            }
        }
        if (wrapper != null) {
            synchronized (wrapper.lock) {
                // The wrapper is flagged under its own lock before the platform unregister call.
                wrapper.unregistered = true;
            }
        }
        ((CameraManager) this.source).unregisterAvailabilityCallback(wrapper);
    }


    @Override
    public void onError(Throwable throwable) {
        switch (this.kind) {
            case 4: {
                ConversationFactory nodeWrapper = (ConversationFactory) this.source;
                int target = nodeWrapper.state;
                // A cancellation while the node's state is 2 is logged only as debug; every other
                // failure is logged as an error with the state's name.
                if (target == 2 && (throwable instanceof CancellationException)) {
                    Logger2.debug("SurfaceProcessorNode", "Downstream VideoCapture failed to provide Surface.");
                } else {
                    Logger2.error("SurfaceProcessorNode", "Downstream node failed to provide Surface. Target: " + OperationNames.nameOf(target), throwable);
                }
                break;
            }
            default:
                // Every kind other than 4 logs the error at debug level and does nothing else.
                Logger2.debug("Recorder", "Error in ReadyToReleaseFuture: " + throwable);
                break;
        }
    }

    public UploadTask(Object source, int kind, Object holder) {
        this.kind = kind;
        this.source = source;
        this.holder = holder;
    }

    /**
     * Kind 24 starts an empty parameter list for addParameter, with owner used only for its class
     * name in toString.
     */
    public UploadTask(Object owner) {
        this.kind = 24;
        this.holder = owner;
        this.source = new ArrayList();
    }

    /**
     * Kind 0 keeps the database for getTagsForWorkSpec.
     */
    public UploadTask(WorkDatabase_Impl database) {
        this.kind = 0;
        this.source = database;
        this.holder = new QueryRunner(database, 6);
        new TransactionRunner(database, 16);
    }

    public UploadTask(Context context, CameraRegistry registry) {
        this.kind = 22;
        // The string "camera" is the platform's camera service name, so source is the
        // CameraManager used by the camera methods.
        this.source = (CameraManager) context.getSystemService("camera");
        this.holder = registry;
    }

    public UploadTask(int type) {
        this.kind = type;
        // Kind 14 holds a fresh HashMap in source, which getUnmodifiableMap can snapshot; kind 15
        // leaves both slots null; every other kind gets a LiveData and the HashMap that
        // addListener and removeListener lock on.
        switch (type) {
            case 14:
                this.source = new HashMap();
                break;
            case 15:
                break;
            default:
                this.source = new MutableLiveData();
                this.holder = new HashMap();
                break;
        }
    }

    public UploadTask(QuirkSet quirks, CameraInfoImpl cameraInfo, TrackProvider trackProvider) {
        this.kind = 12;
        this.source = trackProvider;
        // With no extra-quality quirk, holder stays null, and findTrack then always asks the
        // provider.
        List extraQuirks = quirks.getAll(ExtraSupportedQualityQuirk.class);
        if (!extraQuirks.isEmpty()) {
            // More than one such quirk fails this argument check.
            Preconditions.checkArgument(null, extraQuirks.size() == 1);
            Map badQualities;
            // Only camera "1" of the Motorola moto c gets extra profiles; other devices get none
            if ("motorola".equalsIgnoreCase(Build.BRAND) && "moto c".equalsIgnoreCase(Build.MODEL)) {
                if ("1".equals(cameraInfo.getCameraId())) {
                    // A profile is only added for quality 4 when the provider lacks it and has at
                    // least one format for quality 1 to copy from.
                    if (!trackProvider.hasTrack(4)) {
                        Track it = trackProvider.getTrack(1);
                        EncoderFormat fmt = null;
                        if (it != null && !it.getFormats().isEmpty()) {
                            fmt = (EncoderFormat) it.getFormats().get(0);
                        }
                        if (fmt != null) {
                            EncoderConfig encoderConfig = BitrateMath.toConfig(fmt);
                            VideoCapabilities capabilities = null;
                            try {
                                // If no encoder matches, the error is logged and the default
                                // bitrate range is used instead of failing.
                                capabilities = CodecProbe.probe(EncoderInfos.toFormat(encoderConfig), null);
                            } catch (EncoderNotFoundException e) {
                                Logger2.error("VideoEncoderInfoImpl", "Unable to find a VideoEncoderInfoImpl", e);
                            }
                            Range bitrateRange = capabilities != null ? capabilities.getRange() : VideoRanges.DEFAULT;
                            Size outputSize = Sizes.DEFAULT;
                            // The new bitrate is derived from the first format's bitrate, bit
                            // depth, frame rate and size together with the default output size and
                            // the bitrate range.
                            int newBitrate = BitrateMath.computeBitrate(fmt.bitrate, fmt.bitDepth, fmt.bitDepth, fmt.frameRate, fmt.frameRate, outputSize.getWidth(), fmt.width, outputSize.getHeight(), fmt.height, bitrateRange);
                            EncoderFormat newFmt = new EncoderFormat(fmt.codec, fmt.mediaType, newBitrate, fmt.frameRate, outputSize.getWidth(), outputSize.getHeight(), fmt.profile, fmt.bitDepth, fmt.chromaSubsampling, fmt.hdrFormat);
                            EncoderProfile newProfile = EncoderProfile.of(it.getIndex(), it.getLabel(), it.getTimescale(), Collections.singletonList(newFmt));
                            Map newMap = new HashMap();
                            newMap.put(4, newProfile);
                            Size inputSize = new Size(fmt.width, fmt.height);
                            // The profile also replaces quality 1 only when the default size has
                            // more pixels; a default of 720 by 480 (345600 pixels) over a 352 by
                            // 288 format (101376) would fill both keys.
                            if (outputSize.getWidth() * outputSize.getHeight() > inputSize.getWidth() * inputSize.getHeight()) {
                                newMap.put(1, newProfile);
                                badQualities = newMap;
                            } else {
                                badQualities = newMap;
                            }
                        } else {
                            badQualities = null;
                        }
                    } else {
                        badQualities = null;
                    }
                } else {
                    badQualities = null;
                }
            } else {
                // Other devices get an empty map, so holder becomes an empty HashMap and every
                // lookup still reaches the provider.
                badQualities = Collections.emptyMap();
            }
            if (badQualities != null) {
                this.holder = new HashMap(badQualities);
            }
        }
    }


    public UploadTask(Context context, Object cameraFactoryOrProvider, LinkedHashSet ids) throws CameraSetupException {
        this.kind = 21;
        // One reference counter is shared by every per-camera controller built below.
        RefCounter counter = new RefCounter();
        this.source = new HashMap();
        this.holder = counter;
        CameraFactory factory;
        // A ready factory is used as is; otherwise one is created from the context and the shared
        // executor.
        if (cameraFactoryOrProvider instanceof CameraFactory) {
            factory = (CameraFactory) cameraFactoryOrProvider;
        } else {
            factory = CameraFactory.create(context, Preconditions.getExecutor());
        }
        // One controller is created per id; the HashMap keyed by id does not keep the set's order.
        for (String id : (LinkedHashSet<String>) ids) {
            HashMap map = (HashMap) this.source;
            MeteringPointBuilder ctrl = new MeteringPointBuilder(context, id, factory, (RefCounter) this.holder);
            map.put(id, ctrl);
        }
    }

    public UploadTask(CameraStateType ts) {
        this.kind = 17;
        this.source = ts;
        // The buffer is reused across seekToTime calls and written by flush.
        this.holder = new ParsableBytes();
    }

    public UploadTask(String logTag) {
        this.kind = 20;
        this.holder = null;
        this.source = logTag;
    }

    public UploadTask(LayoutHelper layoutHelper) {
        this.kind = 23;
        this.source = layoutHelper;
        // The checker starts with mode 0, which the bounds methods overwrite before each check.
        BoundsChecker checker = new BoundsChecker();
        checker.mode = 0;
        this.holder = checker;
    }

    public UploadTask(UploadSource source, int[] byteRange) {
        this.kind = 13;
        // source holds the store built from the upload source, and holder keeps the byte range
        // array as passed, without a copy.
        this.source = UploadStore.create(source);
        this.holder = byteRange;
    }
}

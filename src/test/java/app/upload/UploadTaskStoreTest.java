/*
 * Robolectric tests for the shared UploadTaskStore singleton, which keeps its tasks in a static
 * map and persists them to disk. Each test empties that map and clears the loaded flag first, so
 * earlier tests leave nothing behind and the next read goes back to disk. Tasks are inserted
 * through upsertTask, and the tests check three things: that generation numbers shut out stale
 * writers, that a restart merges new parts with finished ones, and that interrupted tasks survive
 * a reload as partial.
 */
package app.upload;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadTaskStoreTest {
    private final UploadTaskStore store = UploadTaskStore.instance;
    private Context ctx;

    @Before
    public void setUp() {
        // Both fields are static, so without this reset one test's tasks would still be in memory
        // for the next.
        UploadTaskStore.tasks.clear();
        UploadTaskStore.loaded = false;
        ctx = RuntimeEnvironment.getApplication();
    }

    private static ArrayList<UploadPart> parts(UploadPart... p) {
        return new ArrayList<>(Arrays.asList(p));
    }

    /**
     * Fixed local id, path, mode and meta keep the calls short; getFirst() takes the task out of
     * the pair that upsertTask returns.
     */
    private UploadTask upsert(String id, ArrayList<UploadPart> parts, EncryptionInfo enc) {
        return (UploadTask) store.upsertTask(ctx, id, "L", "/f", "parts", "m", parts, new HashMap<>(), enc).getFirst();
    }

    /**
     * Flattens the parts to "number:url" strings so that both order and URLs can be compared in
     * one assertion.
     */
    private static List<String> urls(UploadTask t) {
        List<String> out = new ArrayList<>();
        for (Object p : t.parts) out.add(((UploadPart) p).partNumber + ":" + ((UploadPart) p).url);
        return out;
    }

    @Test
    public void staleGenerationIsIgnored() {
        UploadTask t = upsert("u1", parts(new UploadPart(1, "a", 0, 10, false)), null);
        RunningCheck check = new RunningCheck(new NotificationSink() {
            public void showNotification(android.app.Notification n) {
            }
        }, new AtomicReference<>(), ctx, "u1", t.generation);
        // While the task's generation is still current, the check reports false; after a fresh
        // upsert bumps the generation it reports true.
        assertFalse((Boolean) check.invoke());
        upsert("u1", parts(), null);
        assertTrue((Boolean) check.invoke());
        // Writes made with the old generation are dropped: the part is not recorded as done, and
        // updateStatus returns null and leaves the status at running.
        store.markPartDone(ctx, "u1", t.generation, 1);
        assertTrue(store.getTask(ctx, "u1").completedPartNumbers().isEmpty());
        assertNull(store.updateStatus(ctx, "u1", t.generation, "done", null));
        assertEquals("running", store.getTask(ctx, "u1").status);
    }

    @Test
    public void restartMergesPartsKeepingDoneOnes() {
        UploadTask t = upsert("u1", parts(new UploadPart(2, "a2", 5, 10, false), new UploadPart(1, "a1", 0, 5, false)), null);
        store.markPartDone(ctx, "u1", t.generation, 1);
        store.updateStatus(ctx, "u1", t.generation, "failed", "http 500");
        // The new part list arrives out of order, and part 1 is already done under the earlier
        // upsert.
        UploadTask m = upsert("u1", parts(new UploadPart(3, "b3", 10, 12, false), new UploadPart(1, "b1", 0, 5, false),
                new UploadPart(2, "b2", 5, 10, false)), null);
        // The merged parts come back sorted by number, the finished part 1 keeps its old URL a1,
        // and parts 2 and 3 take the new ones.
        assertEquals(Arrays.asList("1:a1", "2:b2", "3:b3"), urls(m));
        assertEquals(Arrays.asList(1), m.completedPartNumbers());
        assertEquals("running", m.status);
        assertNull(m.error);
        // Counted from the first upsert, the generation has moved on by two once the failure and
        // the restart are done.
        assertEquals(t.generation + 2, m.generation);
        // Only unfinished running parts count toward remaining bytes: part 2 spans 5..10 (5 bytes)
        // and part 3 spans 10..12 (2 bytes), which gives 7.
        assertEquals(7, store.runningRemainingBytes(ctx));
    }

    @Test
    public void interruptedTasksBecomePartialOnDisk() {
        upsert("u1", parts(new UploadPart(1, "a", 0, 10, false)), new EncryptionInfo(4, "AAAAAAAAAAA=", 10));
        UploadTask done = upsert("u2", parts(new UploadPart(1, "a", 0, 10, false)), null);
        store.updateStatus(ctx, "u2", done.generation, "done", null);
        // Only u1 is still running, so it is the only task interrupted; u2 is already done.
        List<?> out = store.interruptRunning(ctx, "timeout");
        assertEquals(1, out.size());
        // Dropping the in-memory map forces getTask to reload from disk, so the asserts below
        // check what was persisted.
        UploadTaskStore.tasks.clear();
        UploadTaskStore.loaded = false;
        UploadTask back = store.getTask(ctx, "u1");
        assertEquals("partial", back.status);
        assertEquals("timeout", back.error);
        // The encryption chunk size and nonce prefix survive the reload together with the partial
        // status and the timeout error.
        assertEquals(4, back.encrypt.chunkSize);
        assertEquals("AAAAAAAAAAA=", back.encrypt.noncePrefix);
        assertEquals("done", store.getTask(ctx, "u2").status);
        assertNull(store.getRunningUploadId(ctx));
    }
}

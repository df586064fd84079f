/*
 * Lets JavaScript save a string to a user-chosen document through the system create-document
 * picker, reporting the outcome as a status string rather than a rejection. saveTextFile claims a
 * single pending slot, promise plus content, under lock and starts the picker; a second call while
 * one is pending resolves "busy". handleResult takes the picker's result and hands the write to a
 * StartUploadTask on a new thread, and writeAndSettle writes and settles in one step. settle and
 * invalidate resolve only the promise currently in the slot, so each claimed promise is resolved
 * at most once.
 */
package com.cyvelor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.util.Log;

import app.upload.ActivityResultForwarder;
import app.upload.SaveTextFileCompanion;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

import tasks.StartUploadTask;

public final class SaveTextFileModule extends ReactContextBaseJavaModule {
    /**
     * Identifies this module's picker result; handleResult ignores every other request code.
     */
    private static final int REQUEST_CODE = 42401;
    private static final String STATUS_BUSY = "busy";
    private static final String STATUS_CANCELLED = "cancelled";
    private static final String STATUS_FAILED = "failed";
    private static final String STATUS_SUCCESS = "success";
    private static final String TAG = "SaveTextFile";
    private final ActivityResultForwarder activityListener;
    public static final SaveTextFileCompanion Companion = new SaveTextFileCompanion();

    /**
     * Guarded by lock; non-null means a picker launched by saveTextFile has not yet been settled.
     */
    private Promise pendingPromise;
    private String pendingContent;
    private final Object lock = new Object();

    public SaveTextFileModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.activityListener = new ActivityResultForwarder(this);
        reactContext.addActivityEventListener(this.activityListener);
    }

    /**
     * Every caller invokes this while holding lock, which keeps the promise and content cleared
     * together.
     */
    private final void clearPending() {
        this.pendingPromise = null;
        this.pendingContent = null;
    }

    public final void handleResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        Promise promise;
        String content;
        synchronized (this.lock) {
            promise = this.pendingPromise;
            if (promise == null) {
                return;
            }
            content = this.pendingContent;
            // The content is taken out of the slot, while the promise stays pending until settle
            // clears it.
            this.pendingContent = null;
        }
        // Any result code other than RESULT_OK, including the back button, counts as cancelled.
        if (resultCode != Activity.RESULT_OK) {
            settle(promise, STATUS_CANCELLED);
            return;
        }
        // A null intent, a missing data URI or content already taken all end in "failed".
        Uri uri = intent != null ? intent.getData() : null;
        if (uri != null && content != null) {
            // The write runs on a new thread, not on the thread delivering the activity result.
            new Thread(new StartUploadTask(this, promise, uri, content, 6)).start();
            return;
        }
        settle(promise, STATUS_FAILED);
    }

    public static final void writeAndSettle(SaveTextFileModule saveTextFileModule, Promise promise, Uri uri, String content) {
        saveTextFileModule.settle(promise, saveTextFileModule.writeContent(uri, content));
    }

    /**
     * If invalidate or another settle already emptied or replaced the slot, the identity check
     * fails and this call resolves nothing, so a late write result cannot resolve a promise a
     * second time.
     */
    private final void settle(Promise promise, String status) {
        boolean isPending;
        synchronized (this.lock) {
            isPending = this.pendingPromise == promise;
            if (isPending) {
                clearPending();
            }
        }
        if (isPending) {
            promise.resolve(status);
        }
    }

    /**
     * Encodes the content as UTF-8, opens the URI in "w" mode and returns "success" after the
     * stream closes; any exception, including a null stream, returns "failed".
     */
    private final String writeContent(Uri uri, String content) {
        ContentResolver contentResolver = getReactApplicationContext().getContentResolver();
        try {
            OutputStream outputStream = contentResolver.openOutputStream(uri, "w");
            if (outputStream == null) {
                throw new IllegalStateException("null stream");
            }
            try {
                byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
                outputStream.write(bytes);
            } catch (Throwable th) {
                // closeFinally closes the stream, attaching any close failure to the original
                // error, and the rethrow sends control to the outer catch.
                CloseableKt.closeFinally(outputStream, th);
                throw th;
            }
            outputStream.close();
            return STATUS_SUCCESS;
        } catch (Exception exc) {
            // Only the exception's class name is logged, never the content or the URI.
            Log.w(TAG, "write failed: ".concat(exc.getClass().getSimpleName()));
            // Remove the partially written document.
            try {
                DocumentsContract.deleteDocument(contentResolver, uri);
            } catch (Exception unused) {
            }
            return STATUS_FAILED;
        }
    }

    @Override
    public String getName() {
        return "SaveTextFileModule";
    }

    @Override
    public void invalidate() {
        // The listener is removed before the slot is cleared; an outstanding promise is then
        // resolved "failed" outside the lock.
        getReactApplicationContext().removeActivityEventListener(this.activityListener);
        Promise promise;
        synchronized (this.lock) {
            promise = this.pendingPromise;
            clearPending();
        }
        if (promise != null) {
            promise.resolve("failed");
        }
        super.invalidate();
    }

    @ReactMethod
    public final void saveTextFile(String fileName, String content, String mimeType, Promise promise) {
        Activity currentActivity = getReactApplicationContext().getCurrentActivity();
        if (currentActivity == null) {
            promise.resolve("failed");
            return;
        }
        Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        // A blank MIME type falls back to "text/plain" and a blank file name to "file.txt".
        intent.setType(StringsKt.isBlank(mimeType) ? "text/plain" : mimeType);
        intent.putExtra("android.intent.extra.TITLE", StringsKt.isBlank(fileName) ? "file.txt" : fileName);
        boolean claimed;
        // Checking and claiming the slot under one lock means two concurrent calls cannot both
        // start a picker.
        synchronized (this.lock) {
            if (this.pendingPromise != null) {
                claimed = false;
            } else {
                this.pendingPromise = promise;
                this.pendingContent = content;
                claimed = true;
            }
        }
        if (!claimed) {
            promise.resolve("busy");
            return;
        }
        try {
            // Both catch branches settle with "failed", which also frees the slot so later calls
            // are not refused as busy.
            currentActivity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no document provider");
            settle(promise, "failed");
        } catch (Exception e) {
            Log.w(TAG, "start picker failed: ".concat(e.getClass().getSimpleName()));
            settle(promise, "failed");
        }
    }
}

/*
 * Records the most recent uncaught exception in private shared preferences, then hands the
 * exception to the previous handler. The record is a JSON object holding the time in milliseconds,
 * the thread name and at most 3000 characters of stack trace. It is stored under one key, so each
 * crash overwrites the one before.
 */
package app.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class CrashDiagnosticsHandler implements Thread.UncaughtExceptionHandler {
    public final Context context;
    public final Thread.UncaughtExceptionHandler previousHandler;

    public CrashDiagnosticsHandler(Context context, Thread.UncaughtExceptionHandler previousHandler) {
        this.context = context;
        this.previousHandler = previousHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("bonbon_exit_diag", Context.MODE_PRIVATE);
            StringWriter stringWriter = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stringWriter));
            JSONObject crash = new JSONObject()
                .put("at", System.currentTimeMillis())
                .put("thread", thread.getName())
                .put("stack", StringsKt.take(stringWriter.toString(), 3000));
            // commit writes synchronously rather than in the background, so the record is stored
            // before the previous handler runs.
            prefs.edit().putString("last_crash", crash.toString()).commit();
        } catch (Throwable t) {
            Log.w("ExitDiag", "save crash failed", t);
        }
        if (previousHandler != null) previousHandler.uncaughtException(thread, throwable);
    }
}

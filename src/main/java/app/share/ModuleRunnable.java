/*
 * Packs one deferred bridge task into a Runnable: kind picks the branch in run() and the five
 * Object slots carry that branch's arguments, cast back to the types it expects. Three branches
 * forward straight to a static method on a module class. One rebuilds and sends the conversation
 * for a chat session. The share branch checks local file paths, turns them into content URIs,
 * builds a SEND or SEND_MULTIPLE chooser and starts it for a result. It settles its Promise
 * directly on early failures and otherwise hands it to the ActivityResultWaiter, along with a
 * receiver registered for the chooser's callback broadcast.
 */
package app.share;

import app.dispatch.ChatSession;
import app.dispatch.SendOptions;

import app.registry.ComponentRegistry;

import app.chat.ChatActivityController;
import app.chat.MessageSender;

import app.conversation.ConversationFactory;

import receivers.ShareOutReceiver;

import app.upload.ActivityResultWaiter;

import app.content.ReceiverRegistrar;
import app.content.FileUriHelper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import androidx.core.content.ContextCompat;

import com.cyvelor.SendNoticeModule;
import com.cyvelor.e2ee.E2eeNotifyModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.devloading.DevLoadingModule;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONObject;

public final class ModuleRunnable implements Runnable {
    // selects which task run() performs
    public final int kind;
    /**
     * Untyped argument slots whose meaning depends on kind; if a slot's contents do not match what
     * run expects for that kind, the cast fails with ClassCastException.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;

    /**
     * Fixes kind to 2; the parameters come in the order of runSendNotice's arguments, so the
     * String parameter named second lands in slot second even though it is listed third.
     */
    public ModuleRunnable(Promise first, SendNoticeModule third, String second, String fourth, String fifth) {
        this.kind = 2;
        this.first = first;
        this.third = third;
        this.second = second;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    /**
     * General constructor where the caller picks kind; any kind other than 0 to 3 reaches the
     * default branch in run.
     */
    public ModuleRunnable(Object first, Object second, Object third, Object fourth, Object fifth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                DevLoadingModule.a((DevLoadingModule) this.first, (String) this.second, (Double) this.third, (Double) this.fourth, (Boolean) this.fifth);
                return;
            case 1:
                ChatActivityController chatActivityController = (ChatActivityController) this.first;
                ConversationFactory factory = (ConversationFactory) this.second;
                ChatSession chatSession = (ChatSession) this.third;
                ComponentRegistry registry = (ComponentRegistry) this.fourth;
                SendOptions options = (SendOptions) this.fifth;
                // Acts only if the session is still the controller's current one; a stale session
                // is ignored with no effect.
                if (chatSession == chatActivityController.currentSession()) {
                    chatActivityController.conversation = factory.create(chatSession, true);
                    // Throws NullPointerException if the registry has no sender, after the new
                    // conversation has already been stored on the controller.
                    MessageSender messageSender = Objects.requireNonNull((MessageSender) registry.getComponent(ComponentRegistry.MESSAGE_SENDER_KEY));
                    messageSender.send(chatActivityController.conversation, options);
                    chatActivityController.update();
                    return;
                }
                return;
            case 2:
                SendNoticeModule.runSendNotice((Promise) this.first, (SendNoticeModule) this.third, (String) this.second, (String) this.fourth, (String) this.fifth);
                return;
            case 3:
                ActivityResultWaiter waiter = (ActivityResultWaiter) this.first;
                Promise promise = (Promise) this.third;
                ReadableArray files = (ReadableArray) this.fourth;
                String uriText = (String) this.second;
                String mimeType = (String) this.fifth;
                // Without a foreground activity no chooser can start, so the Promise resolves at
                // once with -1 and "no_activity".
                Activity activity = waiter.context.getCurrentActivity();
                if (activity == null) {
                    promise.resolve(ActivityResultWaiter.createResultMap(-1, "no_activity"));
                    return;
                } else {
                    // Called before any new state is set and before pendingPromise is replaced
                    // below.
                    waiter.finish(0, null);
                    ArrayList<Uri> fileUris = new ArrayList<>();
                    try {
                        int size = files.size();
                        // Each entry must be a map whose "path" names an existing regular file;
                        // one bad entry aborts the whole share.
                        for (int i = 0; i < size; i++) {
                            ReadableMap map = files.getMap(i);
                            String path = map != null ? map.getString("path") : null;
                            if (path == null) {
                                throw new IllegalArgumentException("file_missing");
                            }
                            File guardFile = new File(path);
                            if (!guardFile.isFile()) {
                                throw new IllegalArgumentException("file_missing");
                            }
                            // The URI authority is the app's package name plus ".shareout".
                            fileUris.add(FileUriHelper.getUriForFile(waiter.context, guardFile, waiter.context.getPackageName() + ".shareout"));
                        }
                    } catch (Throwable th) {
                        String message = th.getMessage();
                        promise.resolve(ActivityResultWaiter.createResultMap(-1, message != null ? message : "file_missing"));
                        return;
                    }
                    // An empty text counts as absent, so zero files and "" give "empty".
                    if (fileUris.isEmpty() && uriText.length() == 0) {
                        promise.resolve(ActivityResultWaiter.createResultMap(-1, "empty"));
                        return;
                    }
                    Intent base = fileUris.size() > 1 ? new Intent("android.intent.action.SEND_MULTIPLE") : new Intent("android.intent.action.SEND");
                    if (fileUris.size() > 1) {
                        base.setType(mimeType.length() == 0 ? "*/*" : mimeType);
                        base.putParcelableArrayListExtra("android.intent.extra.STREAM", fileUris);
                    } else if (fileUris.size() == 1) {
                        base.setType(mimeType.length() == 0 ? "*/*" : mimeType);
                        base.putExtra("android.intent.extra.STREAM", fileUris.get(0));
                    } else {
                        base.setType("text/plain");
                    }
                    // The text is attached whenever it is not empty, so it can travel with files
                    // too.
                    if (uriText.length() > 0) {
                        base.putExtra("android.intent.extra.TEXT", uriText);
                    }
                    // Putting every URI in ClipData, with the read grant, lets the receiving app
                    // open all the shared content URIs, not just the first.
                    if (!fileUris.isEmpty()) {
                        ClipData clip = ClipData.newRawUri(null, fileUris.get(0));
                        int size = fileUris.size();
                        for (int i = 1; i < size; i++) {
                            clip.addItem(new ClipData.Item(fileUris.get(i)));
                        }
                        base.setClipData(clip);
                        base.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    // Clears the finished mark and advances the generation before the receiver is
                    // built and registered.
                    waiter.finished = false;
                    waiter.generation++;
                    ShareOutReceiver receiver = new ShareOutReceiver(2, waiter);
                    // Not exported, so only broadcasts from inside this app reach the receiver;
                    // the status Intent below is also pinned to this package.
                    ReceiverRegistrar.register(waiter.context, receiver, new IntentFilter("com.cyvelor.SHARE_OUT_CHOSEN"), null, ContextCompat.RECEIVER_NOT_EXPORTED);
                    waiter.statusReceiver = receiver;
                    // From Android 12 a PendingIntent must state its mutability; being mutable
                    // lets the system add the chosen component to the broadcast.
                    // FLAG_UPDATE_CURRENT reuses any existing PendingIntent with the same request
                    // code.
                    int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
                    Intent statusIntent = new Intent("com.cyvelor.SHARE_OUT_CHOSEN");
                    statusIntent.setPackage(waiter.context.getPackageName());
                    // The same number serves as this PendingIntent's request code and as the
                    // activity request code below.
                    IntentSender chooserSender = PendingIntent.getBroadcast(waiter.context, 42301, statusIntent, flags).getIntentSender();
                    Intent chooser = Intent.createChooser(base, null, chooserSender);
                    if (!fileUris.isEmpty()) {
                        chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    // Stored before the chooser starts so the result path can settle it.
                    waiter.pendingPromise = promise;
                    try {
                        activity.startActivityForResult(chooser, 42301);
                        return;
                    } catch (Throwable unused) {
                        // If the chooser cannot be started, the waiter settles the stored Promise
                        // with -1 and "no_chooser".
                        waiter.finish(-1, "no_chooser");
                        return;
                    }
                }
            default:
                // Handles kind 4 and any other kind not matched above.
                E2eeNotifyModule.runNotify((String) this.second, (String) this.first, (E2eeNotifyModule) this.third, (JSONObject) this.fourth, (Promise) this.fifth);
                return;
        }
    }

    /**
     * Kind 3 share task; the arguments map to slots first, third, fourth, second and fifth in the
     * order the share branch reads them.
     */
    public ModuleRunnable(ActivityResultWaiter first, Promise third, ReadableArray fourth, String second, String fifth) {
        this.kind = 3;
        this.first = first;
        this.third = third;
        this.fourth = fourth;
        this.second = second;
        this.fifth = fifth;
    }

    /**
     * Kind 4; parameters follow runNotify's argument order, so slot second is given first.
     */
    public ModuleRunnable(String second, String first, E2eeNotifyModule third, JSONObject fourth, Promise fifth) {
        this.kind = 4;
        this.second = second;
        this.first = first;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }
}

/*
 * Keeps an encrypted notification config on disk and uses it to decrypt end-to-end encrypted
 * pushes. saveConfig and loadConfig seal the config JSON with a keystore AES-GCM key under the
 * no-backup directory, both holding LOCK. decryptPush loops over NotifyCore decrypt requests for
 * at most four rounds. When asked, it fetches the full message or runs syncToDevice, which pulls
 * to-device messages, gathers sender device keys, confirms room members, acknowledges handled
 * messages and tops up keys. When the client reports an expired session, wipe clears the core
 * store and the config.
 */
package app.notify2;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.cyvelor.e2ee.NotifyCore;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import kotlin.Pair;
import kotlin.collections.EmptyList;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.ConfigParser;

public final class NotifyStore {

    // Guards reads and writes of the stored config file
    public static final Object LOCK = new Object();

    // Returns the value as text: strings as they are, numbers without a fraction, anything else empty
    public static String jsonOf(String key, JSONObject data) {
        // A missing key or a JSON null falls through to the empty string, as do booleans, objects
        // and arrays. Integer and Long print as they are. A Double such as 3.7 is truncated by
        // longValue to "3", so a flag sent as 1.0 still reads as "1".
        if (data.has(key) && !data.isNull(key)) {
            Object obj = data.opt(key);
            if (obj instanceof String) {
                return (String) obj;
            }
            if (obj instanceof Number) {
                if (!(obj instanceof Double) && !(obj instanceof Float)) {
                    return ((Number) obj).toString();
                }
                return String.valueOf(((Number) obj).longValue());
            }
        }
        return "";
    }

    public static NotifyConfig loadConfig(Context context) {
        synchronized (LOCK) {
            try {
                // The config lives at e2ee-notify/config.bin in the no-backup directory, beside
                // the store directory that getStorePath returns.
                File file = new File(new File(context.getNoBackupFilesDir(), "e2ee-notify"), "config.bin");
                if (!file.exists()) {
                    return null;
                }
                byte[] stored = FilesKt.readBytes(file);
                // Fewer than 13 bytes cannot hold the 12-byte IV plus any ciphertext, so such a
                // file is read as no config.
                if (stored.length < 13) {
                    return null;
                }
                // The first 12 bytes hold the GCM IV, the rest is the ciphertext
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // The tag is 128-bit. A changed file or a different key
                // makes doFinal throw, and that becomes null.
                cipher.init(Cipher.DECRYPT_MODE, getOrCreateKey(), new GCMParameterSpec(128, stored, 0, 12));
                byte[] plain = cipher.doFinal(stored, 12, stored.length - 12);
                // ConfigParser turns the decrypted JSON back into a config. Any failure along the
                // way is caught below and reported as null, the same result as a missing file;
                // this covers a missing key, a failed tag check and malformed JSON.
                return ConfigParser.parse(new JSONObject(new String(plain, Charsets.UTF_8)));
            } catch (Throwable unused) {
                return null;
            }
        }
    }

    /**
     * Seals the config's toJson output and returns whether it reached config.bin. Any exception
     * returns false.
     */
    public static boolean saveConfig(Context context, NotifyConfig config) {
        synchronized (LOCK) {
            try {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // No IV is passed in, so the provider picks a fresh one
                // for each save, which is read back with getIV.
                cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey());
                byte[] iv = cipher.getIV();
                byte[] bytes = config.toJson().toString().getBytes(Charsets.UTF_8);
                byte[] encrypted = cipher.doFinal(bytes);
                // The file layout is the IV followed by the ciphertext with its tag appended,
                // which is what loadConfig expects. loadConfig takes the IV as exactly the first
                // 12 bytes.
                byte[] stored = Arrays.copyOf(iv, iv.length + encrypted.length);
                System.arraycopy(encrypted, 0, stored, iv.length, encrypted.length);
                new File(context.getNoBackupFilesDir(), "e2ee-notify").mkdirs();
                File file = new File(new File(context.getNoBackupFilesDir(), "e2ee-notify"), "config.bin.tmp");
                FilesKt.writeBytes(file, stored);
                // Writing config.bin.tmp first and then renaming it means a failed write leaves
                // the previous config.bin untouched. The result of renameTo becomes the method's
                // result.
                return file.renameTo(new File(new File(context.getNoBackupFilesDir(), "e2ee-notify"), "config.bin"));
            } catch (Throwable unused) {
                return false;
            }
        }
    }

    /**
     * Returns the AES key kept in the Android keystore under the fixed alias, creating it on first
     * use. The keystore must be loaded, here with a null parameter, before getKey can be called.
     * The generated key stays in the keystore under that alias, so later calls return it and files
     * saved earlier stay readable.
     */
    public static SecretKey getOrCreateKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        Key key = keyStore.getKey("bonbon_e2ee_notify", null);
        SecretKey secretKey = key instanceof SecretKey ? (SecretKey) key : null;
        if (secretKey != null) {
            return secretKey;
        }
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
        // The key is 256-bit AES for GCM without padding, matching the cipher string used above.
        keyGenerator.init(new KeyGenParameterSpec.Builder("bonbon_e2ee_notify", KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes("GCM").setEncryptionPaddings("NoPadding").setKeySize(256).build());
        return keyGenerator.generateKey();
    }

    public static String getStorePath(Context context) {
        // withStoreParams and wipe pass this path to the core as storeDir.
        return new File(new File(context.getNoBackupFilesDir(), "e2ee-notify"), "store").getAbsolutePath();
    }

    /**
     * Returns the decrypted title and body, or null in any of these cases: the push is not marked
     * e2ee, no config or token is stored, or the core never answers ok. deadlineMs goes to the
     * client that makes every server call here and in syncToDevice.
     */
    public static Pair<String, String> decryptPush(Context context, JSONObject data, String serverTitle, long deadlineMs) throws UnsupportedEncodingException, JSONException {
        // Through jsonOf, the flag matches either the string "1" or a number 1. A boolean true
        // gives an empty string and does not match.
        if (!Intrinsics.areEqual(jsonOf("e2ee", data), "1")) {
            return null;
        }
        NotifyConfig config = loadConfig(context);
        if (config == null || config.token == null) {
            return null;
        }
        NotifyClient notifyClient = new NotifyClient(config, deadlineMs);
        // The push fields are renamed into the core's request shape. tooLarge and viewOnce become
        // true only when their field reads "1", and anonymous stays as text.
        JSONObject push = new JSONObject().put("channelId", jsonOf("channelId", data)).put("messageId", jsonOf("messageId", data)).put("ciphertext", jsonOf("e2eeCt", data)).put("sessionId", jsonOf("e2eeSessionId", data)).put("deviceId", jsonOf("e2eeDeviceId", data)).put("senderId", jsonOf("e2eeSenderId", data)).put("alg", jsonOf("e2eeAlg", data)).put("tooLarge", Intrinsics.areEqual(jsonOf("ctTooLarge", data), "1")).put("viewOnce", Intrinsics.areEqual(jsonOf("e2eeViewOnce", data), "1")).put("senderName", jsonOf("e2eeSenderName", data)).put("anonymous", jsonOf("e2eeSenderAnonymous", data));
        Pair<String, String> content = null;
        try {
            int i = 0;
            boolean fetched = false;
            boolean drained = false;
            // Each pass sends the push together with fetched and drained, which tell the core
            // whether the full message was already fetched and whether a to-device sync already
            // ran. Example: need_message, then need_session, then ok ends with content after three
            // of the four passes. Four non-ok answers in a row leave content null.
            attempts:
            while (i < 4) {
                JSONObject request = new JSONObject().put("push", push).put("serverTitle", serverTitle).put("labels", config.labels).put("fetched", fetched).put("drained", drained);
                JSONObject response = NotifyCore.request("decrypt", withStoreParams(context, config, request));
                if (response == null) {
                    break;
                }
                // optString gives an empty string when status is missing. That falls to the
                // default case and ends the loop.
                switch (response.optString("status")) {
                    case "ok":
                        content = new Pair<>(response.optString("title"), response.optString("body"));
                        break attempts;
                    case "need_session":
                        syncToDevice(context, config, notifyClient);
                        drained = true;
                        break;
                    case "need_message":
                        // Both ids are URL-encoded from the original push data rather than from
                        // push, so the request path is the same on every pass.
                        Object fetchedResponse = notifyClient.sendRequest("GET", "/push-message?channelId=" + URLEncoder.encode(jsonOf("channelId", data), "UTF-8") + "&messageId=" + URLEncoder.encode(jsonOf("messageId", data), "UTF-8"), null);
                        JSONObject message = fetchedResponse instanceof JSONObject ? (JSONObject) fetchedResponse : null;
                        if (message == null) {
                            break attempts;
                        }
                        // A reply for another channel or message is not used, and the loop stops
                        // with no content.
                        if (!Intrinsics.areEqual(jsonOf("channelId", message), jsonOf("channelId", data)) || !Intrinsics.areEqual(jsonOf("messageId", message), jsonOf("messageId", data))) {
                            break attempts;
                        }
                        // The fetched message replaces the ciphertext and key fields. viewOnce
                        // stays true if either source set it. tooLarge is cleared because the full
                        // ciphertext is now in hand.
                        push.put("ciphertext", jsonOf("ciphertext", message)).put("sessionId", jsonOf("sessionId", message)).put("deviceId", jsonOf("deviceId", message)).put("senderId", jsonOf("senderId", message)).put("alg", jsonOf("alg", message)).put("viewOnce", push.optBoolean("viewOnce") || message.optBoolean("viewOnce")).put("tooLarge", false);
                        fetched = true;
                        break;
                    default:
                        break attempts;
                }
                i++;
            }
        } catch (Throwable th) {
            // The expired-session check runs on both the throwing path and the normal path. On the
            // throwing path, the store and config are removed before the exception is passed on.
            if (notifyClient.sessionExpired) {
                wipe(context);
            }
            throw th;
        }
        if (notifyClient.sessionExpired) {
            wipe(context);
        }
        return content;
    }

    /**
     * Runs at most three rounds of up to 100 to-device messages each, so one call handles no more
     * than 300, and then checks key counts. A failed or empty to-device fetch only ends the rounds
     * and still reaches the key check. A failed key query or a null processToDevice answer returns
     * at once and skips the key check.
     */
    public static void syncToDevice(Context context, NotifyConfig config, NotifyClient client) {
        try {
            for (int round = 0; round < 3; round++) {
                Object toDeviceResponse = client.sendRequest("GET", "/to-device?limit=100", null);
                JSONObject batch = toDeviceResponse instanceof JSONObject ? (JSONObject) toDeviceResponse : null;
                if (batch == null) {
                    break;
                }
                JSONArray messages = batch.optJSONArray("messages");
                if (messages == null || messages.length() == 0) {
                    break;
                }
                // The core names the senders of this batch, whose device keys are then queried
                // from the server.
                JSONObject sendersRequest = new JSONObject().put("messages", messages);
                JSONObject senders = NotifyCore.request("sendersOf", withStoreParams(context, config, sendersRequest));
                if (senders == null) {
                    break;
                }
                JSONArray userIds = senders.optJSONArray("userIds");
                if (userIds == null) {
                    break;
                }
                JSONObject devices = new JSONObject();
                JSONObject revokedDevices = new JSONObject();
                // Device keys are queried for at most 50 users at a time
                for (int start = 0; start < userIds.length(); start += 50) {
                    JSONArray chunk = new JSONArray();
                    // With 120 user ids, the chunks are 0 to 49, 50 to 99 and 100 to 119, giving
                    // three queries. Their devices and revoked devices are merged into one bundle,
                    // and a key seen twice keeps the value from the later chunk.
                    int end = Math.min(start + 50, userIds.length());
                    for (int i = start; i < end; i++) {
                        chunk.put(userIds.get(i));
                    }
                    Object queryResponse = client.sendRequest("POST", "/keys/query", new JSONObject().put("userIds", chunk));
                    JSONObject keys = queryResponse instanceof JSONObject ? (JSONObject) queryResponse : null;
                    if (keys == null) {
                        return;
                    }
                    JSONObject foundDevices = keys.optJSONObject("devices");
                    if (foundDevices != null) {
                        for (String key : (List<String>) keysOf(foundDevices)) {
                            devices.put(key, foundDevices.get(key));
                        }
                    }
                    JSONObject foundRevoked = keys.optJSONObject("revokedDevices");
                    if (foundRevoked != null) {
                        for (String key : (List<String>) keysOf(foundRevoked)) {
                            revokedDevices.put(key, foundRevoked.get(key));
                        }
                    }
                }
                JSONObject keyBundle = new JSONObject().put("devices", devices).put("revokedDevices", revokedDevices);
                // The same messages go back to the core together with the merged key bundle.
                JSONObject processRequest = new JSONObject().put("messages", messages).put("keys", keyBundle);
                JSONObject processed = NotifyCore.request("processToDevice", withStoreParams(context, config, processRequest));
                if (processed == null) {
                    return;
                }
                JSONArray needMembers = processed.optJSONArray("needMembers");
                if (needMembers == null) {
                    needMembers = new JSONArray();
                }
                int count = needMembers.length();
                for (int i = 0; i < count; i++) {
                    String roomId = needMembers.optString(i);
                    // This lookup is built by hand with storeDir "-" rather than through
                    // withStoreParams, so it carries no pickleKey.
                    JSONObject groupRequest = new JSONObject().put("storeDir", "-").put("roomId", roomId);
                    JSONObject group = NotifyCore.request("groupIdOf", groupRequest);
                    if (group != null) {
                        String groupId = group.optString("groupId");
                        // An empty group id or the text "null" skips the member fetch for that
                        // room. A failed lookup or a failed members fetch also just moves on to
                        // the next room.
                        if (groupId != null && groupId.length() != 0 && !groupId.equals("null")) {
                            Object membersResponse = client.sendRequest("GET", "/rooms/" + groupId + "/members", null);
                            JSONObject members = membersResponse instanceof JSONObject ? (JSONObject) membersResponse : null;
                            if (members != null) {
                                JSONArray memberIds = members.optJSONArray("userIds");
                                if (memberIds != null) {
                                    JSONObject confirmRequest = new JSONObject().put("roomId", roomId).put("userIds", memberIds);
                                    NotifyCore.request("confirmMembers", withStoreParams(context, config, confirmRequest));
                                }
                            }
                        }
                    }
                }
                String maxId = processed.optString("maxId");
                // Messages up to maxId are acknowledged to the server. An empty maxId or "0" sends
                // no acknowledgement.
                if (maxId.length() > 0 && !maxId.equals("0")) {
                    client.sendRequest("POST", "/to-device/ack", new JSONObject().put("upToId", maxId));
                }
                // Another round runs only if the server reports hasMore as true.
                if (!batch.optBoolean("hasMore")) {
                    break;
                }
            }
            Object countResponse = client.sendRequest("GET", "/keys/count", null);
            JSONObject counts = countResponse instanceof JSONObject ? (JSONObject) countResponse : null;
            if (counts != null) {
                JSONObject oneTimeKeyCounts = counts.optJSONObject("oneTimeKeyCounts");
                // The server count of signed_curve25519 one-time keys defaults to 0 when it is
                // absent, which forces a top-up below.
                int serverCount = oneTimeKeyCounts != null ? oneTimeKeyCounts.optInt("signed_curve25519", 0) : 0;
                JSONArray fallbackKeyUnused = counts.optJSONArray("fallbackKeyUnused");
                boolean fallbackUnused = false;
                if (fallbackKeyUnused != null) {
                    int length = fallbackKeyUnused.length();
                    for (int i = 0; i < length; i++) {
                        if (Intrinsics.areEqual(fallbackKeyUnused.optString(i), "signed_curve25519")) {
                            fallbackUnused = true;
                        }
                    }
                }
                // A top-up is requested when fewer than 25 keys remain or no unused fallback key
                // is listed. For example, 30 keys with the fallback listed skips it, while 10 keys
                // triggers it.
                if (serverCount < 25 || !fallbackUnused) {
                    JSONObject topUpRequest = new JSONObject().put("serverCount", serverCount).put("fallbackUnused", fallbackUnused);
                    JSONObject topUp = NotifyCore.request("topUp", withStoreParams(context, config, topUpRequest));
                    if (topUp != null) {
                        JSONObject oneTimeKeys = topUp.optJSONObject("oneTimeKeys");
                        if (oneTimeKeys == null) {
                            oneTimeKeys = new JSONObject();
                        }
                        JSONObject fallbackKeys = topUp.optJSONObject("fallbackKeys");
                        if (fallbackKeys == null) {
                            fallbackKeys = new JSONObject();
                        }
                        // Keys are uploaded only when the core produced some. markPublished is
                        // sent only when the upload returned a non-null response.
                        if ((oneTimeKeys.length() != 0 || fallbackKeys.length() != 0) && client.sendRequest("POST", "/keys/upload", new JSONObject().put("oneTimeKeys", oneTimeKeys).put("fallbackKeys", fallbackKeys)) != null) {
                            NotifyCore.request("markPublished", withStoreParams(context, config, new JSONObject()));
                        }
                    }
                }
            }
        } catch (Throwable undeclared) {
            // Checked exceptions from the JSON, network and core calls leave here undeclared
            // through rethrow.
            throw rethrow(undeclared);
        }
    }

    /**
     * names() is null for an object with no keys, which yields an empty list.
     */
    public static List keysOf(JSONObject json) throws JSONException {
        JSONArray names = json.names();
        if (names != null) {
            int length = names.length();
            ArrayList list = new ArrayList(length);
            for (int i = 0; i < length; i++) {
                list.add(names.getString(i));
            }
            return list;
        }
        return EmptyList.INSTANCE;
    }

    /**
     * The core wipe runs outside LOCK, and only the config delete takes the lock that loadConfig
     * and saveConfig hold. Once the config is gone, decryptPush and runSync return early without
     * contacting the server.
     */
    public static void wipe(Context context) {
        try {
            JSONObject request = new JSONObject().put("storeDir", getStorePath(context));
            NotifyCore.request("wipe", request);
            synchronized (LOCK) {
                new File(new File(context.getNoBackupFilesDir(), "e2ee-notify"), "config.bin").delete();
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public static void runSync(Context context) {
        NotifyConfig config = loadConfig(context);
        if (config == null || config.token == null) {
            return;
        }
        // A background sync gets a deadline 20 seconds from now, whereas decryptPush uses the
        // deadline its caller passes in.
        NotifyClient notifyClient = new NotifyClient(config, System.currentTimeMillis() + 20000L);
        syncToDevice(context, config, notifyClient);
        if (notifyClient.sessionExpired) {
            wipe(context);
        }
    }

    public static JSONObject withStoreParams(Context context, NotifyConfig config, JSONObject json) {
        try {
            // Adds storeDir and pickleKey to the given object and returns that same object, since
            // JSONObject.put returns the object it was called on.
            return json.put("storeDir", getStorePath(context)).put("pickleKey", config.pickleKey);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown unchanged. The
        // RuntimeException return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}

// Stand-in for the app's native core bonbon_e2ee_notify (not in the tree), reached through the JNI
// shim stubs/jni/bonbon_e2ee_notify.c. It answers each method NotifyCore sends with the reply
// shape the app reads, over plain JSON files in storeDir: account.json (the device, its pickle key,
// identity keys and unpublished one-time/fallback keys), sessions.json (room keys received as
// to-device messages) and members.json (room members). Pushes are sealed with AES-256-GCM under a
// room key: Base64(12-byte IV || ciphertext and tag) of {"body": ...}.
package e2eecore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves JSON-in, JSON-out requests over files in the request's storeDir: call parses the method
 * and params, run dispatches them, and a Failure becomes an "ok":false reply carrying its code,
 * while any other exception, such as a missing required parameter, propagates out of call. Because
 * call is static synchronized, requests run one at a time within the process, so the
 * read-modify-write of the files does not interleave. create, wipe, groupIdOf, and status for a
 * store without account.json need no account; every other method first loads account.json and
 * requires a matching pickleKey. processToDevice keeps room keys only from sender devices that are
 * listed and not revoked, and only from room members when members.json knows the room; keys for
 * unknown rooms stay unconfirmed until confirmMembers confirms those from members and drops the
 * rest. decrypt reports problems as a status instead of failing and opens only confirmed sessions.
 */
public final class NotifyCoreStandIn {
    private static final int ONE_TIME_TARGET = 50;
    private static final SecureRandom random = new SecureRandom();

    private NotifyCoreStandIn() {
    }

    /** UTF-8 method and params JSON in, UTF-8 {"ok":true,"result":…} or {"ok":false,"error":…} out. */
    public static synchronized byte[] call(byte[] method, byte[] paramsJson) throws Exception {
        JSONObject reply = new JSONObject();
        try {
            JSONObject result = run(new String(method, StandardCharsets.UTF_8), new JSONObject(new String(paramsJson, StandardCharsets.UTF_8)));
            reply.put("ok", true).put("result", result);
        } catch (Failure f) {
            reply.put("ok", false).put("error", f.getMessage());
        }
        return reply.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static final class Failure extends Exception {
        Failure(String code) {
            super(code);
        }
    }

    private static JSONObject run(String method, JSONObject p) throws Exception {
        File dir = new File(p.optString("storeDir"));
        switch (method) {
            case "create": {
                deleteAll(dir);
                dir.mkdirs();
                StringBuilder deviceId = new StringBuilder();
                for (int i = 0; i < 10; i++) {
                    deviceId.append((char) ('A' + random.nextInt(26)));
                }
                JSONObject identityKeys = new JSONObject().put("curve25519", randomKey()).put("ed25519", randomKey());
                JSONObject account = new JSONObject().put("userId", p.getString("userId")).put("deviceId", deviceId.toString())
                        .put("pickleKey", p.getString("pickleKey")).put("identityKeys", identityKeys).put("nextKeyId", 0)
                        .put("oneTimeKeys", new JSONObject()).put("fallbackKeys", new JSONObject());
                write(dir, "account.json", account);
                return new JSONObject().put("userId", account.get("userId")).put("deviceId", deviceId.toString()).put("identityKeys", identityKeys);
            }
            case "wipe":
                deleteAll(dir);
                return new JSONObject();
            case "groupIdOf":
                return new JSONObject().put("groupId", p.getString("roomId"));
            case "status":
                if (!new File(dir, "account.json").exists()) {
                    return new JSONObject().put("exists", false);
                }
                break;
            default:
                break;
        }
        JSONObject account = account(dir, p.optString("pickleKey"));
        switch (method) {
            case "status":
                return new JSONObject().put("exists", true).put("userId", account.get("userId")).put("deviceId", account.get("deviceId"));
            case "markPublished":
                write(dir, "account.json", account.put("oneTimeKeys", new JSONObject()).put("fallbackKeys", new JSONObject()));
                return new JSONObject();
            case "sendersOf": {
                Set<String> senders = new LinkedHashSet<>();
                JSONArray messages = p.getJSONArray("messages");
                for (int i = 0; i < messages.length(); i++) {
                    senders.add(messages.getJSONObject(i).optString("sender"));
                }
                return new JSONObject().put("userIds", new JSONArray(senders));
            }
            case "processToDevice":
                return processToDevice(dir, p);
            case "confirmMembers": {
                String roomId = p.getString("roomId");
                JSONArray userIds = p.getJSONArray("userIds");
                JSONObject members = read(dir, "members.json").put(roomId, userIds);
                write(dir, "members.json", members);
                JSONObject sessions = read(dir, "sessions.json");
                int confirmed = 0;
                for (Iterator<String> it = sessions.keys(); it.hasNext(); ) {
                    JSONObject s = sessions.getJSONObject(it.next());
                    if (!roomId.equals(s.optString("roomId")) || s.optBoolean("confirmed")) {
                        continue;
                    }
                    if (contains(userIds, s.optString("senderId"))) {
                        s.put("confirmed", true);
                        confirmed++;
                    } else {
                        it.remove();
                    }
                }
                write(dir, "sessions.json", sessions);
                return new JSONObject().put("confirmed", confirmed);
            }
            case "topUp":
                return topUp(dir, account, p);
            case "decrypt":
                return decrypt(dir, p);
            default:
                throw new Failure("unknown_method");
        }
    }

    private static JSONObject processToDevice(File dir, JSONObject p) throws Exception {
        JSONArray messages = p.getJSONArray("messages");
        JSONObject keys = p.optJSONObject("keys");
        JSONObject devices = keys == null ? new JSONObject() : keys.optJSONObject("devices");
        JSONObject revoked = keys == null ? new JSONObject() : keys.optJSONObject("revokedDevices");
        JSONObject sessions = read(dir, "sessions.json");
        JSONObject members = read(dir, "members.json");
        Set<String> needMembers = new LinkedHashSet<>();
        long maxId = 0;
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            try {
                maxId = Math.max(maxId, Long.parseLong(m.optString("id")));
            } catch (NumberFormatException ignored) {
                // Only numeric ids count toward the acknowledged position.
            }
            JSONObject content = m.optJSONObject("content");
            String sender = m.optString("sender");
            String senderDevice = m.optString("senderDevice");
            if (!"room_key".equals(m.optString("type")) || content == null) {
                continue;
            }
            JSONObject senderDevices = devices == null ? null : devices.optJSONObject(sender);
            JSONArray senderRevoked = revoked == null ? null : revoked.optJSONArray(sender);
            if (senderDevices == null || !senderDevices.has(senderDevice) || (senderRevoked != null && contains(senderRevoked, senderDevice))) {
                continue;
            }
            String roomId = content.optString("roomId");
            JSONArray known = members.optJSONArray(roomId);
            if (known != null && !contains(known, sender)) {
                continue;
            }
            if (known == null) {
                needMembers.add(roomId);
            }
            sessions.put(content.getString("sessionId"), new JSONObject().put("roomId", roomId).put("senderId", sender)
                    .put("senderDevice", senderDevice).put("sessionKey", content.getString("sessionKey")).put("confirmed", known != null));
        }
        write(dir, "sessions.json", sessions);
        return new JSONObject().put("maxId", Long.toString(maxId)).put("needMembers", new JSONArray(needMembers));
    }

    private static JSONObject topUp(File dir, JSONObject account, JSONObject p) throws Exception {
        JSONObject oneTime = account.getJSONObject("oneTimeKeys");
        JSONObject fallback = account.getJSONObject("fallbackKeys");
        int next = account.getInt("nextKeyId");
        int add = ONE_TIME_TARGET - p.optInt("serverCount") - oneTime.length();
        for (int i = 0; i < add; i++) {
            oneTime.put("signed_curve25519:" + next++, new JSONObject().put("key", randomKey()));
        }
        if (!p.optBoolean("fallbackUnused") && fallback.length() == 0) {
            fallback.put("signed_curve25519:" + next++, new JSONObject().put("key", randomKey()).put("fallback", true));
        }
        write(dir, "account.json", account.put("nextKeyId", next));
        return new JSONObject().put("oneTimeKeys", oneTime).put("fallbackKeys", fallback);
    }

    private static JSONObject decrypt(File dir, JSONObject p) throws Exception {
        JSONObject push = p.getJSONObject("push");
        boolean fetched = p.optBoolean("fetched");
        String ct = push.optString("ciphertext");
        if ((push.optBoolean("tooLarge") || ct.isEmpty()) && !fetched) {
            return new JSONObject().put("status", "need_message");
        }
        if (ct.isEmpty()) {
            return new JSONObject().put("status", "no_ciphertext");
        }
        JSONObject session = read(dir, "sessions.json").optJSONObject(push.optString("sessionId"));
        if (session == null || !session.optBoolean("confirmed")) {
            return new JSONObject().put("status", p.optBoolean("drained") ? "no_session" : "need_session");
        }
        String plain;
        try {
            byte[] sealed = Base64.getDecoder().decode(ct);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(session.getString("sessionKey")), "AES"),
                    new GCMParameterSpec(128, sealed, 0, 12));
            plain = new String(cipher.doFinal(sealed, 12, sealed.length - 12), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return new JSONObject().put("status", "bad_ciphertext");
        }
        String body;
        try {
            body = new JSONObject(plain).optString("body");
        } catch (JSONException notJson) {
            body = plain;
        }
        JSONObject labels = p.optJSONObject("labels");
        if (labels == null) {
            labels = new JSONObject();
        }
        String serverTitle = p.optString("serverTitle");
        String title = "1".equals(push.optString("anonymous")) ? labels.optString("anonymous", serverTitle)
                : !push.optString("senderName").isEmpty() ? push.optString("senderName") : serverTitle;
        if (push.optBoolean("viewOnce")) {
            body = labels.optString("viewOnce", "");
        }
        return new JSONObject().put("status", "ok").put("title", title).put("body", body);
    }

    private static JSONObject account(File dir, String pickleKey) throws Exception {
        File f = new File(dir, "account.json");
        if (!f.exists()) {
            throw new Failure("no_account");
        }
        JSONObject account = read(dir, "account.json");
        if (!account.optString("pickleKey").equals(pickleKey)) {
            throw new Failure("bad_pickle_key");
        }
        return account;
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(array.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static String randomKey() {
        byte[] raw = new byte[32];
        random.nextBytes(raw);
        return Base64.getEncoder().encodeToString(raw);
    }

    private static JSONObject read(File dir, String name) throws Exception {
        File f = new File(dir, name);
        return f.exists() ? new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
    }

    private static void write(File dir, String name, JSONObject json) throws Exception {
        if (!dir.isDirectory()) {
            throw new Failure("no_store");
        }
        Files.write(new File(dir, name).toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void deleteAll(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            Arrays.stream(children).forEach(NotifyCoreStandIn::deleteAll);
        }
        f.delete();
    }
}

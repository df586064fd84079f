/*
 * Sends named JSON requests to a native library through a single byte-array entry point and
 * returns the reply's result object. Every failure, including a library that never loaded, comes
 * back as null.
 */
package com.cyvelor.e2ee;

import static java.nio.charset.StandardCharsets.UTF_8;

import org.json.JSONObject;

// native 라이브러리에 JSON 요청을 넘기는 래퍼.
public abstract class NotifyCore {
  // 라이브러리가 없거나 호출이 실패하면 null, 응답이 ok면 result를 돌려준다.
  public static JSONObject request(String method, JSONObject params) {
    // The library load result is fixed once, at class initialization.
    if (!libraryLoaded) {
      return null;
    }
    try {
      byte[] m = method.getBytes(UTF_8);
      byte[] p = params.toString().getBytes(UTF_8);
      byte[] out = nativeCall(m, p);
      if (out == null) {
        return null;
      }
      JSONObject reply = new JSONObject(new String(out, UTF_8));
      // A reply that is ok but has no result object also returns null.
      return reply.optBoolean("ok") ? reply.optJSONObject("result") : null;
    } catch (Throwable t) {
      // Native errors and malformed reply JSON are both swallowed here as null.
      return null;
    }
  }

  public static final boolean libraryLoaded;

  private static native byte[] nativeCall(byte[] method, byte[] paramsJson);

  static {
    boolean loaded;
    try {
      System.loadLibrary("bonbon_e2ee_notify");
      loaded = true;
    } catch (Throwable t) {
      loaded = false;
    }
    libraryLoaded = loaded;
  }
}

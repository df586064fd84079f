// Stand-in for React Native's default host cache (kept under the project's name): the one React host
// of the process, or null before it is built.
package app.host;

import com.facebook.react.ReactHost;

public final class ReactHostHolder {
    public static ReactHost reactHost;

    private ReactHostHolder() {
    }
}

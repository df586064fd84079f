// Stand-in for OkHttp's RealConnection (internal): only the TLS handshake of the connection is read.
package db;

import okhttp3.Handshake;

public class SessionHolder {
    /** Null until the connection's TLS handshake is done. */
    public Handshake handshake;
}

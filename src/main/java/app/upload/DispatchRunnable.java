/*
 * Packs a call and its arguments into a Runnable so it can run later, possibly on another thread,
 * with kind choosing the call. Kind 0 runs a local file import; any other kind reports a media
 * load error through the media3 onLoadError callback.
 */
package app.upload;

import android.util.Pair;

import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaSource;

import java.io.IOException;

public final class DispatchRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final Object value;
    public final Object nameArg;
    public final Object pathArg;
    /**
     * Declared Serializable so it can hold either the String that kind 0 needs or the IOException
     * the other kinds need.
     */
    public final java.io.Serializable errorArg;
    public final boolean flag;

    public DispatchRunnable(Object target, Object value, Object nameArg, Object pathArg, java.io.Serializable errorArg, boolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
        this.nameArg = nameArg;
        this.pathArg = pathArg;
        this.errorArg = errorArg;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                com.cyvelor.LocalFileModule.importFileInBackground((com.facebook.react.bridge.Promise) target, (com.cyvelor.LocalFileModule) value, (String) nameArg, (String) pathArg, (String) errorArg, flag);
                break;
            default: {
                n1.X_2 listener = (n1.X_2) target;
                // The pair holds the window index first and the media period id second.
                Pair pair = (Pair) value;
                LoadEventInfo info = (LoadEventInfo) nameArg;
                MediaLoadData data = (MediaLoadData) pathArg;
                IOException error = (IOException) errorArg;
                // flag becomes onLoadError's final boolean. If the kind does not match the stored
                // arguments, the casts above throw ClassCastException.
                listener.b.h.onLoadError((Integer) pair.first, (MediaSource.MediaPeriodId) pair.second, info, data, error, flag);
                break;
            }
        }
    }
}

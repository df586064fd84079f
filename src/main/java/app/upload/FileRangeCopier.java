/*
 * Copies a byte range of a file into an OutputStream; it is invoked as a Function1 with the stream
 * as its argument. It seeks to start and reads in 64 KiB chunks. It checks the cancel supplier
 * before each chunk and reports the running byte count to onProgress after each write.
 */
package app.upload;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class FileRangeCopier implements Function1 {

    public final File file;
    public final long start;
    public final long length;
    public final Function0 cancelled;
    public final Function1 onProgress;

    public FileRangeCopier(File file, long start, long length, Function0 cancelled, Function1 onProgress) {
        this.file = file;
        this.start = start;
        this.length = length;
        this.cancelled = cancelled;
        this.onProgress = onProgress;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            long start = this.start;
            Function0 cancelled = this.cancelled;
            Function1 onProgress = this.onProgress;
            OutputStream out = (OutputStream) obj;
            Intrinsics.checkNotNullParameter(out, "out");
            // Opened read-only and closed by closeFinally on every exit; if closing fails after an
            // earlier error, the close error is added to it as suppressed.
            RandomAccessFile raf = new RandomAccessFile(file, "r");
            Throwable failure = null;
            try {
                raf.seek(start);
                byte[] buf = new byte[65536];
                long remaining = length;
                long sent = 0;
                while (remaining > 0) {
                    if (((Boolean) cancelled.invoke()).booleanValue()) throw new CancelledException();
                    // Each read asks for at most 65536 bytes and never more than remains. For
                    // length 150000 the reads are 65536, 65536 and 18928, and progress reports
                    // 65536, 131072 and 150000.
                    int read = raf.read(buf, 0, (int) Math.min((long) buf.length, remaining));
                    // Reaching end of file stops the copy early without an error, so fewer than
                    // length bytes may be written.
                    if (read < 0) break;
                    out.write(buf, 0, read);
                    remaining -= read;
                    sent += read;
                    onProgress.invoke(sent);
                }
                return Unit.INSTANCE;
            } catch (Throwable t) {
                failure = t;
                throw t;
            } finally {
                CloseableKt.closeFinally(raf, failure);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Lets checked exceptions pass through the Function1 interface unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

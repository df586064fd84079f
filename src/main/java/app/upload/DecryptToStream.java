package app.upload;

import java.io.File;
import java.io.OutputStream;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.Unit;

// Writes one chunk of the file, encrypted, into the stream it is given,
// reporting progress capped at total.
public final class DecryptToStream implements Function1 {
    public final ChunkedFileCipher cipher;
    public final File file;
    public final long chunkIndex;
    public final Function0 isCancelled;
    public final Function1 progressCallback;
    public final long total;

    public DecryptToStream(ChunkedFileCipher cipher, File file, long chunkIndex,
            Function0 isCancelled, Function1 progressCallback, long total) {
        this.cipher = cipher;
        this.file = file;
        this.chunkIndex = chunkIndex;
        this.isCancelled = isCancelled;
        this.progressCallback = progressCallback;
        this.total = total;
    }

    /**
     * The argument must be the OutputStream to fill. Progress counts ciphertext bytes, tag
     * included, hence the clamp. Checked exceptions from encryptChunkTo pass through undeclared.
     */
    @Override
    public Object invoke(Object o) {
        OutputStream out = (OutputStream) o;
        cipher.encryptChunkTo(file, chunkIndex, out, isCancelled,
                new ClampingCallback(progressCallback, total, 1));
        return Unit.INSTANCE;
    }
}

/*
 * Exercises SwitchLambda and PlayCredentialTask, which mostly pick their action from an integer
 * passed to the constructor. Each test builds one of them with one selector and its arguments,
 * then checks what invoke returns or what it hands to a callback. Callbacks push into the shared
 * got list, so the index-based assertions depend on the order of the calls; JUnit 4 creates a new
 * test instance for each method, so every test starts with an empty list.
 */
package app.core;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import app.auth.play.PlayCredentialTask;
import app.callbacks.CompletionListener;
import app.certs.CredentialHolder;
import app.chain.CredentialProvider;
import app.credentials.CredentialCallback;
import app.credentials.errors.CredentialError;
import app.credentials.errors.UnsupportedCredentialError;
import app.executor.ExecutorHolder;
import app.provider.ValueProvider;
import app.result.ResultCallback;
import app.runnable.IndexedRunnable;
import db.SessionHolder;
import java.io.File;
import java.io.IOException;
import java.net.ProxySelector;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import javax.net.SocketFactory;
import javax.net.ssl.SSLPeerUnverifiedException;
import kotlin.Unit;
import kotlin.jvm.internal.Ref;
import okhttp3.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The merged androidx (sqlite, credentials, lifecycle) and OkHttp lambdas of SwitchLambda and PlayCredentialTask. */
@RunWith(RobolectricTestRunner.class)
public class SwitchLambdaTest {
    /**
     * The Robolectric application; its getNoBackupFilesDir supplies the expected absolute database
     * path.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Records callback arguments in arrival order; later assertions read it by index, so calls
     * must stay in the order written.
     */
    private final List<Object> got = new ArrayList<>();

    /**
     * Rethrows any Throwable without declaring it: the cast to T is erased, so checked exceptions
     * such as IOException can escape a lambda whose interface declares none. The Object return
     * type lets the call serve as a value-returning lambda body.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> Object raise(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Builds selector 0 around a DatabaseConfig and reads only the helper's name, so the callbacks
     * can stay empty; getDatabaseName does not open the database.
     */
    private String dbName(boolean noBackup) {
        DatabaseCallback cb = new DatabaseCallback(1) {
            public void onCreate(SQLiteDatabase db) {}
            public void onUpgrade(SQLiteDatabase db, int o, int n) {}
        };
        return ((SQLiteOpenHelper) new SwitchLambda(0, new DatabaseConfig(ctx, "t.db", noBackup, cb, false, true)).invoke()).getDatabaseName();
    }

    @Test
    public void databaseCredentialExecutorViewModelAndProviderKinds() {
        // With noBackup true the name becomes the absolute path under the no-backup directory;
        // with false the bare "t.db" is kept.
        assertEquals(new File(ctx.getNoBackupFilesDir(), "t.db").getAbsolutePath(), dbName(true));
        assertEquals("t.db", dbName(false));
        // Selectors 1, 2 and 3 each deliver one object to got and return Unit.INSTANCE, so got
        // indexes 0, 1 and 2 come from them in that order.
        assertEquals(Unit.INSTANCE, new SwitchLambda(1, (CredentialCallback) got::add).invoke());
        assertEquals(Unit.INSTANCE, new SwitchLambda(2, (ResultCallback) got::add).invoke());
        // The holder's executor is got::add, so whatever selector 3 posts is stored rather than
        // run; that is why index 2 holds an IndexedRunnable.
        assertEquals(Unit.INSTANCE, new SwitchLambda(3, (ExecutorHolder) () -> got::add).invoke());
        assertEquals("androidx.credentials.TYPE_CLEAR_CREDENTIAL_UNSUPPORTED_EXCEPTION", ((CredentialError) got.get(0)).getType());
        assertEquals(4, ((UnsupportedCredentialError) got.get(1)).getCode());
        assertTrue(got.get(2) instanceof IndexedRunnable);
        // Size 3 shows each selector delivered exactly once.
        assertEquals(3, got.size());
        ViewModelStore store = new ViewModelStore();
        ViewModelStoreOwner owner = () -> store;
        // Two separate SwitchLambda instances over the same owner yield the identical object, so
        // the result follows the owner, not the lambda instance.
        assertSame(new SwitchLambda(5, owner).invoke(), new SwitchLambda(5, owner).invoke());
        assertEquals("v", new SwitchLambda(9, (ValueProvider) () -> "v").invoke());
    }

    @Test
    public void credentialOutcomesGoToTheListenerOnTheExecutor() {
        // Successes are stored as "ok:" plus the result and errors as the raw object, so the final
        // list shows which path each call took.
        CompletionListener l = new CompletionListener() {
            public void onResult(Object r) { got.add("ok:" + r); }
            public void onError(Object e) { got.add(e); }
        };
        // Runs posted work on the calling thread, so every outcome is in got before invoke returns
        // and no waiting is needed.
        Executor direct = Runnable::run;
        IOException e = new IOException("e");
        Ref.ObjectRef<Object> ref = new Ref.ObjectRef<>();
        ref.element = "x";
        new PlayCredentialTask(e, direct, l).invoke();
        new PlayCredentialTask(2, direct, l, "r").invoke();
        // The Ref's element "x" arrives without the "ok:" prefix, so selector 0 routes it through
        // onError.
        new PlayCredentialTask(0, direct, l, ref).invoke();
        assertEquals(List.of(e, "ok:r", "x"), got);
    }

    @Test
    public void certificateChainsAreCleanedAndRead() {
        List<Certificate> chain = List.of(); // no certificate, so the X509 casts are not exercised
        CredentialProvider cleaner = new CredentialProvider() {
            public List<Certificate> buildChain(String host, List<Certificate> in) {
                got.add(host);
                return in;
            }
        };
        // Selector 3 with no provider in the holder returns the chain unchanged.
        assertEquals(chain, new PlayCredentialTask(3, new CredentialHolder(null), chain, "h").invoke());
        Handshake hs = Handshake.get(TlsVersion.TLS_1_3, CipherSuite.TLS_AES_128_GCM_SHA256, chain, List.of());
        // Only the host "h" matters here; it reaches buildChain as the host argument, which the
        // assertion on got confirms.
        Address a = new Address("h", 443, Dns.SYSTEM, SocketFactory.getDefault(), null, null, null, Authenticator.NONE, null,
                List.of(Protocol.HTTP_1_1), List.of(ConnectionSpec.CLEARTEXT), ProxySelector.getDefault());
        // Selector 4 passes the handshake's peer certificates and the address host to the holder's
        // provider and returns its list.
        assertEquals(chain, new PlayCredentialTask(4, new CredentialHolder(cleaner), hs, a).invoke());
        assertEquals(List.of("h"), got);
        // Selector 4 throws NullPointerException when the holder has no provider.
        assertThrows(NullPointerException.class, () -> new PlayCredentialTask(4, new CredentialHolder(null), hs, a).invoke());
        SessionHolder session = new SessionHolder();
        // Selector 6 throws NullPointerException until the session has a handshake; once one is
        // set, it returns that handshake's peer certificates.
        assertThrows(NullPointerException.class, () -> new SwitchLambda(6, session).invoke());
        session.handshake = hs;
        assertEquals(chain, new SwitchLambda(6, session).invoke());
        // The lambda-only constructor turns SSLPeerUnverifiedException into an empty list, while
        // any other IOException propagates.
        assertEquals(List.of(), new SwitchLambda(() -> raise(new SSLPeerUnverifiedException("x"))).invoke());
        assertThrows(IOException.class, () -> new SwitchLambda(() -> raise(new IOException())).invoke());
    }
}

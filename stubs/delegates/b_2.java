// Stand-in for Play services' sign-in Storage (served in play-services-base, but its lock and preferences are
// private): the saved sign-in data in the "com.google.android.gms.signin" preferences.
package delegates;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import org.json.JSONException;

public final class b_2 {
    private static b_2 instance;
    public final Lock a = new ReentrantLock();
    public final SharedPreferences b;

    private b_2(Context context) {
        b = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    /** One instance per process, over the application context. */
    public static synchronized b_2 a(Context context) {
        if (instance == null) {
            instance = new b_2(context.getApplicationContext());
        }
        return instance;
    }

    /** The saved default account, or null when none is saved or it does not parse. */
    public GoogleSignInAccount b() {
        String id = d("defaultGoogleSignInAccount");
        String json = TextUtils.isEmpty(id) ? null : d(f("googleSignInAccount", id));
        if (json == null) {
            return null;
        }
        try {
            return GoogleSignInAccount.zab(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public String d(String key) {
        a.lock();
        try {
            return b.getString(key, null);
        } finally {
            a.unlock();
        }
    }

    public static String f(String prefix, String id) {
        return prefix + ":" + id;
    }
}

// Stand-in for appcompat's AppCompatDelegateImpl (served, but its fields are private): its context.
package j;

import android.content.Context;

public class x_2 extends n_2 {
    public Context k;

    public x_2(Context context) {
        this.k = context;
    }
}

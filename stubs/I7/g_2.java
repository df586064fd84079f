// Stand-in for Firebase's EnhancedIntentService (not served): the intent handler its subclasses supply.
package I7;

import android.content.Intent;

public abstract class g_2 {
    public abstract void b(Intent intent);
}

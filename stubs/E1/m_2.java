// Stand-in for the video library's player configuration (obfuscated name kept), which no registry here
// serves: it keeps the context it was built from.
package E1;

import android.content.Context;

public final class m_2 {
    public final Context context;

    public m_2(Context context) {
        this.context = context;
    }
}

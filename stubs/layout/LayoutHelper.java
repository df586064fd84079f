// Stand-in for RecyclerView's ViewBoundsCheck.Callback (not served in this form), under the name the code uses.
package layout;

import android.view.View;

public interface LayoutHelper {
    int getParentStart();

    int getParentEnd();

    View getChildAt(int index);

    int getChildStart(View view);

    int getChildEnd(View view);
}

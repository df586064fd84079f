// Stand-in for React Native's NativeGestureUtil (obfuscated name kept): tells the React root view above a
// view that the view started (b) or ended (a) a native gesture. Without a root view nothing is told.
package X6;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import com.facebook.react.uimanager.RootView;

public final class M2_2 {
    private M2_2() {
    }

    private static RootView rootOf(View view) {
        for (ViewParent p = view.getParent(); p != null; p = p.getParent()) {
            if (p instanceof RootView) {
                return (RootView) p;
            }
        }
        return null;
    }

    public static void b(View view, MotionEvent event) {
        RootView root = rootOf(view);
        if (root != null) {
            root.onChildStartedNativeGesture(view, event);
        }
    }

    public static void a(View view, MotionEvent event) {
        RootView root = rootOf(view);
        if (root != null) {
            root.onChildEndedNativeGesture(view, event);
        }
    }
}

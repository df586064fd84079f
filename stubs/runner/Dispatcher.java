// Stand-in for androidx.activity's ComponentActivity back-invoker hook (an R8-merged internal of the served
// library): on create, the OnBackPressedDispatcher takes the activity's OnBackInvokedDispatcher.
package runner;

import android.os.Build;
import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedDispatcher;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

public class Dispatcher extends ComponentActivity {
    public static void addObserverForBackInvoker(Dispatcher activity, OnBackPressedDispatcher dispatcher) {
        activity.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_CREATE && Build.VERSION.SDK_INT >= 33) {
                dispatcher.setOnBackInvokedDispatcher(activity.getOnBackInvokedDispatcher());
            }
        });
    }
}

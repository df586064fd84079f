// Stand-in for the restore-credential callback binder (the Play services process is not rebuilt).
package t6;

import com.google.android.gms.tasks.TaskCompletionSource;

public class d_2 extends O6.b_2 {
    public d_2(TaskCompletionSource source) {
        super(0, source);
    }
}

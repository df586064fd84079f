// Stand-in for React Native's alert-dialog fragment helper (obfuscated name kept; React Native is not
// served here): shows a platform AlertDialog on its activity and reports the pressed button.
package U4;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import com.facebook.react.bridge.Callback;

public final class d_2 {
    public final Activity activity;

    public d_2(Activity activity) {
        this.activity = activity;
    }

    public void showNewAlert(Bundle args, Callback callback) {
        new AlertDialog.Builder(activity)
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.invoke("buttonClicked", which))
                .show();
    }
}

/*
 * Runs one startup step chosen by mode, and some modes schedule the next. Mode 3 posts mode 4 on
 * the main looper after five to six seconds, and mode 4 hands mode 5 to a one-thread executor. Any
 * mode outside 0 to 4 writes the install profile through ProfileInstaller. Mode 0 attaches the
 * audio session controller and mode 1 cancels all background uploads. On Android 13 and later,
 * mode 2 fills empty application locales once from the tag returned by r0.f_2.e.
 */
package app.upload;

import android.app.LocaleManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;

import androidx.core.os.LocaleListCompat;
import androidx.profileinstaller.ProfileInstaller;
import androidx.profileinstaller.ProfileInstallerInitializer;

import com.cyvelor.AudioSessionController;
import com.cyvelor.BackgroundUploadModule;

import java.lang.ref.WeakReference;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class BootTask implements Runnable {

    public final int mode;
    public final Context context;

    public BootTask(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                AudioSessionController.attach(this.context);
                return;
            case 1:
                BackgroundUploadModule.runCancelAll(this.context);
                return;
            case 2: {
                int sdk = Build.VERSION.SDK_INT;
                // Below Android 13 the locale step is skipped, but j.n_2.f is still set below.
                if (sdk >= Build.VERSION_CODES.TIRAMISU) {
                    Context context = this.context;
                    ComponentName componentName = new ComponentName(context, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    // The component's enabled state marks this step as done: it is enabled at the
                    // end, so later boots skip the block.
                    if (context.getPackageManager().getComponentEnabledSetting(componentName) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                        LocaleListCompat locales;
                        resolved: {
                            if (sdk >= Build.VERSION_CODES.TIRAMISU) {
                                n0.f_2 delegates = j.n_2.g;
                                n0.a_2 iterator = new n0.a_2(delegates);
                                // Walks the weak references in j.n_2.g, skipping cleared ones and
                                // those whose k context is null. The first usable entry supplies
                                // the locale system service.
                                while (true) {
                                    Object systemService;
                                    if (iterator.hasNext()) {
                                        j.n_2 delegate = (j.n_2) ((WeakReference) iterator.next()).get();
                                        if (delegate == null) {
                                            continue;
                                        }
                                        Context delegateContext = ((j.x_2) delegate).k;
                                        if (delegateContext == null) {
                                            continue;
                                        }
                                        systemService = delegateContext.getSystemService("locale");
                                    } else {
                                        systemService = null;
                                    }
                                    if (systemService != null) {
                                        LocaleList localeList = ((LocaleManager) systemService).getApplicationLocales();
                                        locales = LocaleListCompat.wrap(localeList);
                                        break resolved;
                                    }
                                    // If the live entry's locale service is null, or no live entry
                                    // is found, the search ends with an empty list.
                                    break;
                                }
                                locales = LocaleListCompat.getEmptyLocaleList();
                            } else {
                                locales = j.n_2.c;
                                if (locales == null) {
                                    locales = LocaleListCompat.getEmptyLocaleList();
                                }
                            }
                        }
                        // The tag is applied only when no application locales are set, so a locale
                        // already chosen is kept.
                        if (locales.isEmpty()) {
                            String tag = r0.f_2.e(context);
                            Object systemService = context.getSystemService("locale");
                            if (systemService != null) {
                                ((LocaleManager) systemService).setApplicationLocales(LocaleList.forLanguageTags(tag));
                            }
                        }
                        // Enabled even when nothing was applied, so the check above is not
                        // repeated.
                        context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    }
                }
                // Set on every pass through mode 2, whatever the SDK level.
                j.n_2.f = true;
                return;
            }
            case 3:
                // From Android 9 an async handler is used, whose messages are not held back by
                // synchronization barriers.
                Handler handler = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Handler.createAsync(Looper.getMainLooper()) : new Handler(Looper.getMainLooper());
                // nextInt(1000) yields 0 to 999, so the delay is 5000 to 5999 ms.
                int randomExtra = new Random().nextInt(Math.max(1000, 1));
                handler.postDelayed(new BootTask(this.context, 4), randomExtra + 5000);
                return;
            case 4:
                // Zero core threads and at most one worker, so the profile write runs off the main
                // thread and the idle worker is not kept.
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue())
                        .execute(new BootTask(this.context, 5));
                return;
            default:
                // Mode 5 and every other unlisted value end here.
                ProfileInstaller.writeProfile(this.context);
                return;
        }
    }

    /**
     * Starts in mode 3, which waits and then writes the profile on a background thread.
     */
    public BootTask(ProfileInstallerInitializer profileInstallerInitializer, Context context) {
        this.mode = 3;
        this.context = context;
    }
}

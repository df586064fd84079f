/*
 * Runs BootTask kinds 2, 3 and 5 against the Robolectric application. Kind 2 copies the locales
 * from AppCompat's stored record to the framework LocaleManager and enables the locales metadata
 * service. Kind 3 schedules a delayed task on the main looper.
 */
package app.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.LocaleManager;
import android.content.ComponentName;
import android.os.LocaleList;
import android.os.Looper;
import android.os.SystemClock;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootTaskTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void storedAppLocalesAreSyncedToTheFrameworkOnce() throws Exception {
        // Writes the locale record AppCompat keeps in app storage, so the first run has fr to
        // sync.
        try (OutputStream out = app.openFileOutput("androidx.appcompat.app.AppCompatDelegate.application_locales_record_file", 0)) {
            out.write("<locales application_locales=\"fr\"/>".getBytes(StandardCharsets.UTF_8));
        }
        LocaleManager locales = app.getSystemService(LocaleManager.class);
        new BootTask(app, 2).run();
        assertEquals("fr", locales.getApplicationLocales().toLanguageTags());
        // Component state 1 is PackageManager's enabled state.
        assertEquals(1, app.getPackageManager().getComponentEnabledSetting(
                new ComponentName(app, "androidx.appcompat.app.AppLocalesMetadataHolderService")));
        assertTrue(j.n_2.f);

        // Once the framework already holds a locale, a second run keeps it instead of copying fr
        // again.
        locales.setApplicationLocales(LocaleList.forLanguageTags("de"));
        new BootTask(app, 2).run();
        assertEquals("de", locales.getApplicationLocales().toLanguageTags());
    }

    @Test
    public void profileWriteIsDelayedFiveToSixSeconds() {
        new BootTask(app, 3).run();
        // The delay is measured against the uptime clock the looper uses; it must fall in [5000,
        // 6000) ms.
        long due = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
        assertTrue(due >= 5000 && due < 6000);
        // Kind 5 is only run, with no result checked.
        new BootTask(app, 5).run();
    }
}

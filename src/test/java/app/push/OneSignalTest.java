/*
 * Drives adapters between the OneSignal SDK and React Native under Robolectric, checking what
 * reaches JS through the context's emitted-event list. The listener tests feed fixed message and
 * notification objects, then read back event names and payloads. PromiseCallback and
 * ReactModulePackage are checked for how they settle a promise and what they create. The last test
 * runs an HMS open coroutine, the OneSignal facade and a fresh SessionModel. The got list collects
 * whatever each test's callbacks deliver.
 */
package app.push;

import static org.junit.Assert.*;

import android.content.Intent;
import app.hms.HmsNotificationHandler;
import app.push2.HmsNotificationOpenCoroutine;
import app.push2.OneSignalFacade;
import app.session.model.SessionModel;
import com.agontuk.RNFusedLocation.RNFusedLocationModule;
import com.brentvatne.exoplayer.ReactExoplayerViewManager;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.onesignal.NotificationOpenedActivityHMS;
import com.onesignal.inAppMessages.IInAppMessage;
import com.onesignal.rnonesignalandroid.RNOneSignal;
import java.util.ArrayList;
import java.util.List;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.BuildersKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OneSignalTest {
    /**
     * The module emits through this context, and the first test reads the events back with
     * getEmittedEvents.
     */
    private final ReactApplicationContext ctx = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    private final RNOneSignal module = new RNOneSignal(ctx);
    private final List<Object> got = new ArrayList<>();

    @Test
    public void sdkEventsReachJs() {
        // One message with id m1 is shared by every in-app event, so each payload can be checked
        // for the same messageId.
        IInAppMessage msg = () -> "m1";
        new InAppMessageClickListener(module).onClick(new O8.b_2() {
            public IInAppMessage getMessage() { return msg; }
            public String getActionId() { return "a"; }
        });
        InAppMessageLifecycleListener l = new InAppMessageLifecycleListener(module);
        l.onWillDisplay(() -> msg);
        l.onDidDisplay(() -> msg);
        l.onWillDismiss(() -> msg);
        l.onDidDismiss(() -> msg);
        // The first five emitted events are the in-app ones, in call order.
        for (Object[] e : ctx.getEmittedEvents()) {
            // Drops the first 22 characters of each event name and compares only the rest.
            got.add(((String) e[0]).substring(22));
            assertEquals("m1", ((ReadableMap) e[1]).getMap("message").getString("messageId"));
        }
        assertEquals(List.of("Clicked", "WillDisplay", "DidDisplay", "WillDismiss", "DidDismiss"), got);
        new NotificationClickListener(module).onClick(new i9.g_2() {
            public String getNotificationId() { return "n1"; }
            public String getTitle() { return "t"; }
            public String getBody() { return "b"; }
            public String getActionId() { return null; }
        });
        // Index 5 is the notification click, the sixth event after the five in-app ones.
        Object[] click = ctx.getEmittedEvents().get(5);
        assertEquals("OneSignal-notificationClicked", click[0]);
        assertEquals("n1", ((ReadableMap) click[1]).getMap("notification").getString("notificationId"));
    }

    @Test
    public void continueResultSettlesThePromiseAndPackagesSupplyModules() {
        Promise p = new Promise() {
            // Only resolve and the Throwable-only reject record anything, so the expected list
            // also pins which reject overload PromiseCallback calls.
            public void resolve(Object v) { got.add(v); }
            public void reject(String c, String m) {}
            public void reject(String c, Throwable t) {}
            public void reject(String c, String m, Throwable t) {}
            public void reject(Throwable t) { got.add(t); }
        };
        Exception e = new Exception();
        // A successful result resolves with its value d, and a failed one rejects with its
        // exception, in that order.
        new PromiseCallback(p).accept(new n8.c_2(true, "d", null));
        new PromiseCallback(p).accept(new n8.c_2(false, null, e));
        assertEquals(List.of("d", e), got);
        // The int chooses what the package supplies: 5 gives a location module, 9 gives two
        // modules and a video view manager, and 0 gives no view managers.
        assertTrue(new ReactModulePackage(5).createNativeModules(ctx).get(0) instanceof RNFusedLocationModule);
        assertEquals(2, new ReactModulePackage(9).createNativeModules(ctx).size());
        assertTrue(new ReactModulePackage(9).createViewManagers(ctx).get(0) instanceof ReactExoplayerViewManager);
        assertTrue(new ReactModulePackage(0).createViewManagers(ctx).isEmpty());
    }

    @Test
    public void hmsOpenFacadeAndSessionModel() throws Exception {
        Ref.ObjectRef<Object> ref = new Ref.ObjectRef<>();
        // The handler records the activity and then the intent; each add returns true, so the &&
        // yields Unit only after both.
        ref.element = (HmsNotificationHandler) (a, i, c) -> got.add(a) && got.add(i) ? Unit.INSTANCE : null;
        NotificationOpenedActivityHMS activity = new NotificationOpenedActivityHMS();
        Intent intent = new Intent();
        // runBlocking waits for the coroutine to finish, so the handler has run before got is
        // checked.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (s, c) -> new HmsNotificationOpenCoroutine(ref, activity, intent).invoke(c));
        assertEquals(List.of(activity, intent), got);
        assertTrue(OneSignalFacade.INSTANCE.init(ctx));
        // Repeated calls return the same instances, and provider() is the same object as
        // serviceProvider().
        assertSame(OneSignalFacade.INSTANCE.user(), OneSignalFacade.INSTANCE.user());
        assertSame(OneSignalFacade.INSTANCE.provider(), OneSignalFacade.INSTANCE.serviceProvider());

        SessionModel s = new SessionModel();
        // A new session has zero active duration and is not valid.
        assertEquals(0L, s.getActiveDuration());
        assertFalse(s.isValid());
        long focus = s.getFocusTime();
        // Focus time is fixed when the session is created, so a 5 ms pause leaves it unchanged.
        Thread.sleep(5);
        assertEquals(focus, s.getFocusTime());
        // Reading the id before it is set throws NullPointerException.
        assertThrows(NullPointerException.class, s::getSessionId);
        s.setSessionId("s");
        assertEquals("s", s.getSessionId());
    }
}

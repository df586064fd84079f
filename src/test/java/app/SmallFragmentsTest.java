/*
 * Robolectric tests over small classes: value types and Nitro structs built through private
 * fromCpp factories, API 31 helpers, an array-backed immutable list and its reversed view, link
 * spans that dispatch topClick through a started React host, a WebView container, and a refresh
 * layout's offsets and touch interception. The got list records, in order, the gesture callbacks
 * that the test's Root view receives.
 */
package app;

import static org.junit.Assert.*;

import W6.T6_2;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Context;
import android.icu.text.DecimalFormat;
import android.net.Uri;
import android.text.TextPaint;
import android.view.*;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import app.compat.AndroidApiCompat;
import app.model.OrderedList;
import app.network.ApiResponse;
import app.refresh.ScrollAwareRefreshLayout;
import app.text.span.LinkSpan;
import app.text.span.PreparedLayoutLinkSpan;
import app.webview.WebViewContainer;
import app.webview.WebViewHost;
import app.work.ExistingPolicy;
import app.work.WorkerResult;
import app.work.constraints.ContentUriTrigger;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactHost;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.N_2;
import com.facebook.react.uimanager.RootView;
import com.facebook.react.views.text.PreparedLayout;
import com.facebook.react.views.text.PreparedLayoutTextView;
import com.jalderix.nitro.iap.*;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import util.immutable.*;
import util.sqlcompat.SqlDateSupport;

/** The small library fragments: values, API 31 helpers, list views and React Native views. */
@RunWith(RobolectricTestRunner.class)
public class SmallFragmentsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Built on the plain application context; the link test uses it as a context the React host
     * did not create.
     */
    private final N_2 rc = new N_2(ctx);
    private final List<Object> got = new ArrayList<>();

    /**
     * Looks up the declared static fromCpp with exactly these parameter types, opens it to
     * reflection and invokes it with a null receiver.
     */
    private static Object fromCpp(Class<?> c, Class<?>[] types, Object... args) throws Exception {
        Method m = c.getDeclaredMethod("fromCpp", types);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    /**
     * Down time and event time are 0 and there is no meta state; only the action and the point
     * vary.
     */
    private static MotionEvent ev(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void valuesAndNitroStructs() throws Exception {
        // Shows the input being sorted: 3, 1, 2 comes back as 1, 2, 3.
        assertEquals(List.of(1, 2, 3), new OrderedList(List.of(3, 1, 2)).items);
        assertTrue(OrderedList.EMPTY.items.isEmpty());
        // 200, 201, 202 and 304 count as success; 204 does not.
        for (int code : new int[] {200, 201, 202, 304, 204}) {
            assertEquals(code != 204, new ApiResponse(code, null, null, null, null).isSuccess());
        }
        assertTrue(SqlDateSupport.sqlDateAvailable);
        assertNotSame(SqlDateSupport.dateAdapter, SqlDateSupport.timeAdapter);
        assertEquals(List.of(ExistingPolicy.CREATE, ExistingPolicy.ALTER, ExistingPolicy.NONE), ExistingPolicy.getEntries());
        assertEquals(7, WorkerResult.getEntries().size());
        Uri u = Uri.parse("content://a");
        ContentUriTrigger t = new ContentUriTrigger(true, u);
        // Equality and hash cover both fields: the same flag and Uri are equal, while a different
        // flag is not.
        assertEquals(t, new ContentUriTrigger(true, u));
        assertEquals(t.hashCode(), new ContentUriTrigger(true, u).hashCode());
        assertNotEquals(t, new ContentUriTrigger(false, u));
        UserChoiceBillingDetails d = (UserChoiceBillingDetails) fromCpp(UserChoiceBillingDetails.class,
                new Class<?>[] {String.class, String[].class}, "t", new String[] {"p"});
        assertEquals("t", d.getExternalTransactionToken());
        assertEquals(new WinBackOfferInputIOS("o"), fromCpp(WinBackOfferInputIOS.class, new Class<?>[] {String.class}, "o"));
        // A null discount amount is passed straight through as a null parameter.
        assertEquals(new NitroDiscountDisplayInfoAndroid(null, 0.5), fromCpp(NitroDiscountDisplayInfoAndroid.class,
                new Class<?>[] {NitroDiscountAmountAndroid.class, Double.class}, null, 0.5));
    }

    @Test
    public void api31HelpersAndListViews() {
        // Pattern "0" formats 5 as "5"; once the sign is always shown, the result is "+5".
        DecimalFormat f = new DecimalFormat("0");
        AndroidApiCompat.enableSignAlwaysShown(f);
        assertEquals("+5", f.format(5));
        JobInfo.Builder job = new JobInfo.Builder(1, new ComponentName(ctx, "x"));
        AndroidApiCompat.setExpedited(job);
        assertTrue(job.build().isExpedited());
        assertNotNull(AndroidApiCompat.createBlurEffect(2f, 2f));
        assertThrows(IllegalArgumentException.class, () -> AndroidApiCompat.getCamcorderProfiles(9999, "0"));

        // Size 3 over a four-element array, so "x" lies outside the list and get(3) throws.
        ArrayImmutableList l = new ArrayImmutableList(3, new Object[] {"a", "b", "c", "x"});
        assertEquals(List.of("a", "b", "c"), l);
        assertThrows(IndexOutOfBoundsException.class, () -> l.get(3));
        assertThrows(UnsupportedOperationException.class, () -> l.set(0, "z"));
        // The reversed view maps index i to size-1-i: "a" moves from 0 to 2, and its subList(1, 3)
        // is "b", "a".
        ImmutableList r = l.reverse();
        assertEquals(List.of("c", "b", "a"), r);
        assertEquals(2, r.indexOf("a"));
        assertEquals(List.of("b", "a"), r.subList(1, 3));
        assertEquals(List.of("b", "c"), l.subList(1, 3));
        // The sub list from 1 records offset 1 into the backing array.
        assertEquals(1, l.subList(1, 3).internalOffset());
        // An iterator placed at 3, the size, steps back to "c"; position 4 is past the size and is
        // rejected with the message below.
        assertEquals("c", new ImmutableListIterator(l, 3).previous());
        assertEquals("index (4) must not be greater than size (3)",
                assertThrows(IndexOutOfBoundsException.class, () -> new ImmutableListIterator(l, 4)).getMessage());
        Iterator<?> it = l.iterator();
        it.next();
        assertThrows(UnsupportedOperationException.class, it::remove);
    }

    @Test
    public void linkPressesDispatchTopClickAndWebViewIsHosted() {
        // A context the host did not create has no dispatcher: the tap is dropped.
        new LinkSpan(7).onClick(new TextView(rc));
        // Starting the host gives a React context whose dispatched events the test can read back.
        ReactHost reactHost = ((ReactApplication) ctx).getReactHost();
        reactHost.start();
        ReactContext reactContext = reactHost.getCurrentReactContext();
        new LinkSpan(7).onClick(new TextView(reactContext));
        PreparedLayoutTextView pv = new PreparedLayoutTextView(reactContext);
        // These three taps add only one event. Without a prepared layout nothing is sent; with
        // layout.d set, span 1 resolves to 200; a plain View sends nothing.
        new PreparedLayoutLinkSpan(1).onClick(pv);
        PreparedLayout layout = new PreparedLayout();
        layout.d = new int[] {100, 200};
        pv.setPreparedLayout(layout);
        new PreparedLayoutLinkSpan(1).onClick(pv);
        new PreparedLayoutLinkSpan(1).onClick(new View(reactContext));
        List<Object[]> events = reactContext.getDispatchedEvents();
        assertEquals(2, events.size());
        assertArrayEquals(new Object[] {"topClick", 7, Arguments.createMap()}, events.get(0));
        // Index 1 into layout.d {100, 200} picks 200 as the target.
        assertEquals(200, events.get(1)[1]);
        LinkSpan span = new LinkSpan(7);
        span.setHasBackground(true);
        span.setBackgroundColor(5);
        TextPaint paint = new TextPaint();
        // With a background turned on, updateDrawState copies colour 5 into paint.bgColor.
        span.updateDrawState(paint);
        assertEquals(5, paint.bgColor);

        WebViewHost host = new WebViewHost(ctx);
        // getParentId reports the id 42 of the container that holds the host; a WebView with no
        // container gives -1.
        WebViewContainer container = new WebViewContainer(rc, host);
        container.setId(42);
        assertSame(host, container.getWebView());
        assertEquals(42, WebViewContainer.getParentId(host));
        assertEquals(-1, WebViewContainer.getParentId(new WebView(ctx)));
    }

    @Test
    public void refreshLayoutWaitsForLayoutAndLeavesSidewaysDrags() {
        ScrollAwareRefreshLayout v = new ScrollAwareRefreshLayout(rc);
        int start = v.getProgressViewStartOffset();
        v.setProgressViewOffset(10f);
        // Before layout, the offset and the refresh request are held back, so neither the start
        // offset nor isRefreshing changes yet.
        v.setRefreshing(true);
        assertEquals(start, v.getProgressViewStartOffset());
        assertFalse(v.isRefreshing());
        class Root extends FrameLayout implements RootView {
            Root() { super(ctx); }
            public void onChildStartedNativeGesture(View child, MotionEvent e) { got.add("start"); }
            public void onChildEndedNativeGesture(View child, MotionEvent e) { got.add("end"); }
            public void requestDisallowInterceptTouchEvent(boolean b) { got.add(b); }
        }
        Root root = new Root();
        root.addView(v);
        // Layout at 100 by 100 applies what was held: start is the T6_2.b of 10 rounded minus the
        // circle diameter, end is the same for 74, and refreshing turns on.
        root.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 100, 100);
        int d = v.getProgressCircleDiameter();
        assertEquals(Math.round(T6_2.b(10f)) - d, v.getProgressViewStartOffset());
        assertEquals(Math.round(T6_2.b(74f)) - d, v.getProgressViewEndOffset());
        assertTrue(v.isRefreshing());
        v.setRefreshing(false);

        // Two pixels past the touch slop: a diagonal move of s on both axes is not intercepted,
        // while a purely vertical move of s is.
        float s = ViewConfiguration.get(ctx).getScaledTouchSlop() + 2;
        v.onInterceptTouchEvent(ev(MotionEvent.ACTION_DOWN, 0, 0));
        assertFalse(v.onInterceptTouchEvent(ev(MotionEvent.ACTION_MOVE, s, s)));
        v.onInterceptTouchEvent(ev(MotionEvent.ACTION_DOWN, 0, 0));
        assertTrue(v.onInterceptTouchEvent(ev(MotionEvent.ACTION_MOVE, 0, s)));
        v.onTouchEvent(ev(MotionEvent.ACTION_UP, 0, s));
        v.requestDisallowInterceptTouchEvent(false);
        // The record shows a gesture start and a disallow request by the time the vertical drag is
        // taken, the end after the up, and the explicit false passed on last.
        assertEquals(List.of("start", true, "end", false), got);
    }
}

/*
 * Checks that DispatchTask with selector 0 moves an observer on an UploadTask's LiveData. A run
 * with a null old entry only registers the new one; a run with both detaches the old entry, so
 * later values reach just the new listener.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.MutableLiveData;

import app.media.UploadTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import messages.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DispatchTaskLiveDataTest {
    @Test
    @SuppressWarnings("unchecked")
    public void observerIsSwappedOnTheLiveData() {
        UploadTask observable = new UploadTask(1);
        List<Message> first = new ArrayList<>();
        List<Message> second = new ArrayList<>();
        // Both entries use a direct executor, so delivered values land in the lists before the
        // assertions.
        ListenerEntry old = new ListenerEntry(Runnable::run, first::add);
        ListenerEntry next = new ListenerEntry(Runnable::run, second::add);
        new DispatchTask(0, observable, null, old).run();
        MutableLiveData<Object> liveData = (MutableLiveData<Object>) observable.source;
        assertTrue(liveData.hasObservers());
        new DispatchTask(0, observable, old, next).run();
        // Only second receives the value, showing the old entry was detached rather than left
        // alongside the new one.
        liveData.setValue(Message.ACTIVE);
        assertTrue(first.isEmpty());
        assertEquals(Arrays.asList(Message.ACTIVE), second);
    }
}

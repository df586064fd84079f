/*
 * Checks two jobs of ModuleRunnable, chosen by its last int argument. Kind 0 shows a dev-loading
 * message. Kind 1 creates a new conversation and sends it through the MessageSender registered
 * under MESSAGE_SENDER_KEY, then updates the controller.
 */
package app.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.chat.ChatActivityController;
import app.chat.MessageSender;
import app.conversation.ConversationFactory;
import app.dispatch.ChatSession;
import app.dispatch.SendOptions;
import app.registry.ComponentRegistry;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.devloading.DevLoadingModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ModuleRunnableTest {
    @Test
    public void devLoadingMessageIsShown() {
        DevLoadingModule module = new DevLoadingModule(new ReactApplicationContext(RuntimeEnvironment.getApplication()));
        // Kind 0 sets the message on the module and also shows it as a toast.
        new ModuleRunnable(module, "Loading", 1.0, 2.0, true, 0).run();
        assertEquals("Loading", module.lastMessage);
        assertEquals("Loading", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void messageIsSentOnTheCurrentSessionsNewConversation() {
        ChatSession session = new ChatSession();
        ChatActivityController controller = new ChatActivityController(session);
        ComponentRegistry registry = new ComponentRegistry();
        MessageSender sender = new MessageSender();
        registry.register(ComponentRegistry.MESSAGE_SENDER_KEY, sender);
        SendOptions options = new SendOptions();
        // Kind 1 puts a new conversation on the controller, sends it with the options and counts
        // one controller update.
        new ModuleRunnable(controller, new ConversationFactory(), session, registry, options, 1).run();
        assertNotNull(controller.conversation);
        assertArrayEquals(new Object[] {controller.conversation, options}, sender.sent.get(0));
        assertEquals(1, controller.updates);

        // A ChatSession other than the controller's sends nothing, so sent keeps one entry.
        new ModuleRunnable(controller, new ConversationFactory(), new ChatSession(), registry, options, 1).run();
        assertEquals(1, sender.sent.size());

        Object sent = controller.conversation;
        // With no sender registered, the run throws only after replacing the conversation, and the
        // update count stays at 1, so the update comes after the send.
        ModuleRunnable noSender = new ModuleRunnable(controller, new ConversationFactory(), session, new ComponentRegistry(), options, 1);
        assertThrows(NullPointerException.class, noSender::run);
        assertTrue(controller.conversation != sent);
        assertEquals(1, controller.updates);
    }
}

// Stand-in for the chat screen controller of an unidentified library (origin unknown): its current session,
// its conversation, and the view of it that update() refreshes.
package app.chat;

import app.dispatch.ChatSession;

public class ChatActivityController {
    private final ChatSession current;
    public Object conversation;
    public Object shownConversation;
    public int updates;

    public ChatActivityController(ChatSession current) {
        this.current = current;
    }

    public ChatSession currentSession() {
        return current;
    }

    public void update() {
        shownConversation = conversation;
        updates++;
    }
}

// Stand-in for the conversation factory of an unidentified chat library (origin unknown).
package app.conversation;

import app.dispatch.ChatSession;

public class ConversationFactory {
    public Object create(ChatSession session, boolean fresh) {
        return new Conversation(session, fresh);
    }

    public static final class Conversation {
        public final ChatSession session;
        public final boolean fresh;

        Conversation(ChatSession session, boolean fresh) {
            this.session = session;
            this.fresh = fresh;
        }
    }
}

// Plain stand-in for the sending service of an unidentified chat library (origin unknown): keeps what it sends.
package app.chat;

import app.dispatch.SendOptions;
import java.util.ArrayList;
import java.util.List;

public class MessageSender {
    public final List<Object[]> sent = new ArrayList<>();

    public void send(Object conversation, SendOptions options) {
        sent.add(new Object[] {conversation, options});
    }
}

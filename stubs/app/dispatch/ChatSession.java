// Stand-in for a chat session value of an unidentified library (origin unknown); compared by identity.
package app.dispatch;

public class ChatSession {
}

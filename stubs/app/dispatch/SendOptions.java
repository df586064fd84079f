// Stand-in for the send options of an unidentified chat library (origin unknown); a plain value.
package app.dispatch;

public class SendOptions {
}

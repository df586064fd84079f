// Stand-in for React Native's ReactSpan marker (internal name): marks the spans React Native's text sets.
package app.text.span;

public interface SpanClickListener {
}

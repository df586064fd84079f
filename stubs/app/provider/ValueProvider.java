// Stand-in for a library's value supplier (merged under this name): gives one value on request.
package app.provider;

public interface ValueProvider {
    Object value();
}

// Stand-in for React Native's default host builder slot (kept under the project's name): the host
// delegate only keeps it.
package app.media;

public final class ReactHostFactory {
    public final int kind;

    public ReactHostFactory(int kind) {
        this.kind = kind;
    }
}

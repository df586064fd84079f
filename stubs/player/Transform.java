// Stand-in for a Media3 state update function (a private of the served library).
package player;

public interface Transform {
    Object apply(Object state);
}

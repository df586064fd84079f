// Stand-in for Media3's Bundleable marker as these value classes use it (Media3's own type requires
// toBundle(), which they lack): a marker with no methods.
package app.model;

public interface Bundleable {
}

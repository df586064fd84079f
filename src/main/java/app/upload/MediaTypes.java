/*
 * Pairs an image flag with a video flag as a value type whose equals, hashCode and toString all
 * use both flags.
 */
package app.upload;

public final class MediaTypes {
    public final boolean image;
    public final boolean video;

    public MediaTypes(boolean image, boolean video) {
        this.image = image;
        this.video = video;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof MediaTypes)) {
            return false;
        } else {
            MediaTypes that = (MediaTypes)other;
            if (this.image != that.image) {
                return false;
            } else {
                return this.video == that.video;
            }
        }
    }

    @Override
    public final int hashCode() {
        int result = Boolean.hashCode(this.image);
        // Boolean.hashCode gives 1231 for true and 1237 for false, so image true and video false
        // gives 1231 * 31 + 1237 = 39398.
        return result * 31 + Boolean.hashCode(this.video);
    }

    @Override
    public final String toString() {
        return "Types(image=" + this.image + ", video=" + this.video + ")";
    }
}

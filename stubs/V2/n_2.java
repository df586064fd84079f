// Stand-in for CameraX's AudioSettings builder (not served): a source, sample rate, channel count and format.
package V2;

public final class n_2 {
    public Integer a;
    public Integer b;
    public Integer c;
    public Integer d;

    /** Builds the immutable settings. */
    public Settings c() {
        String missing = "";
        // A field left null throws NullPointerException on unboxing here, while CameraX's
        // AutoValue builder reports missing properties with IllegalStateException.
        if (a == -1) {
            missing += " audioSource";
        }
        if (b <= 0) {
            missing += " sampleRate";
        }
        if (c <= 0) {
            missing += " channelCount";
        }
        if (d == -1) {
            missing += " audioFormat";
        }
        if (!missing.isEmpty()) {
            throw new IllegalArgumentException("Required settings missing or non-positive:" + missing);
        }
        return new Settings(a, b, c, d);
    }

    public static final class Settings {
        public final int audioSource;
        public final int sampleRate;
        public final int channelCount;
        public final int audioFormat;

        Settings(int audioSource, int sampleRate, int channelCount, int audioFormat) {
            this.audioSource = audioSource;
            this.sampleRate = sampleRate;
            this.channelCount = channelCount;
            this.audioFormat = audioFormat;
        }
    }
}

// Stand-in for emoji2's MetadataRepoLoaderCallback (emoji2 is not served).
package W6;

public abstract class h5_2 {
    public abstract void a(Throwable t);

    public abstract void onLoaded(Object repo);
}

// Stand-in for Media3's MediaSourceHolderSnapshot (a private of the served library): an item and its timeline.
package player;

public class PlaylistItem {
    public timelines.MediaTimeline timeline;
}

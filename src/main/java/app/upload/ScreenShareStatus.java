package app.upload;

/** Where a screen share stands; every stop path returns it to IDLE. */
public enum ScreenShareStatus {
    IDLE,
    CONSENT,
    STARTING,
    SHARING
}

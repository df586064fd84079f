package app.upload;

/** Companion of BackgroundUploadModule; it has no members. */
public final class ModuleCompanion {
    public ModuleCompanion() {
    }
}

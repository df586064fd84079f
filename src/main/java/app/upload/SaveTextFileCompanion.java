package app.upload;

/**
 * Companion of SaveTextFileModule; it holds no members.
 */
public final class SaveTextFileCompanion {
}

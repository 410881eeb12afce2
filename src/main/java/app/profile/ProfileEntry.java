package app.profile;

/** One dex file's part of a profile. */
public final class ProfileEntry {
}

package androidx.profileinstaller;

/**
 * Stand-in for the profile installer's startup initializer, which the app startup library
 * creates.
 */
public final class ProfileInstallerInitializer {
}

package config;

/** The emoji loader's settings, handed to EmojiInitCallback when loading succeeds. */
public class ConfigBuilder {
}

/*
 * Provides whitespace trimming, blank checks and an optionally case-insensitive substring search
 * over CharSequence values.
 */
package text;

public final class Strings {
    private Strings() {
    }

    /** Drops leading and trailing whitespace. */
    public static CharSequence trim(CharSequence text) {
        int start = 0;
        int end = text.length();
        while (start < end && Character.isWhitespace(text.charAt(start))) {
            start++;
        }
        // Because this loop stops at start, an all-whitespace input ends empty: for two spaces,
        // start reaches 2 and this loop never runs.
        while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        // For " ab ", start is 1 and end is 3, which gives "ab".
        return text.subSequence(start, end);
    }

    public static boolean isBlank(CharSequence text) {
        return trim(text).length() == 0;
    }

    public static boolean contains(CharSequence text, CharSequence part, boolean ignoreCase) {
        String haystack = text.toString();
        String needle = part.toString();
        if (!ignoreCase) {
            return haystack.contains(needle);
        }
        // Tries each start index where the needle still fits; for "Hello" and "LL", i is 2. An
        // empty part matches at index 0, the same as String.contains.
        for (int i = 0; i + needle.length() <= haystack.length(); i++) {
            if (haystack.regionMatches(true, i, needle, 0, needle.length())) {
                return true;
            }
        }
        return false;
    }
}

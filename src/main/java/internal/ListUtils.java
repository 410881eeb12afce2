/*
 * Builds a fixed-size list backed by the given string array, using Arrays.asList.
 */
package internal;

import java.util.Arrays;
import java.util.List;

public final class ListUtils {
    private ListUtils() {
    }

    public static List<String> listOf(String... items) {
        return Arrays.asList(items);
    }
}

/*
 * Keeps one mutable boolean that several callbacks can read and set; the class is serializable.
 */
package runtime;

import java.io.Serializable;

/** A flag shared between callbacks. */
public final class Holder implements Serializable {
    public boolean value;
}

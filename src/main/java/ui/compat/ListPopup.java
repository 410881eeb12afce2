/*
 * Exposes the drop-down list as a public field that callers read and replace directly.
 */
package ui.compat;

/** A popup that shows its items in a drop-down list, null until it is shown. */
public final class ListPopup {
    public DropDownList dropDownList;
}

/*
 * Two constants, ALWAYS and LAST, with no fields or methods.
 */
package app.colorpicker;

public enum VisibilityPolicy {

    ALWAYS,

    LAST
}

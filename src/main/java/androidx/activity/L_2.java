/*
 * Declares a marker interface that adds no members to the type it extends.
 */
package androidx.activity;

public interface L_2 extends androidx.lifecycle.r_2 {
}

/*
 * Implements Callback and adds no members of its own.
 */
package app.core;

import app.callbacks.Callback;

public final class PlaceholderListener implements Callback {
}

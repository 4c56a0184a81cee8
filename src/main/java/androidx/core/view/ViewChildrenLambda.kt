package androidx.core.view

import android.view.View
import android.view.ViewGroup

fun View.viewChildren(): Sequence<Any?> {
	return sequence<Any?> {
		// The receiver comes first, so a plain View yields a one-element sequence.
		yield(this@viewChildren)
		if (this@viewChildren is ViewGroup) {
			// walks the whole subtree, not only the direct children
			yieldAll(ViewTreeIterator(ViewGroupIterator(this@viewChildren)))
		}
	}
}

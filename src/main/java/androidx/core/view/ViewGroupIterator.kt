/*
 * Iterates either a ViewGroup's direct children or an array's elements, chosen by which
 * constructor set kind, with one cursor in index. Only the ViewGroup form supports remove.
 */
package androidx.core.view

import android.view.ViewGroup

class ViewGroupIterator : MutableIterator<Any?> {

	private val kind: Int
	private val source: Any

	constructor(group: ViewGroup) {
		kind = 0
		source = group
	}

	constructor(array: Array<Any?>) {
		kind = 1
		source = array
	}

	private var index = 0

	override fun hasNext(): Boolean = when (kind) {
        0 -> index < (source as ViewGroup).childCount
        else -> index < (source as Array<*>).size
    }

	override fun next(): Any? = when (kind) {
        0 -> (source as ViewGroup).getChildAt(index++) ?: throw IndexOutOfBoundsException()
        else -> {
            try {
                (source as Array<*>)[index++]
            } catch (e: ArrayIndexOutOfBoundsException) {
                // Undoes the increment, so a failed next leaves the cursor unchanged.
                index--
                throw NoSuchElementException(e.message)
            }
        }
    }

	override fun remove() {
		when (kind) {
            // Pre-decrement removes the child last returned by next and leaves index on the child
            // that shifts into its place.
            0 -> (source as ViewGroup).removeViewAt(--index)
            else -> throw UnsupportedOperationException("Operation is not supported for read-only collection")
        }
	}

}

/*
 * Pools up to maxSize instances in a fixed array used as a stack: release pushes, acquire pops the
 * most recent one or returns null when empty.
 */
package androidx.core.util

class ObjectPool<T : Any>(maxSize: Int = 256) {

	private val items = arrayOfNulls<Any>(maxSize.also {
		require(it > 0) { "The max pool size must be > 0" }
	})

	public var size = 0
		private set

	public fun acquire(): T? {
		if (size > 0) {
			val lastIndex = size - 1
			@Suppress("UNCHECKED_CAST")
			val result = items[lastIndex] as T
			items[lastIndex] = null
			size -= 1
			return result
		}
		return null
	}

	/**
	 * Unlike release, there is no duplicate check and no report when the pool is full.
	 */
	public fun releaseUnchecked(instance: T?) {
		if (size < items.size) {
			items[size] = instance
			size += 1
		}
	}

	public fun release(instance: T): Boolean {
		// Scans every slot by identity, so releasing an instance that is already pooled throws
		// IllegalStateException.
		check(items.none { it === instance }) { "Already in the pool!" }
		return if (size < items.size) {
			items[size] = instance
			size += 1
			true
		} else {
			false
		}
	}

}

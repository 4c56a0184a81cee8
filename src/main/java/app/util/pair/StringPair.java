/*
 * Immutable pair of two strings with value-based equality, hashing and a record-style text form;
 * all three methods work from the same two-element array of first and second.
 */
package app.util.pair;

import java.util.Arrays;

import app.common.PrefKeys;

public final class StringPair extends PrefKeys {
	public final String first;
	public final String second;

	public StringPair(String first, String second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public final boolean equals(Object obj) {
		// Requires the exact same class; Arrays.equals then compares each position with equals and
		// counts two nulls as equal, so ("x", null) equals ("x", null).
		if (obj != null && StringPair.class == obj.getClass()) {
			StringPair other = (StringPair) obj;
			return Arrays.equals(new Object[]{this.first, this.second}, new Object[]{other.first, other.second});
		} else {
			return false;
		}
	}

	@Override
	public final int hashCode() {
		// Equal pairs build the same element array, and the class hash is fixed within a run, so
		// equal pairs give equal hashes.
		int hashCode = Arrays.hashCode(new Object[]{this.first, this.second}) * 31;
		return StringPair.class.hashCode() + hashCode;
	}

	@Override
	public final String toString() {
		Object[] values = new Object[]{this.first, this.second};
		// record-style component names, separated by ';'
		String[] fieldNames = "a;b".length() == 0 ? new String[0] : "a;b".split(";");
		StringBuilder result = new StringBuilder();
		result.append(StringPair.class.getSimpleName());
		result.append("[");

		for (int i = 0; i < fieldNames.length; i++) {
			result.append(fieldNames[i]);
			result.append("=");
			result.append(values[i]);
			if (i != fieldNames.length - 1) {
				result.append(", ");
			}
		}

		return result.append("]").toString();
	}
}

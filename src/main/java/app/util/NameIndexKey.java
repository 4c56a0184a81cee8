package app.util;

/**
 * Value key of a name and an index; name must not be null, because equals and hashCode dereference
 * it.
 */
public final class NameIndexKey {

    public final String name;
    public final int index;

    public NameIndexKey(String name, int index) {
        this.name = name;
        this.index = index;
    }

    @Override
    public final boolean equals(Object o) {
        // 1. Same object reference? → equal
        if (this == o) return true;

        // 2. Other object is not an instance of this class → not equal
        if (!(o instanceof NameIndexKey)) return false;
        
        NameIndexKey other = (NameIndexKey) o;
        
        // 3. Compare primitive fields.
        //    If index differs — immediately not equal (without touching name).
        if (this.index != other.index) return false;
        
        // 4. After index matches, compare name.
        return this.name.equals(other.name);
    }

    @Override
    public final int hashCode() {
        // Combine fields with a prime multiplier.
        int result = name.hashCode();
        // Example: name hash 7, index 2 gives 31 * 7 + 2 = 219.
        result = 31 * result + index;
        return result;
    }
}

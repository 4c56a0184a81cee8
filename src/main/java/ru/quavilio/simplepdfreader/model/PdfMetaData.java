package ru.quavilio.simplepdfreader.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * One document metadata entry (key such as "Title" or "Author", and its text); equals and
 * hashCode use the key only, so an edited value replaces the entry with the same key.
 */
public class PdfMetaData implements Serializable {
    /**
     * Changing this id makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1009L;

    private final String key;
    private final String value;

    public PdfMetaData(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        // Only the key is compared, so entries with the same key but different values are equal. A
        // null key equals only another null key.
        if (that instanceof PdfMetaData) {
            return Objects.equals(key, ((PdfMetaData) that).key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the key alone to agree with equals. Adding the value would let equal entries hash
        // differently.
        return Objects.hash(key);
    }
}

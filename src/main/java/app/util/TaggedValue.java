/*
 * Pairs a string tag with a ResultHolder, both fixed at construction.
 */
package app.util;

import work.ResultHolder;

public final class TaggedValue {

    public final String tag;

    public final ResultHolder value;

    public TaggedValue(String tag, ResultHolder value) {
        this.tag = tag;
        this.value = value;
    }
}

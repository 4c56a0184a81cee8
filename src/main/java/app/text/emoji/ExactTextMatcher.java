/*
 * Compares text spans with one fixed string and also serves that string as a text query. bind does
 * nothing, and a() returns the matcher itself.
 */
package app.text.emoji;

import android.text.TextUtils;

import app.query.QueryProgram;
import app.query.TextQuery;

public class ExactTextMatcher implements androidx.emoji2.text.n_2, TextQuery {
    public String text;

    public ExactTextMatcher(String text) {
        this.text = text;
    }

    @Override
    public Object a() {
        return this;
    }

    @Override
    public boolean b(CharSequence charSequence, int start, int end, androidx.emoji2.text.u_2 metadata) {
        // on an exact match, set flag 4 on the metadata and return false
        if (TextUtils.equals(charSequence.subSequence(start, end), this.text)) {
            // & 3 keeps only the low two bits before adding 4, so other high bits are cleared;
            // e.g. c = 9 becomes 1 | 4 = 5.
            metadata.c = metadata.c & 3 | 4;
            return false;
        }
        return true;
    }

    @Override
    public void bind(QueryProgram program) {
    }

    @Override
    public String getText() {
        return this.text;
    }

    /**
     * With this constructor text stays null, so b never finds a match until text is set.
     */
    public ExactTextMatcher() {
    }
}

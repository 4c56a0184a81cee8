/*
 * Wraps a Bitmap as a value object so PdfListAdapter.setFileCover can pass it to notifyItemChanged
 * as a payload; equality and hashing follow the wrapped bitmap through Arrays.equals and
 * Arrays.hashCode, so two keys holding equal bitmaps, or both null, are equal.
 */
package app.pdf.list;

import android.graphics.Bitmap;

import java.util.Arrays;

import app.common.PrefKeys;

public final class BitmapKey extends PrefKeys {

    public final Bitmap bitmap;

    public BitmapKey(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean equal = false;
        if (obj != null) {
            Class<?> cls = obj.getClass();
            if (BitmapKey.class == cls) {
                equal = Arrays.equals(new Object[]{this.bitmap}, new Object[]{((BitmapKey) obj).bitmap});
            }
        }
        return equal;
    }

    @Override
    public final int hashCode() {
        return BitmapKey.class.hashCode() + (Arrays.hashCode(new Object[]{this.bitmap}) * 31);
    }

    @Override
    public final String toString() {
        Object[] objArr = {this.bitmap};
        // "a" is not empty, so split yields the single name "a" and the loop runs once, producing
        // BitmapKey[a=<bitmap>].
        String[] split = "a".length() == 0 ? new String[0] : "a".split(";");
        StringBuilder sb = new StringBuilder();
        sb.append(BitmapKey.class.getSimpleName());
        sb.append("[");
        for (int i = 0; i < split.length; i++) {
            sb.append(split[i]);
            sb.append("=");
            sb.append(objArr[i]);
            if (i != split.length - 1) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }
}

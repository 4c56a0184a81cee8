/*
 * Bundles the choices for turning pages of a PdfFile3 into images: a compression quality, a Bitmap
 * compression format and the source file. The fields are final, and the class gives record-style
 * accessors, equality, hashing and a text form over those three values.
 */
package ru.quavilio.simplepdfreader.model;

import android.graphics.Bitmap;

import app.common.PrefKeys;

import java.util.Arrays;

public final class ImageConverterSettings extends PrefKeys {
    private final int quality;
    private final Bitmap.CompressFormat format;
    private final PdfFile3 pdfFile;

    public ImageConverterSettings(int quality, Bitmap.CompressFormat format, PdfFile3 pdfFile) {
        this.quality = quality;
        this.format = format;
        this.pdfFile = pdfFile;
    }

    /**
     * Matches only objects of exactly this class. Arrays.equals compares the three values pairwise
     * with equals, so two PDF files count as equal when their paths match.
     */
    @Override
    public final boolean equals(Object o) {
        if (o != null) {
            if (ImageConverterSettings.class == o.getClass()) {
                return Arrays.equals(new Object[]{this.quality, this.format, this.pdfFile}, new Object[]{((ImageConverterSettings) o).quality, ((ImageConverterSettings) o).format, ((ImageConverterSettings) o).pdfFile});
            }
        }
        return false;
    }

    public Bitmap.CompressFormat format() {
        return this.format;
    }

    @Override
    public final int hashCode() {
        return (Arrays.hashCode(new Object[]{this.quality, this.format, this.pdfFile}) * 31) + ImageConverterSettings.class.hashCode();
    }

    public PdfFile3 pdfFile() {
        return this.pdfFile;
    }

    public int quality() {
        return this.quality;
    }

    /**
     * Pairs each name from the semicolon list with the value at the same index; e.g. quality 90
     * with JPEG gives "ImageConverterSettings[quality=90, format=JPEG, pdfFile=...]".
     */
    @Override
    public final String toString() {
        Object[] values = {this.quality, this.format, this.pdfFile};
        String[] split;
        if ("quality;format;pdfFile".length() == 0) {
            split = new String[0];
        } else {
            split = "quality;format;pdfFile".split(";");
        }
        StringBuilder sb = new StringBuilder("ImageConverterSettings[");
        for (int i = 0; i < split.length; i++) {
            sb.append(split[i]);
            sb.append("=");
            sb.append(values[i]);
            if (i != split.length - 1) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }
}

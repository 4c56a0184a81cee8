/*
 * Holds either a single character or a whole word, along with its bounds, a group number and a
 * selection flag. Each constructor sets only one of symbol and word, leaving the other at its
 * default ('\0' or null).
 */
package ru.quavilio.pdfium.common;

import android.graphics.RectF;

public class DocLetter {
    private RectF bounds;
    private int group;
    private boolean select;
    private char symbol;
    private String word;

    public DocLetter(char symbol, RectF bounds, int group) {
        this.symbol = symbol;
        // Normalizes the caller's RectF in place so that left <= right and top <= bottom; null is
        // stored unchanged.
        if (bounds != null) {
            bounds.sort();
        }
        this.bounds = bounds;
        this.group = group;
    }

    public DocLetter(String word, RectF bounds, int group) {
        this.word = word;
        if (bounds != null) {
            bounds.sort();
        }
        this.bounds = bounds;
        this.group = group;
    }

    public RectF getBounds() {
        return this.bounds;
    }

    public int getGroup() {
        return this.group;
    }

    public char getSymbol() {
        return this.symbol;
    }

    public String getWord() {
        return this.word;
    }

    public boolean isSelected() {
        return this.select;
    }

    public boolean isWord() {
        // An empty word counts the same as a null one, so a letter built with "" reports false.
        String word = this.word;
        return word != null && !word.isEmpty();
    }

    public boolean isWordSymbol() {
        char symbol = this.symbol;
        // Counts digits and every char from 'A' upward, so lowercase and non-ASCII letters and
        // also '[' and '_' pass, while space, '-', '.' and '\0' do not.
        return (symbol >= '0' && symbol <= '9') || symbol >= 'A';
    }

    public void setSelected(boolean select) {
        this.select = select;
    }
}

package ru.quavilio.pdfviewer;

import android.view.View;

import java.util.List;

import ru.quavilio.pdfium.common.DocFindWord;

/**
 * Hands a page's search hits to the find-result overlay on the UI thread (kind 1).
 */
public final class FindRunnable implements Runnable {
    public final View view;
    public final int page;
    public final List<DocFindWord> words;
    public final int kind;

    public FindRunnable(View view, int page, List<DocFindWord> words, int kind) {
        this.view = view;
        this.page = page;
        this.words = words;
        this.kind = kind;
    }

    @Override
    public void run() {
        ((FindResultView) view).addWords(page, words);
    }
}

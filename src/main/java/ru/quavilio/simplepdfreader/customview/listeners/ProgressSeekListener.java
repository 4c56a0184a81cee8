package ru.quavilio.simplepdfreader.customview.listeners;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import ru.quavilio.simplepdfreader.R;
import ru.quavilio.simplepdfreader.customview.PdfViewer;

/**
 * Mode 0 drives page navigation on a PdfViewer; any other mode updates a percentage label (the
 * compression level of the convert-to-images dialog). The target must be the matching type or the cast throws.
 */
public final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final View target;
    public final int mode;

    public ProgressSeekListener(View view, int mode) {
        this.mode = mode;
        this.target = view;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        View view = target;
        switch (this.mode) {
            case 0:
                PdfViewer pdfViewer = (PdfViewer) view;
                // The indicator follows the bar; pages are 0-based internally, so progress 0 of
                // 10 shows "1 / 10".
                pdfViewer.pageText.setText((progress + 1) + " / " + pdfViewer.pageCount);
                return;
            default:
                TextView textView = (TextView) view;
                textView.setText(textView.getContext().getString(R.string.compression_level, progress + "%"));
                return;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        int currentMode = this.mode;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        View view = target;
        switch (this.mode) {
            case 0:
                ((PdfViewer) view).pdfView.moveToPage(seekBar.getProgress(), false);
                return;
            default:
                TextView textView = (TextView) view;
                textView.setText(textView.getContext().getString(R.string.compression_level, seekBar.getProgress() + "%"));
                return;
        }
    }

    private final void releaseBar(SeekBar seekBar) {
    }

    private final void resetBar(SeekBar seekBar) {
    }
}

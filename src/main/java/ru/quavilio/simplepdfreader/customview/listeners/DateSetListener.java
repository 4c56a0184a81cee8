/*
 * Handles a chosen date by opening a 12-hour time picker, seeded with the stored hour and minute.
 * It passes the picked year, month and day, plus the metadata entry, on to TimeSetListener. That
 * listener builds the final date value and starts the save.
 */
package ru.quavilio.simplepdfreader.customview.listeners;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;

import ru.quavilio.simplepdfreader.customview.PdfMetaEditor;
import ru.quavilio.simplepdfreader.model.PdfMetaData;

public final class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final PdfMetaEditor editor;
    public final PdfMetaData metaData;
    /**
     * Starting hour of day (0–23) and minute shown in the time picker; the date comes only from
     * onDateSet's arguments.
     */
    public final int hour;
    public final int minute;

    public DateSetListener(PdfMetaEditor editor, PdfMetaData metaData, int hour, int minute) {
        this.editor = editor;
        this.metaData = metaData;
        this.hour = hour;
        this.minute = minute;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        final PdfMetaEditor editor = this.editor;
        // The final false selects a 12-hour clock; the time picker's callback receives the date
        // fixed here.
        final TimePickerDialog timePickerDialog = new TimePickerDialog(
                editor.getContext(),
                new TimeSetListener(editor, year, month, day, metaData),
                hour,
                minute,
                false);
        timePickerDialog.show();
    }
}

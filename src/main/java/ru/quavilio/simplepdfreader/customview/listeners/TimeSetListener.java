/*
 * Completes the date-time pick that DateSetListener starts. It joins the stored date with the
 * chosen time in local time and formats the result as a PDF date string in UTC. It then starts a
 * MetaSaveThread that writes a new metadata entry with the original key and this value.
 */
package ru.quavilio.simplepdfreader.customview.listeners;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import ru.quavilio.simplepdfreader.customview.PdfMetaEditor;
import ru.quavilio.simplepdfreader.model.PdfMetaData;

public final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {

    public final PdfMetaEditor editor;
    public final int year;
    public final int month;
    public final int day;
    public final PdfMetaData metaData;

    public TimeSetListener(PdfMetaEditor editor, int year, int month, int day, PdfMetaData metaData) {
        this.editor = editor;
        this.year = year;
        this.month = month;
        this.day = day;
        this.metaData = metaData;
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        final PdfMetaEditor editor = this.editor;
        final Calendar calendar = Calendar.getInstance();
        // The month is zero-based, as DatePicker supplies it and Calendar expects, so it needs no
        // adjustment.
        calendar.set(year, month, day, hour, minute);
        final Date date = calendar.getTime();

        // PDF date string, written in UTC
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The value is "D:", fourteen digits and "Z". For example, 14:30 picked in a UTC+3 zone
        // puts 11 and 30 in the hour and minute digits.
        final String formatted = "D:" + simpleDateFormat.format(date) + "Z";
        final PdfMetaData metadata = new PdfMetaData(
                metaData.getKey(),
                formatted);
        new MetaSaveThread(editor, metadata).start();
    }
}

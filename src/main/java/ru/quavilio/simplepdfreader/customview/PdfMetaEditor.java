/*
 * Opens a PDF through PdfiumCore and lists its metadata key and value pairs in a RecyclerView.
 * loadDocument first computes the file's SHA1 if it is missing and passes it on. It then opens the
 * file read-only with the given password and calls getMetaTags. getMetaTags reuses metadata cached
 * on the file, or reads, sorts and stores it in the library and in each of the activity's list
 * adapters. pdfFile must be set before loadDocument is called.
 */
package ru.quavilio.simplepdfreader.customview;

import app.dispatch.TaskRunnable2;
import app.dispatch.ActionListener;

import app.util.FileUtils;

import app.listeners.ActivityActions;

import app.pdf.list.PdfListAdapter;
import app.pdf.list.MixedItemAdapter;
import app.pdf.list.PdfSectionAdapter;

import app.core.PdfLibrary;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.quavilio.pdfium.PdfPasswordException;
import ru.quavilio.pdfium.PdfiumCore;
import ru.quavilio.pdfium.common.ICore;
import ru.quavilio.pdfium.common.IDocument;
import ru.quavilio.simplepdfreader.activity.MainActivity;
import ru.quavilio.simplepdfreader.model.PdfFile3;
import ru.quavilio.simplepdfreader.model.PdfMetaData;

public class PdfMetaEditor extends LinearLayout {

    public static final int DEFAULT_FLAGS = 0;

    public final MixedItemAdapter metaAdapter; // Адаптер для списка с метатегами

    public boolean passwordRequired = false; // Требуется ли пароль

    public String password = null; // Пароль

    public IDocument document; // PDF файл

    public PdfiumCore pdfiumCore; // Работа с PDF

    public PdfFile3 pdfFile; // PDF файл

    public ActivityActions callbacks; // Колбеки

    public PdfMetaEditor(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        View.inflate(context, 2131493003, this);

        final RecyclerView metaList = findViewById(2131296916);
        // The adapter starts empty and is filled only by getMetaTags.
        metaAdapter = new MixedItemAdapter(new ActionListener(4, this));
        metaList.setAdapter(metaAdapter);
    }

    /**
     * Загружаем файл с учётом пароля
     * <br>Также получим и возьмём SHA1 хеш файла,
     * если он ещё не был вычислен
     * */
    public final void loadDocument(String password) {
        // Проверяем, надо ли рассчитать SHA1 для файла
        if (pdfFile.getSha1() == null) {
            // The hash is stored in the library and in the recent, favorite and document adapters,
            // plus the file list adapter when one is set. If the hash is null or callbacks is
            // unset, nothing is stored.
            String hash = FileUtils.sha1OfFile(new File(pdfFile.getPath()));
            if (hash != null && callbacks != null) {
                PdfLibrary.getInstance().setSha1ForPath(pdfFile.getPath(), hash);
                String path = pdfFile.getPath();
                MainActivity activity = callbacks.activity;
                PdfSectionAdapter sections = activity.pagerAdapter;
                sections.recentAdapter.setFileSha1(path, hash);
                sections.favoriteAdapter.setFileSha1(path, hash);
                sections.documentAdapter.setFileSha1(path, hash);
                if (activity.fileList.getAdapter() != null) {
                    ((PdfListAdapter) activity.fileList.getAdapter()).setFileSha1(path, hash);
                }
            }
        }
        // A new core is created on each load, and document is cleared first, so a failed open
        // leaves it null.
        pdfiumCore = new PdfiumCore(getContext());
        document = null;
        try {
            // Грузим файл
            File file = new File(pdfFile.getPath());
            getContext();
            ICore core = pdfiumCore;
            final Uri uri = Uri.fromFile(file);
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            document = core.newDocument(file.getAbsolutePath(), uri, descriptor, password);
            // The password is kept only after a successful open, so getPassword returns the last
            // password that worked.
            this.password = password;
            // Теперь получим метатеги файла
            getMetaTags();
        } catch (Throwable t) {
            // Any failure is caught. Only a password exception changes state; other errors just
            // print a stack trace and leave the list unchanged.
            if (t instanceof PdfPasswordException) {
                if (callbacks != null) {
                    MainActivity activity = callbacks.activity;
                    // With callbacks set, the activity's pendingAction is set and a task is posted
                    // 500 ms later on its main looper. Without callbacks, only passwordRequired is
                    // raised.
                    activity.pendingAction = 2;
                    new Handler(activity.getMainLooper()).postDelayed(new TaskRunnable2(10, callbacks), 500L);
                } else {
                    passwordRequired = true;
                }
            }
            t.printStackTrace();
        }
    }

    /**
     * Получение тегов из загруженного файла
     * */
    private void getMetaTags() {
        // Metadata already stored on the file is shown as is, without reading the document again
        // (null: not extracted yet, e.g. for a password-protected file).
        if (pdfFile.getMetaData() != null && !pdfFile.getMetaData().isEmpty()) {
            List<PdfMetaData> metaData = pdfFile.getMetaData();
            metaAdapter.items.clear();
            metaAdapter.items.addAll(metaData);
            metaAdapter.notifyDataSetChanged();
        } else {
            // Получаем все ключи метатеги
            List<String> metaKeys = new ArrayList<>(pdfiumCore.getMetaAllKeys(document));
            // Сортируем их по алфавиту
            Collections.sort(metaKeys);
            ArrayList<PdfMetaData> metaList = new ArrayList<>();
            // Получаем значение метатега
            for (String key : metaKeys) {
                String value = pdfiumCore.getMetaText(document, key);
                // Добавляем в список
                metaList.add(new PdfMetaData(key, value));
            }
            // Добавляем теги в адаптер
            metaAdapter.items.clear();
            metaAdapter.items.addAll(metaList);
            metaAdapter.notifyDataSetChanged();
            // Устанавливаем в текущий файл
            pdfFile.setMetaData(metaList);
            // Сохраняем метатеги в БД
            PdfLibrary.getInstance().setMetaData(pdfFile.getPath(), metaList);
            // The activity's adapters are updated only when callbacks is set; the file and the
            // library are updated either way.
            if (callbacks != null) {
                String path = pdfFile.getPath();
                MainActivity activity = callbacks.activity;
                PdfSectionAdapter sections = activity.pagerAdapter;
                sections.recentAdapter.setFileMetaData(path, metaList);
                sections.favoriteAdapter.setFileMetaData(path, metaList);
                sections.documentAdapter.setFileMetaData(path, metaList);
                if (activity.fileList.getAdapter() != null) {
                    ((PdfListAdapter) activity.fileList.getAdapter()).setFileMetaData(path, metaList);
                }
            }
        }
    }

    /** Получаем текущий пароль */
    public String getPassword() {
        return password;
    }

    /** Получаем PDF файл */
    public PdfFile3 getPdfFile() {
        return pdfFile;
    }
}

package app.core;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns the stored lists into preference strings and back: the object graph is written with Java
 * serialization (so the models' serialVersionUIDs must not change) and kept as Base64 text, which
 * also records each element's class, so reading needs no type.
 */
public final class PdfJson {

    /**
     * Returns null when the object (or anything it holds) cannot be serialized. A list is stored
     * as a plain ArrayList (like a JSON array), so a wrapper such as AppHelper.saveList's
     * synchronized list reads back as the ArrayList its readers cast to.
     */
    public String toJson(Object object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is closed at the end of this block, which flushes its buffered bytes, so
        // toByteArray below sees the complete object.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object instanceof List ? new ArrayList<>((List<?>) object) : object);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // NO_WRAP keeps the stored text on one line with no line breaks.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Returns null when the text is not a stored object or names a class that cannot be read.
     */
    public static Object fromJson(String json) {
        // A text that is not valid Base64 throws IllegalArgumentException, which is caught below
        // like a broken stream.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(json, Base64.DEFAULT)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A text that holds no list gives an empty list.
     */
    public static List parseList(String json) {
        Object object = fromJson(json);
        // A null result from fromJson also fails the instanceof test, so unreadable text gives an
        // empty list.
        return object instanceof List ? (List) object : new ArrayList();
    }
}

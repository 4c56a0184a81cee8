/*
 * Final class that cannot be instantiated and has no other members.
 */
package ru.quavilio.pdfium;

public final class LibraryResources {
    private LibraryResources() {
    }
}

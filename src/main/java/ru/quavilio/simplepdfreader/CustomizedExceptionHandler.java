package ru.quavilio.simplepdfreader;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes the stack trace of an uncaught exception to files/&lt;directory&gt;/&lt;time&gt;.txt, then hands
 * the exception on to the handler that was set before.
 */
public final class CustomizedExceptionHandler implements Thread.UncaughtExceptionHandler {
    public final String directory;
    public final Thread.UncaughtExceptionHandler previous;

    public CustomizedExceptionHandler(String directory) {
        this.directory = directory;
        // This is read at construction. Create the instance before setting it as the default
        // handler, so the earlier handler stays in the chain.
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Before App.onCreate has set the instance there is no files folder to write to.
        if (App.instance != null) {
            File dir = new File(App.instance.getFilesDir(), directory);
            if (dir.exists() || dir.mkdirs()) {
                // The name is the crash time in milliseconds. FileWriter overwrites, so two
                // crashes in the same millisecond leave only the later trace.
                try (PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, System.currentTimeMillis() + ".txt")))) {
                    writer.println("Thread: " + thread.getName());
                    throwable.printStackTrace(writer);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // With no earlier handler, nothing more happens to the exception once it is written.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}

package app.eventlog.model;

/**
 * One line of the debug log (the Injector's log store), as the debug logger overlay lists it.
 */
public final class LogEntry {
    public final String message;

    public LogEntry(String message) {
        this.message = message;
    }

    /**
     * toString returns the stored message unchanged, so a list showing entries shows the raw text.
     */
    @Override
    public String toString() {
        return message;
    }
}

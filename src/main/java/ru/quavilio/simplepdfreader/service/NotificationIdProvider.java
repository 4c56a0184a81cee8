package ru.quavilio.simplepdfreader.service;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out notification ids for the downloads, one new id per call, above the foreground
 * service's own id 1001.
 */
public final class NotificationIdProvider {
    private static final NotificationIdProvider INSTANCE = new NotificationIdProvider();

    /**
     * Starts at 1001, so the first id handed out is 1002. incrementAndGet keeps ids distinct even
     * when called from several threads.
     */
    private final AtomicInteger lastId = new AtomicInteger(1001);

    public static NotificationIdProvider getInstance() {
        return INSTANCE;
    }

    public int nextId() {
        return lastId.incrementAndGet();
    }
}

/*
 * Creates threads named from a fixed prefix plus a counter starting at 1, for example "prefix-1"
 * and then "prefix-2", and drops each to minimum priority. The atomic counter keeps names unique
 * when threads are created concurrently.
 */
package com.dorverix.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class NamedThreadFactory implements ThreadFactory {

    private final AtomicInteger threadCount = new AtomicInteger(1);
    private final String namePrefix;

    public NamedThreadFactory(String prefix) {
        namePrefix = prefix;
    }

    @Override
    public final Thread newThread(final Runnable r) {
        final Thread t = new Thread(r, namePrefix + "-" + threadCount.getAndIncrement());
        if (t.getPriority() != Thread.MIN_PRIORITY) {
            t.setPriority(Thread.MIN_PRIORITY);
        }
        return t;
    }
}

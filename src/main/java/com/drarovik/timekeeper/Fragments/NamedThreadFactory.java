/*
 * ThreadFactory that gives each new thread its own new ThreadGroup, a fixed name and a requested
 * stack size passed to the Thread constructor.
 */
package com.drarovik.timekeeper.Fragments;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class NamedThreadFactory implements ThreadFactory {
    private final AtomicInteger mCount = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
        ThreadGroup txThreadGroup = new ThreadGroup("threadGroup");

        // Thread with an enlarged stack size
        return new Thread(txThreadGroup, r, "YourThreadName", 3000000L);
    }

}

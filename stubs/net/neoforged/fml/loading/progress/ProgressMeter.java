/*
 * Stand-in for the loader's ProgressMeter (NeoForge is not served here): one startup phase's
 * step count and how many of its steps are done.
 */
package net.neoforged.fml.loading.progress;

import java.util.concurrent.atomic.AtomicInteger;

public final class ProgressMeter {
    private final int steps;
    private final AtomicInteger current = new AtomicInteger();

    ProgressMeter(int steps) {
        this.steps = steps;
    }

    public int steps() {
        return steps;
    }

    public int current() {
        return current.get();
    }

    public void increment() {
        current.incrementAndGet();
    }

    /** The phase is over: the meter leaves the active list. */
    public void complete() {
        StartupNotificationManager.remove(this);
    }
}

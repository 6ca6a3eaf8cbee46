/*
 * Stand-in for the loader's StartupNotificationManager (NeoForge is not served here): keeps the
 * progress meters that are still active.
 */
package net.neoforged.fml.loading.progress;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StartupNotificationManager {
    private static final List<ProgressMeter> ACTIVE = new CopyOnWriteArrayList<>();

    private StartupNotificationManager() {}

    public static ProgressMeter addProgressBar(String name, int steps) {
        ProgressMeter meter = new ProgressMeter(steps);
        ACTIVE.add(meter);
        return meter;
    }

    public static List<ProgressMeter> getCurrentProgress() {
        return List.copyOf(ACTIVE);
    }

    static void remove(ProgressMeter meter) {
        ACTIVE.remove(meter);
    }
}

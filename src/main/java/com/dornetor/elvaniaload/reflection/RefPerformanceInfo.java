/*
 * Builds a PerformanceInfo through its package-private constructor.
 */
package com.dornetor.elvaniaload.reflection;

import java.lang.reflect.Constructor;

import net.neoforged.fml.earlydisplay.PerformanceInfo;

public final class RefPerformanceInfo {
    private RefPerformanceInfo() { throw new AssertionError(); }

    /**
     * Each call builds a fresh instance through the no-argument constructor; any reflective
     * failure becomes an IllegalStateException.
     */
    public static PerformanceInfo create() {
        try {
            Constructor<PerformanceInfo> c = PerformanceInfo.class.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalStateException("PerformanceInfo inaccessible", e);
        }
    }
}

/*
 * Builds an EarlyFramebuffer through its package-private constructor, and closes one.
 */
package com.dornetor.elvaniaload.reflection;

import java.lang.reflect.Constructor;

import net.neoforged.fml.earlydisplay.EarlyFramebuffer;
import net.neoforged.fml.earlydisplay.RenderElement;

public final class RefEarlyFrameBuffer {
    private RefEarlyFrameBuffer() { throw new AssertionError(); }

    /**
     * The constructor is looked up and opened on each call, and each call builds a new framebuffer
     * for the given context. A failure from the constructor body also ends up wrapped as
     * "inaccessible".
     */
    public static EarlyFramebuffer constructor(RenderElement.DisplayContext context) {
        try {
            Constructor<EarlyFramebuffer> c = EarlyFramebuffer.class.getDeclaredConstructor(RenderElement.DisplayContext.class);
            c.setAccessible(true);
            return c.newInstance(context);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalStateException("EarlyFramebuffer inaccessible", e);
        }
    }

    public static void close(EarlyFramebuffer framebuffer) {
        // close is public, so it is called directly without reflection.
        framebuffer.close();
    }
}

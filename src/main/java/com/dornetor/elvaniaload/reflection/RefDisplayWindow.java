/*
 * Reaches the private state of one DisplayWindow by reflection on the host's field names, and its
 * private initRender method. Any reflection failure surfaces as an IllegalStateException.
 */
package com.dornetor.elvaniaload.reflection;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.Semaphore;

import net.neoforged.fml.earlydisplay.ColourScheme;
import net.neoforged.fml.earlydisplay.DisplayWindow;
import net.neoforged.fml.earlydisplay.EarlyFramebuffer;
import net.neoforged.fml.earlydisplay.PerformanceInfo;
import net.neoforged.fml.earlydisplay.RenderElement;
import net.neoforged.fml.earlydisplay.SimpleFont;

/** Accès aux champs privés d'une {@link DisplayWindow}. */
public final class RefDisplayWindow {
    /**
     * The one window whose private fields every getter and setter below reads or writes.
     */
    private final DisplayWindow window;

    public RefDisplayWindow(DisplayWindow window) {
        this.window = window;
    }

    /**
     * Each getter casts the reflected value outside get's try. So a field of another type fails
     * with a plain ClassCastException, not the wrapped IllegalStateException. A primitive field
     * comes back boxed and is unboxed by the cast.
     */
    public long getGlWindow() { return (long) get("window"); }
    public int getWinWidth() { return (int) get("winWidth"); }
    public int getWinHeight() { return (int) get("winHeight"); }
    public int getFbWidth() { return (int) get("fbWidth"); }
    public int getFbHeight() { return (int) get("fbHeight"); }
    public ScheduledExecutorService getRenderScheduler() { return (ScheduledExecutorService) get("renderScheduler"); }
    /**
     * Field.get returns the window's own list reference, not a copy, so elements added here are
     * the ones the window renders. The element type is not checked.
     */
    @SuppressWarnings("unchecked")
    public List<RenderElement> getElements() { return (List<RenderElement>) get("elements"); }
    public SimpleFont getFont() { return (SimpleFont) get("font"); }
    /**
     * Read at the moment of the call, so it can still be null before the render thread has built
     * the context; the window test polls it for that reason.
     */
    public RenderElement.DisplayContext getContext() { return (RenderElement.DisplayContext) get("context"); }
    public EarlyFramebuffer getFramebuffer() { return (EarlyFramebuffer) get("framebuffer"); }
    public Semaphore getRenderLock() { return (Semaphore) get("renderLock"); }

    public void setColourScheme(ColourScheme scheme) { set("colourScheme", scheme); }
    /**
     * The int is boxed here and unboxed again by Field.set for a primitive field. A value of the
     * wrong type raises IllegalArgumentException, which set wraps as IllegalStateException.
     */
    public void setFBScale(int scale) { set("fbScale", scale); }
    public void setPerformanceInfo(PerformanceInfo info) { set("performanceInfo", info); }
    public void setRenderScheduler(ScheduledExecutorService scheduler) { set("renderScheduler", scheduler); }
    public void setInitializationFuture(ScheduledFuture<?> future) { set("initializationFuture", future); }
    public void setContext(RenderElement.DisplayContext context) { set("context", context); }
    public void setFrameBuffer(EarlyFramebuffer framebuffer) { set("framebuffer", framebuffer); }
    public void setLoadingOverlay(Method method) { set("loadingOverlay", method); }

    /**
     * Two separate reflective writes with no lock taken here.
     */
    public void setWindowSize(int width, int height) {
        set("winWidth", width);
        set("winHeight", height);
    }

    public void setFBSize(int width, int height) {
        set("fbWidth", width);
        set("fbHeight", height);
    }

    /** Appelle la méthode privée initRender du parent. */
    public void initRender(String mcVersion, String forgeVersion) {
        // The method is looked up again on every call, and nothing is cached.
        try {
            Method method = DisplayWindow.class.getDeclaredMethod("initRender", String.class, String.class);
            method.setAccessible(true);
            method.invoke(window, mcVersion, forgeVersion);
        } catch (InvocationTargetException e) {
            // invoke wraps whatever initRender throws, so the cause is unwrapped to surface the
            // real failure rather than the reflective wrapper.
            throw new IllegalStateException("initRender a échoué", e.getCause());
        } catch (ReflectiveOperationException | RuntimeException e) {
            // RuntimeException is caught too, because setAccessible can throw
            // InaccessibleObjectException under module rules. Exceptions from the target itself
            // never reach this branch, since invoke wraps them.
            throw new IllegalStateException("initRender inaccessible", e);
        }
    }

    private Object get(String name) {
        try {
            return field(name).get(window);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalStateException("Champ " + name + " illisible", e);
        }
    }

    private void set(String name, Object value) {
        try {
            field(name).set(window, value);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalStateException("Champ " + name + " non modifiable", e);
        }
    }

    /**
     * getDeclaredField searches DisplayWindow itself only, so a field declared in a superclass is
     * not found. NoSuchFieldException goes back to get or set, which wrap it with the field's
     * name.
     */
    private static Field field(String name) throws NoSuchFieldException {
        Field field = DisplayWindow.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}

/*
 * Reads the texture unit of one SimpleFont through its package-private textureNumber method.
 */
package com.dornetor.elvaniaload.reflection;

import java.lang.reflect.Method;

import net.neoforged.fml.earlydisplay.SimpleFont;

public final class RefSimpleFont {
    private final SimpleFont font;

    public RefSimpleFont(SimpleFont font) {
        this.font = font;
    }

    public int textureNumber() {
        try {
            Method method = SimpleFont.class.getDeclaredMethod("textureNumber");
            method.setAccessible(true);
            // The boxed result is unboxed to int. An exception thrown inside textureNumber arrives
            // as InvocationTargetException and is wrapped with the same "inaccessible" message,
            // unlike RefDisplayWindow.initRender.
            return (int) method.invoke(font);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalStateException("SimpleFont.textureNumber inaccessible", e);
        }
    }
}

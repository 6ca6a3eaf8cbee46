/*
 * Holds the placement rule shared by the textured elements: from a texture's size and the screen's,
 * the rectangle {x1, x2, y1, y2} it is drawn in.
 */
package com.dornetor.elvaniaload.elements;

/** Placement d'une texture à l'écran. */
public final class StaticTextureElement {
    private StaticTextureElement() { throw new AssertionError(); }

    @FunctionalInterface
    public interface BoundsFn {
        /** @return {x1, x2, y1, y2} en unités d'affichage */
        int[] resolve(int texW, int texH, int screenW, int screenH);
    }
}

/*
 * Computes screen rectangles as {x1, x2, y1, y2} in display units: either the whole display, or a
 * box centered horizontally whose width is a percentage of the display and whose height follows
 * the source image's aspect ratio.
 */
package com.dornetor.elvaniaload.elements;

/**
 * Petits helpers de positionnement pour les {@link StaticTextureElement}.
 * Les calculs sont faits depuis les tailles <b>réelles</b> de la ressource et de
 * l'affichage → jamais d'étirement.
 */
public final class Bounds {

    /**
     * Blocks instantiation; throwing here also stops reflective construction.
     */
    private Bounds() {
        throw new AssertionError();
    }

    /**
     * Ancre en haut-centre.
     * @param widthPercent largeur désirée en % de l'écran
     * @param yPercent position verticale en % (0 = haut, 100 = bas)
     */
    public static int[] topCenter(int displayWidth, int displayHeight,
                                  int srcWidth, int srcHeight,
                                  float widthPercent, float yPercent) {
        int w = Math.round(displayWidth * widthPercent / 100f);
        int h = Math.round(w * ((float) srcHeight / srcWidth)); // ratio préservé (indépendant de l'échelle)
        int x1 = (displayWidth - w) / 2;
        int y1 = Math.round(displayHeight * yPercent / 100f);
        // Example: a 1920×1080 display with a 800×400 source, widthPercent 50 and yPercent 10
        // gives w=960, h=480, x1=480, y1=108, so the result is {480, 1440, 108, 588}.
        return new int[]{x1, x1 + w, y1, y1 + h};
    }

    /** Plein écran. */
    public static int[] fullScreen(int displayWidth, int displayHeight) {
        return new int[]{0, displayWidth, 0, displayHeight};
    }
}

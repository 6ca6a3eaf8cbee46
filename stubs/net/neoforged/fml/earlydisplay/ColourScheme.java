/*
 * Stand-in for the loader's ColourScheme (NeoForge is not served here): the two schemes, each with a
 * background and a white foreground.
 */
package net.neoforged.fml.earlydisplay;

public enum ColourScheme {
    RED(new Colour(239, 50, 61)),
    BLACK(new Colour(0, 0, 0));

    private static final Colour WHITE = new Colour(255, 255, 255);
    private final Colour background;

    ColourScheme(Colour background) {
        this.background = background;
    }

    public Colour background() {
        return background;
    }

    public Colour foreground() {
        return WHITE;
    }

    public record Colour(int red, int green, int blue) {
        public int packedint(int alpha) {
            return alpha << 24 | blue << 16 | green << 8 | red;
        }
    }
}

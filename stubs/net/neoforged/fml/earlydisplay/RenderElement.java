/*
 * Stand-in for the loader's RenderElement (NeoForge is not served here): a renderer made on first
 * use from its initializer, drawing with a buffer builder of its own.
 */
package net.neoforged.fml.earlydisplay;

import java.util.function.Supplier;

public class RenderElement {
    private final Initializer initializer;
    private final SimpleBufferBuilder buffer = new SimpleBufferBuilder();
    private Renderer renderer;

    public RenderElement(Initializer initializer) {
        this.initializer = initializer;
    }

    /** Paints the element; true keeps it in the window's list. */
    public boolean render(DisplayContext ctx, int frame) {
        if (renderer == null) renderer = initializer.get();
        renderer.accept(buffer, ctx, frame);
        return true;
    }

    interface Initializer extends Supplier<Renderer> {}

    interface Renderer {
        void accept(SimpleBufferBuilder bb, DisplayContext ctx, int frame);
    }

    public record DisplayContext(int width, int height, int scale, ElementShader elementShader,
                                 ColourScheme colourScheme, PerformanceInfo performance) {
        public int scaledWidth() {
            return width * scale;
        }

        public int scaledHeight() {
            return height * scale;
        }
    }
}

/*
 * Stand-in for the loader's EarlyFramebuffer (NeoForge is not served here): a plain holder of its
 * display context, since the stand-in window paints straight to the window.
 */
package net.neoforged.fml.earlydisplay;

public class EarlyFramebuffer {
    private final RenderElement.DisplayContext context;

    EarlyFramebuffer(RenderElement.DisplayContext context) {
        this.context = context;
    }

    public void close() {}
}

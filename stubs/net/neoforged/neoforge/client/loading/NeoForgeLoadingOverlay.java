/*
 * Stand-in for the game's loading overlay (the game is not served here). Built into its own jar as
 * the module "neoforge": created, it hands the early window a texture id once; each of its frames
 * has the early window paint itself at the given alpha.
 */
package net.neoforged.neoforge.client.loading;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import net.neoforged.fml.earlydisplay.DisplayWindow;

import org.lwjgl.opengl.GL32C;

public final class NeoForgeLoadingOverlay implements IntConsumer {
    private final DisplayWindow window;

    private NeoForgeLoadingOverlay(DisplayWindow window) {
        this.window = window;
        window.addMojangTexture(GL32C.glGenTextures());
    }

    public static Supplier<NeoForgeLoadingOverlay> newInstance(Supplier<?> minecraft, Supplier<?> reloadInstance,
                                                               Consumer<Optional<Throwable>> errorHandler,
                                                               DisplayWindow window) {
        return () -> new NeoForgeLoadingOverlay(window);
    }

    /** One frame of the overlay. */
    @Override
    public void accept(int alpha) {
        window.render(alpha);
    }
}

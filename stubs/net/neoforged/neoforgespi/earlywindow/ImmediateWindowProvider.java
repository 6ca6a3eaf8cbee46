/*
 * Stand-in for the loader's ImmediateWindowProvider (NeoForge is not served here): only the members
 * that the stand-in launcher calls on the provider it finds through ServiceLoader.
 */
package net.neoforged.neoforgespi.earlywindow;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

public interface ImmediateWindowProvider {
    String name();

    Runnable initialize(String[] arguments);

    void updateModuleReads(ModuleLayer layer);

    /** The game takes the window over: the render tick stops and the GL context moves to the caller's thread. */
    long takeOverWindow();

    <T> Supplier<T> loadingOverlay(Supplier<?> minecraft, Supplier<?> reloadInstance,
                                   Consumer<Optional<Throwable>> errorHandler, boolean fade);
}

/*
 * Stand-in for the loader's start (NeoForge is not served here), doing its part and no more: finds
 * the window provider by name, initializes it with the command line, advances two progress bars over
 * about ten seconds while running its tick, then hands the window over to the game's loading overlay
 * (built from the module "neoforge" of target/elvaniaload-neoforge.jar) and shows a few of its frames.
 */
package net.neoforged.fml.loading;

import java.lang.module.Configuration;
import java.lang.module.ModuleFinder;
import java.nio.file.Path;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.function.IntConsumer;

import net.neoforged.fml.loading.progress.ProgressMeter;
import net.neoforged.fml.loading.progress.StartupNotificationManager;
import net.neoforged.neoforgespi.earlywindow.ImmediateWindowProvider;

import org.lwjgl.glfw.GLFW;

public final class Launcher {
    public static final String PROVIDER = "ElvaniaLoad";
    public static final Path NEOFORGE_JAR = Path.of("target", "elvaniaload-neoforge.jar");
    private static final long FRAME_MS = 50;

    private Launcher() {}

    public static void main(String[] args) throws InterruptedException {
        ImmediateWindowProvider provider = find(PROVIDER);
        Runnable tick = provider.initialize(args);
        ProgressMeter mods = StartupNotificationManager.addProgressBar("Mods", 200);
        ProgressMeter resources = StartupNotificationManager.addProgressBar("Resources", 100);
        for (int step = 0; step < mods.steps(); step++) {
            tick.run();
            mods.increment();
            if (step % 2 == 1) resources.increment();
            Thread.sleep(FRAME_MS);
        }
        handOff(provider, tick);
        mods.complete();
        resources.complete();
    }

    public static ImmediateWindowProvider find(String name) {
        return ServiceLoader.load(ImmediateWindowProvider.class).stream().map(ServiceLoader.Provider::get)
                .filter(provider -> name.equals(provider.name())).findFirst().orElseThrow();
    }

    /** The game's part: its module layer, the window taken over, the overlay and its fading frames. */
    public static IntConsumer handOff(ImmediateWindowProvider provider, Runnable tick) throws InterruptedException {
        Configuration configuration = ModuleLayer.boot().configuration()
                .resolve(ModuleFinder.of(NEOFORGE_JAR), ModuleFinder.of(), Set.of("neoforge"));
        provider.updateModuleReads(ModuleLayer.boot().defineModulesWithOneLoader(configuration, Launcher.class.getClassLoader()));
        long window = provider.takeOverWindow();
        IntConsumer overlay = provider.<IntConsumer>loadingOverlay(() -> null, () -> null, error -> {}, true).get();
        for (int alpha = 255; alpha >= 0; alpha -= 5) {
            tick.run();
            overlay.accept(alpha);
            GLFW.glfwSwapBuffers(window);
            Thread.sleep(FRAME_MS);
        }
        return overlay;
    }
}

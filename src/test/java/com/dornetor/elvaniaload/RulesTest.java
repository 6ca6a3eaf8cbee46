/*
 * The rules the window's jobs rest on: title and profile from the arguments, placement, the global
 * progress, a missing texture.
 */
package com.dornetor.elvaniaload;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dornetor.elvaniaload.elements.Bounds;
import com.dornetor.elvaniaload.elements.SingleProgressBar;

import java.io.UncheckedIOException;

import net.neoforged.fml.loading.progress.ProgressMeter;
import net.neoforged.fml.loading.progress.StartupNotificationManager;

import org.junit.jupiter.api.Test;

class RulesTest {
    private static String title(String... args) {
        return ElvaniaLoadWindow.titleFrom(args);
    }

    @Test
    void titleAndProfileFromArguments() {
        // A null argument array falls back to the plain title.
        assertEquals("Elvania", ElvaniaLoadWindow.titleFrom(null));
        // "--gameDir" after "--username" is not taken as the name, so no suffix is added. A
        // trailing slash still matches the SMP folder.
        assertEquals("WYNXUS SMP", title("--username", "--gameDir", "/a/minecraft-survie/"));
        // Windows backslashes and a "-dev" suffix after minecraft-survie still give the SMP title.
        assertEquals("WYNXUS SMP — Bob", title("--gameDir", "C:\\Games\\minecraft-survie-dev\\", "--username", "Bob"));
        // With two --gameDir options, the first one decides the title.
        assertEquals("Elvania", title("--gameDir", "/a/minecraft", "--gameDir", "/a/minecraft-survie"));
        // A blank username is skipped and the later one is used.
        assertEquals("Elvania — Ann", title("--username", " ", "--username", "Ann"));
    }

    @Test
    void boundsKeepTheSourceRatio() {
        // The expected box is 960 wide (half of 1920), centred from 480 to 1440. It is 480 high,
        // keeping 800:400, with its top at 108, a tenth of 1080.
        assertArrayEquals(new int[]{480, 1440, 108, 588}, Bounds.topCenter(1920, 1080, 800, 400, 50f, 10f));
        assertArrayEquals(new int[]{0, 854, 0, 480}, Bounds.fullScreen(854, 480));
    }

    @Test
    void globalProgressWeighsMetersByTheirSteps() {
        // StartupNotificationManager is global state, so this needs no other meter open at the
        // start. The meters are completed at the end so they do not leak into other tests.
        assertEquals(0f, SingleProgressBar.globalProgress());
        ProgressMeter none = StartupNotificationManager.addProgressBar("vide", 0);
        // A meter of zero steps adds nothing and must not divide by zero.
        assertEquals(0f, SingleProgressBar.globalProgress());
        ProgressMeter small = StartupNotificationManager.addProgressBar("petit", 10);
        ProgressMeter large = StartupNotificationManager.addProgressBar("grand", 30);
        for (int i = 0; i < 10; i++) small.increment();
        for (int i = 0; i < 3; i++) large.increment();
        // The value is weighted by steps: (10 + 3) / (10 + 30) = 0.325, where averaging the two
        // fractions would give 0.55.
        assertEquals(0.325f, SingleProgressBar.globalProgress(), 1e-6f);
        none.complete();
        small.complete();
        large.complete();
    }

    @Test
    void missingTextureFails() {
        // A texture absent from the resources fails with UncheckedIOException rather than
        // returning null.
        assertThrows(UncheckedIOException.class, () -> TextureLoader.load("absente.png"));
    }
}

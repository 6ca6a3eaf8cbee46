/*
 * The jobs of the window, started as the launcher does (real GLFW window and textures under Xvfb).
 */
package com.dornetor.elvaniaload;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dornetor.elvaniaload.reflection.RefDisplayWindow;

import java.nio.charset.StandardCharsets;
import java.util.function.IntConsumer;

import net.neoforged.fml.earlydisplay.DisplayWindow;
import net.neoforged.fml.loading.Launcher;
import net.neoforged.neoforgespi.earlywindow.ImmediateWindowProvider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWNativeX11;
import org.lwjgl.opengl.GL32C;

class ElvaniaLoadWindowTest {
    /** Couleur de background_3.png. */
    private static final int BACKGROUND = 0x2a3f6e;

    private ImmediateWindowProvider provider;
    private DisplayWindow window;
    private RefDisplayWindow ref;
    /**
     * The periodic tick returned by initialize; the tests run it by hand in place of the launcher.
     */
    private Runnable tick;

    private void open(String... args) {
        provider = Launcher.find(Launcher.PROVIDER);
        tick = provider.initialize(args);
        // The cast lets RefDisplayWindow reach the provider's private fields. Every test must call
        // open first, because close uses both ref and provider.
        window = (DisplayWindow) provider;
        ref = new RefDisplayWindow(window);
    }

    @AfterEach
    void close() throws Exception {
        // Les reconstructions déjà en file passent avant que la fenêtre ne soit détruite.
        ref.getRenderScheduler().submit(() -> {}).get();
        GLFW.glfwDestroyWindow(provider.takeOverWindow());
    }

    private String title() throws Exception {
        ProcessBuilder xprop = new ProcessBuilder("xprop", "-id",
                Long.toString(GLFWNativeX11.glfwGetX11Window(ref.getGlWindow())), "_NET_WM_NAME");
        xprop.environment().put("LC_ALL", "C.UTF-8");
        String out = new String(xprop.start().getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return out.substring(out.indexOf('"') + 1, out.lastIndexOf('"'));
    }

    /** 0xRRGGBB du pixel (x, y), y vers le bas, dans le tampon où la dernière frame a été peinte. */
    private int pixel(int x, int y) {
        int[] rgba = new int[1];
        // GL rows count from the bottom, so y is flipped: with fbHeight 480, y 240 reads row 239.
        GL32C.glReadPixels(x, ref.getFbHeight() - 1 - y, 1, 1, GL32C.GL_RGBA, GL32C.GL_UNSIGNED_BYTE, rgba);
        // On a little-endian machine the bytes 2a 3f 6e ff arrive as 0xff6e3f2a. reverseBytes
        // gives 0x2a3f6eff, and >>> 8 drops alpha to leave 0x2a3f6e.
        return Integer.reverseBytes(rgba[0]) >>> 8;
    }

    @Test
    void elvaniaScreenWithUsernameTitle() throws Exception {
        open("--username", "Player1");
        assertEquals("Elvania — Player1", title());
        provider.takeOverWindow();
        // Counted after takeOverWindow, so the render thread no longer repaints, and this thread
        // holds the GL context for the render that follows.
        assertEquals(4, ref.getElements().size());
        window.render(255);
        // (427, 240) is the centre of the 854×480 framebuffer.
        assertEquals(BACKGROUND, pixel(427, 240));
    }

    @Test
    void smpProfilePlaysTheIntroAlone() throws Exception {
        open("--gameDir", "/some/where/minecraft-survie", "--username", "Bob");
        assertEquals("WYNXUS SMP — Bob", title());
        provider.takeOverWindow();
        // The gameDir ending in minecraft-survie selects the SMP profile, which has a single
        // element.
        assertEquals(1, ref.getElements().size());
        // Nothing is asserted on the pixels; the test only checks that one render runs without
        // throwing.
        window.render(255);
    }

    @Test
    void malformedWidthStillOpensTheDefaultWindow() {
        // The stub's Integer.parseInt rejects "abc", so this passes only if the provider still
        // opens the 854×480 default window with all four elements.
        open("--width", "abc");
        provider.takeOverWindow();
        int[] width = new int[1], height = new int[1];
        GLFW.glfwGetWindowSize(ref.getGlWindow(), width, height);
        assertEquals(854, width[0]);
        assertEquals(480, height[0]);
        assertEquals(4, ref.getElements().size());
    }

    @Test
    void resizeLaysTheScreenOutAgain() throws Exception {
        open();
        while (ref.getContext() == null) Thread.sleep(10);
        // Une frame en cours tient le verrou : le tick ne reconstruit rien pendant ce temps.
        ref.getRenderLock().acquireUninterruptibly();
        GLFW.glfwSetWindowSize(ref.getGlWindow(), 1280, 720);
        for (int i = 0; i < 10; i++) {
            tick.run();
            Thread.sleep(50);
        }
        int during = ref.getContext().width();
        ref.getRenderLock().release();
        assertEquals(854, during);
        // After the release, the loop allows up to 100 ticks of 50 ms, about five seconds, for the
        // rebuild to reach 1280.
        for (int i = 0; i < 100 && ref.getContext().width() != 1280; i++) {
            tick.run();
            Thread.sleep(50);
        }
        assertEquals(1280, ref.getContext().width());
        assertEquals(720, ref.getContext().height());
    }

    @Test
    void titleIsPushedAtMostOnceASecond() throws Exception {
        open("--username", "Player1");
        GLFW.glfwSetWindowTitle(ref.getGlWindow(), "autre");
        tick.run();
        // Less than a second after open, a tick leaves the foreign title in place.
        assertEquals("autre", title());
        // 1100 ms passes the one-second spacing, so the next tick pushes the profile title back.
        Thread.sleep(1100);
        tick.run();
        assertEquals("Elvania — Player1", title());
    }

    @Test
    void handOffPaintsThroughTheGameOverlay() throws Exception {
        open("--username", "Player1");
        IntConsumer overlay = Launcher.handOff(provider, tick);
        // The module check proves the returned overlay is a class of the neoforge module, not one
        // of ElvaniaLoad's.
        assertEquals("neoforge", overlay.getClass().getModule().getName());
        overlay.accept(255);
        assertEquals(BACKGROUND, pixel(427, 240));
    }
}

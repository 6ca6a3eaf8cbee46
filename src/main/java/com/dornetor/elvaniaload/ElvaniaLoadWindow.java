/*
 * Drives the early loading window: it picks a title and either the WYNXUS intro or the Elvania
 * splash from the launch arguments, then runs GL setup on one daemon scheduler thread. initialize
 * stores the title and profile, then delegates to the parent class, and falls back to default
 * sizes plus start if that throws. start opens the window, queues initRender followed by
 * afterInitRender, and returns periodicTick to its caller. Field access and writes in the parent
 * class go through the RefDisplayWindow accessor. Resizes are handled both by the GLFW callback
 * and by checks on each render and, once the game holds the GL context, each tick, which rebuild
 * the display context and then the framebuffer.
 */
package com.dornetor.elvaniaload;

import com.dornetor.elvaniaload.elements.Bounds;
import com.dornetor.elvaniaload.elements.IntroElement;
import com.dornetor.elvaniaload.elements.RotatingTextureElement;
import com.dornetor.elvaniaload.elements.SingleProgressBar;
import com.dornetor.elvaniaload.elements.SpriteStripElement;
import com.dornetor.elvaniaload.reflection.RefDisplayWindow;
import com.dornetor.elvaniaload.reflection.RefEarlyFrameBuffer;
import com.dornetor.elvaniaload.reflection.RefPerformanceInfo;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.neoforged.fml.earlydisplay.ColourScheme;
import net.neoforged.fml.earlydisplay.DisplayWindow;
import net.neoforged.fml.earlydisplay.EarlyFramebuffer;
import net.neoforged.fml.earlydisplay.RenderElement;
import net.neoforged.fml.earlydisplay.SimpleFont;
import net.neoforged.neoforgespi.earlywindow.ImmediateWindowProvider;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.glfw.GLFW;

/**
 * Affiche le splash NeoForge (fond rotatif + sprite sheet + barre
 * de progression), ou l'intro WYNXUS pour le profil SMP.
 */
public class ElvaniaLoadWindow extends DisplayWindow implements ImmediateWindowProvider {
    public static final String WINDOW_PROVIDER = "ElvaniaLoad";
    private static final Logger LOG = LogManager.getLogger();

    /**
     * Created in the constructor and bound to this instance; every reach into parent state goes
     * through it.
     */
    private final RefDisplayWindow accessor;
    /** Titre de la fenêtre, dérivé de --gameDir / --username. */
    private String windowTitle = "Elvania";
    /**
     * Epoch milliseconds of the last title push; starting at 0 lets the first push through.
     */
    private long lastTitlePush = 0;
    /** true = serveur SMP (profil minecraft-survie) → intro WYNXUS. */
    private boolean smpIntro;

    public ElvaniaLoadWindow() {
        this.accessor = new RefDisplayWindow(this);
    }

    /** Dérive le titre initial depuis --gameDir / --username. */
    static String titleFrom(String[] argv) {
        // Only the first "--username" whose value is non-blank and not another flag is used. For
        // example, "--username Player1" gives "Elvania — Player1", and "--username --gameDir" is
        // skipped.
        String prefix = smpFrom(argv) ? "WYNXUS SMP" : "Elvania";
        if (argv != null) {
            // Stopping at length - 1 guarantees that argv[i + 1] exists.
            for (int i = 0; i < argv.length - 1; i++) {
                if ("--username".equals(argv[i])) {
                    String name = argv[i + 1];
                    if (name != null && !name.isBlank() && !name.startsWith("--")) {
                        return prefix + " — " + name;
                    }
                }
            }
        }
        return prefix;
    }

    /** Applique le titre à la fenêtre, au plus une fois par seconde. */
    private void pushTitle() {
        long now = System.currentTimeMillis();
        // Throttle, since periodicTick calls this on every tick.
        if (now - lastTitlePush < 1000) return;
        lastTitlePush = now;
        try {
            long win = accessor.getGlWindow();
            // A window handle of 0 means there is no window yet, so nothing is set.
            if (win != 0L) {
                GLFW.glfwSetWindowTitle(win, windowTitle);
            }
        } catch (Throwable ignored) {}
    }

    @Override
    public String name() {
        return WINDOW_PROVIDER;
    }

    /** true si le profil de lancement est le SMP (instance minecraft-survie). */
    private static boolean smpFrom(String[] argv) {
        if (argv == null) return false;
        // Only the first "--gameDir" decides the result. For example,
        // "C:\\Games\\minecraft-survie\\" normalises to "c:/games/minecraft-survie" and returns
        // true.
        for (int i = 0; i < argv.length - 1; i++) {
            if ("--gameDir".equals(argv[i])) {
                String gd = argv[i + 1].replace('\\', '/').toLowerCase(Locale.ROOT);
                if (gd.endsWith("/")) gd = gd.substring(0, gd.length() - 1);
                return gd.endsWith("/minecraft-survie-dev") || gd.endsWith("/minecraft-survie");
            }
        }
        return false;
    }

    @Override
    public Runnable initialize(String[] arguments) {
        // Both fields are set before super.initialize, so they are ready whenever
        // constructElements later reads smpIntro.
        windowTitle = titleFrom(arguments);
        smpIntro = smpFrom(arguments);
        try {
            var result = super.initialize(arguments);
            accessor.setColourScheme(ColourScheme.BLACK);
            return result;
        } catch (Exception e) {
            LOG.error("Erreur d'initialisation d'ElvaniaLoad, le jeu tente de continuer.", e);
            // Fallback path: it fixes an 854x480 window at scale 1, then starts with unknown
            // versions so that loading can still go on.
            initDefault();
            return start("unknown", "unknown");
        }
    }

    private void initDefault() {
        this.accessor.setWindowSize(854, 480);
        this.accessor.setFBScale(1);
        this.accessor.setColourScheme(ColourScheme.BLACK);
        this.accessor.setPerformanceInfo(RefPerformanceInfo.create());
    }

    public Runnable start(String minecraftVersion, String forgeVersion) {
        // Daemon thread, so the render scheduler never keeps the JVM alive on its own.
        var threadExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = Executors.defaultThreadFactory().newThread(r);
            thread.setDaemon(true);
            return thread;
        });
        accessor.setRenderScheduler(threadExecutor);
        initWindow(minecraftVersion);
        // Titre (posé ici : la fenêtre existe après initWindow).
        pushTitle();
        // Sizes are clamped to at least 1, because a minimised window can report 0. The rebuild is
        // queued on the render thread instead of running inside the callback.
        GLFW.glfwSetFramebufferSizeCallback(accessor.getGlWindow(), (win, windowWidth, windowHeight) -> {
            windowWidth = size(windowWidth);
            windowHeight = size(windowHeight);
            if(accessor.getFbWidth() != windowWidth || accessor.getFbHeight() != windowHeight) {
                accessor.setFBSize(windowWidth, windowHeight);
                accessor.getRenderScheduler().schedule(this::recreateContext, 1, TimeUnit.MILLISECONDS);
            }
        });
        // The 1 ms delay runs initRender and then afterInitRender on the scheduler thread, after
        // start has returned.
        var initializationFuture = threadExecutor.schedule(() -> {
            this.accessor.initRender(minecraftVersion, forgeVersion);
            afterInitRender();
        }, 1, TimeUnit.MILLISECONDS);
        accessor.setInitializationFuture(initializationFuture);
        return this::periodicTick;
    }

    @Override
    public void render(int alpha) {
        // Matches the framebuffer to the current window size before each frame.
        resizeWhenNeeded();
        super.render(alpha);
    }

    private void afterInitRender() {
        // Rebuilds the context and framebuffer at the real window size. This takes and releases
        // the GL context itself, so the context is made current again afterwards to build the
        // elements.
        recreateContext();
        GLFW.glfwMakeContextCurrent(accessor.getGlWindow());

        List<RenderElement> elements = accessor.getElements();
        // Whatever initRender put in the list is replaced entirely.
        elements.clear();

        constructElements(elements);

        // Releases the context from this thread once the textures are loaded.
        GLFW.glfwMakeContextCurrent(0L);
    }

    private void constructElements(List<RenderElement> elements) {
        SimpleFont font = accessor.getFont();

        // Splash serveur → intro WYNXUS seule ; sinon (ou en cas d'échec) → écran Elvania.
        if (smpIntro) {
            try {
                // On success the intro is the only element. On any failure the code falls through
                // to the Elvania elements below.
                elements.add(new IntroElement().get());
                return;
            } catch (Throwable t) {
                LOG.error("Intro WYNXUS indisponible, écran Elvania à la place.", t);
            }
        }
        // Elements are added in this order: the 10 s rotating background across the full screen,
        // the top sprite strip, the animated loading strip, then the progress bar.
        elements.add(new RotatingTextureElement(new String[]{
                "background_3.png"
        }, 10000L, (texW, texH, screenW, screenH) -> Bounds.fullScreen(screenW, screenH)).get());

        // Sprite sheet Elvania en haut
        elements.add(new SpriteStripElement(
                "elvania_sprite_sheet.png",
                900, 160, 8, 60, 55,
                SpriteStripElement.PlayMode.PING_PONG,
                (texW, texH, screenW, screenH) -> Bounds.topCenter(screenW, screenH, texW, texH, 42.0F, 32.0F)
        ).get());

        // Bandeau "CHARGEMENT" animé
        elements.add(new SpriteStripElement(
                "chargement_dots_sheet.png",
                303, 44, 4, 4, 450,
                SpriteStripElement.PlayMode.LOOP,
                (texW, texH, screenW, screenH) -> Bounds.topCenter(screenW, screenH, texW, texH, 14.0F, 45.0F)
        ).get());

        // Barre de progression
        elements.add(new SingleProgressBar(font).get());
    }

    public void updateModuleReads(ModuleLayer layer) {
        // Throws if no "neoforge" module is present in the layer.
        Module neoforgeModule = layer.findModule("neoforge").orElseThrow();
        // The read edge is added so that this module can load and call the overlay class
        // reflectively.
        this.getClass().getModule().addReads(neoforgeModule);
        Class<?> clz = Class.forName(neoforgeModule, "net.neoforged.neoforge.client.loading.NeoForgeLoadingOverlay");
        // Keeps only the public static methods, keyed by name, and hands the one named
        // "newInstance" to the accessor.
        var staticMethods = Arrays.stream(clz.getMethods())
                .filter(m -> Modifier.isStatic(m.getModifiers()))
                .collect(Collectors.toMap(Method::getName, Function.identity()));
        accessor.setLoadingOverlay(staticMethods.get("newInstance"));
    }

    // Textures Mojang ignorées.
    public void addMojangTexture(int id) {
    }

    @Override
    public void periodicTick() {
        // The resize check and the throttled title push run before the parent tick. The check runs
        // here only once the game holds the GL context on this thread; until then render does it on
        // the render thread, under the render lock.
        if (GLFW.glfwGetCurrentContext() == accessor.getGlWindow()) resizeWhenNeeded();
        pushTitle();
        super.periodicTick();
    }

    private void resizeWhenNeeded() {
        int[] windowWidth = new int[1];
        int[] windowHeight = new int[1];
        GLFW.glfwGetFramebufferSize(accessor.getGlWindow(), windowWidth, windowHeight);
        windowWidth[0] = size(windowWidth[0]);
        windowHeight[0] = size(windowHeight[0]);
        // A rebuild is triggered when the framebuffer size or the window size differs from the
        // actual framebuffer size.
        if(accessor.getFbWidth() != windowWidth[0] ||
           accessor.getWinWidth() != windowWidth[0] ||
           accessor.getFbHeight() != windowHeight[0] ||
           accessor.getWinHeight() != windowHeight[0]) {
            // The context must come first, because recreateFramebuffer builds from the current
            // context.
            recreateDisplayContext();
            recreateFramebuffer();
        }
    }

    private void recreateDisplayContext() {
        RenderElement.DisplayContext oldContext = accessor.getContext();
        int[] windowWidth = new int[1];
        int[] windowHeight = new int[1];
        GLFW.glfwGetFramebufferSize(accessor.getGlWindow(), windowWidth, windowHeight);
        windowWidth[0] = size(windowWidth[0]);
        windowHeight[0] = size(windowHeight[0]);
        accessor.setFBSize(windowWidth[0], windowHeight[0]);
        accessor.setWindowSize(windowWidth[0], windowHeight[0]);
        // Only the width and height change; the scale, shader, colour scheme and performance info
        // carry over from the old context.
        RenderElement.DisplayContext context =
                new RenderElement.DisplayContext(windowWidth[0], windowHeight[0], oldContext.scale(),
                                                 oldContext.elementShader(), oldContext.colourScheme(),
                                                 oldContext.performance());
        accessor.setContext(context);
    }

    private void recreateFramebuffer() {
        RenderElement.DisplayContext context = accessor.getContext();
        EarlyFramebuffer oldFrameBuffer = accessor.getFramebuffer();
        // The new framebuffer is installed before the old one is closed.
        accessor.setFrameBuffer(RefEarlyFrameBuffer.constructor(context));
        RefEarlyFrameBuffer.close(oldFrameBuffer);
    }

    private void recreateContext() {
        // Holding the render lock keeps rendering from running against a half-rebuilt context or
        // framebuffer.
        accessor.getRenderLock().acquireUninterruptibly();
        GLFW.glfwMakeContextCurrent(accessor.getGlWindow());
        recreateDisplayContext();
        recreateFramebuffer();
        GLFW.glfwMakeContextCurrent(0L);
        accessor.getRenderLock().release();
    }

    /**
     * Clamps a dimension to at least 1; for example, 0 becomes 1.
     */
    private int size(int v) { return Math.max(1, v); }
}

/*
 * Stand-in for the loader's DisplayWindow (NeoForge is not served here): a real GLFW window with an
 * OpenGL 3.2 core context, painted from a render thread about every 50 ms until the game takes it
 * over. The private fields carry the host's names and types, since ElvaniaLoad reaches them by name.
 */
package net.neoforged.fml.earlydisplay;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL32C;

public class DisplayWindow {
    private long window;
    private ColourScheme colourScheme;
    private int winWidth;
    private int winHeight;
    private int fbWidth;
    private int fbHeight;
    private int fbScale;
    private PerformanceInfo performanceInfo;
    private ScheduledExecutorService renderScheduler;
    private ScheduledFuture<?> initializationFuture;
    private List<RenderElement> elements;
    private SimpleFont font;
    private RenderElement.DisplayContext context;
    private EarlyFramebuffer framebuffer;
    private final Semaphore renderLock = new Semaphore(1);
    private Method loadingOverlay;
    private ScheduledFuture<?> repaint;
    private int frame;

    /** Reads --width, --height, --fml.mcVersion and --fml.neoForgeVersion; a malformed number throws. */
    public Runnable initialize(String[] arguments) {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < arguments.length; i++) {
            if (arguments[i].startsWith("--")) options.putIfAbsent(arguments[i].substring(2), arguments[i + 1]);
        }
        winWidth = Integer.parseInt(options.getOrDefault("width", "854"));
        winHeight = Integer.parseInt(options.getOrDefault("height", "480"));
        // Scale 1 and the red scheme are fixed in this stub, while the loader's window takes the
        // framebuffer scale and dark mode from its early-window settings.
        fbScale = 1;
        colourScheme = ColourScheme.RED;
        performanceInfo = new PerformanceInfo();
        return start(options.getOrDefault("fml.mcVersion", "unknown"), options.getOrDefault("fml.neoForgeVersion", "unknown"));
    }

    public Runnable start(String mcVersion, String forgeVersion) {
        renderScheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "EarlyDisplay");
            thread.setDaemon(true);
            return thread;
        });
        initWindow(mcVersion);
        initializationFuture = renderScheduler.schedule(() -> initRender(mcVersion, forgeVersion), 1, TimeUnit.MILLISECONDS);
        return this::periodicTick;
    }

    public void initWindow(String mcVersion) {
        if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW init failed");
        GLFW.glfwDefaultWindowHints();
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
        GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 2);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
        GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
        window = GLFW.glfwCreateWindow(winWidth, winHeight, "Minecraft " + mcVersion, 0L, 0L);
        if (window == 0L) throw new IllegalStateException("GLFW window creation failed");
        int[] width = new int[1], height = new int[1];
        GLFW.glfwGetFramebufferSize(window, width, height);
        fbWidth = width[0];
        fbHeight = height[0];
    }

    private void initRender(String mcVersion, String forgeVersion) {
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
        context = new RenderElement.DisplayContext(854, 480, fbScale, new ElementShader(), colourScheme, performanceInfo);
        framebuffer = new EarlyFramebuffer(context);
        font = new SimpleFont();
        elements = new ArrayList<>();
        repaint = renderScheduler.scheduleAtFixedRate(this::repaint, 50, 50, TimeUnit.MILLISECONDS);
        GLFW.glfwMakeContextCurrent(0L);
    }

    private void repaint() {
        renderLock.acquireUninterruptibly();
        try {
            GLFW.glfwMakeContextCurrent(window);
            render(255);
            GLFW.glfwSwapBuffers(window);
            GLFW.glfwMakeContextCurrent(0L);
        } finally {
            renderLock.release();
        }
    }

    /** Paints every element once, the display context stretched over the framebuffer. */
    public void render(int alpha) {
        RenderElement.DisplayContext ctx = context;
        ColourScheme.Colour background = ctx.colourScheme().background();
        GL32C.glViewport(0, 0, fbWidth, fbHeight);
        GL32C.glClearColor(background.red() / 255f, background.green() / 255f, background.blue() / 255f, alpha / 255f);
        GL32C.glClear(GL32C.GL_COLOR_BUFFER_BIT);
        GL32C.glEnable(GL32C.GL_BLEND);
        GL32C.glBlendFunc(GL32C.GL_SRC_ALPHA, GL32C.GL_ONE_MINUS_SRC_ALPHA);
        ctx.elementShader().activate(ctx.scaledWidth(), ctx.scaledHeight());
        int current = frame++;
        elements.removeIf(element -> !element.render(ctx, current));
    }

    public void periodicTick() {
        GLFW.glfwPollEvents();
    }

    /** The stand-in draws no Mojang logo. */
    public void addMojangTexture(int textureId) {}

    /** Waits for the render thread's setup, stops its repaint and makes the context current here. */
    public long takeOverWindow() {
        try {
            initializationFuture.get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException("Early window setup failed", e);
        }
        repaint.cancel(false);
        renderLock.acquireUninterruptibly();
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
        renderLock.release();
        return window;
    }

    @SuppressWarnings("unchecked")
    public <T> Supplier<T> loadingOverlay(Supplier<?> minecraft, Supplier<?> reloadInstance,
                                          Consumer<Optional<Throwable>> errorHandler, boolean fade) {
        try {
            return (Supplier<T>) loadingOverlay.invoke(null, minecraft, reloadInstance, errorHandler, this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Loading overlay unavailable", e);
        }
    }
}

/*
 * Plays a frame animation from one spritesheet laid out in a grid of cols cells per row. On each
 * render, the elapsed time since the first frame is turned into a frame index according to the
 * play mode. That index is turned into a cell row, a column and UVs, and one quad is drawn in the
 * rectangle that BoundsFn computes from a single cell's size.
 */
package com.dornetor.elvaniaload.elements;

import com.dornetor.elvaniaload.TextureLoader;
import com.dornetor.elvaniaload.reflection.CSB;

import net.neoforged.fml.earlydisplay.ElementShader;
import net.neoforged.fml.earlydisplay.QuadHelper;
import net.neoforged.fml.earlydisplay.RenderElement;
import net.neoforged.fml.earlydisplay.SimpleBufferBuilder;

import org.lwjgl.opengl.GL32C;

/**
 * Animation de spritesheet en grille ({@code cols} cases par ligne).
 * La frame affichée est choisie selon le temps écoulé et le mode de lecture.
 */
public class SpriteStripElement extends ElementSupplier {

    /**
     * ONCE stops on the last frame. LOOP restarts at 0. PING_PONG runs forward, then back.
     */
    public enum PlayMode { ONCE, LOOP, PING_PONG }

    private static final int COLOR = 0xFFFFFFFF;

    private final TextureLoader.Texture sheet;
    private final int frameW, frameH, cols, totalFrames;
    private final int frameDelayMs;
    private final PlayMode playMode;
    private final StaticTextureElement.BoundsFn boundsFn;

    /** Instant de départ de l'anim (-1 = pas encore commencé). */
    private long startTime = -1;

    public SpriteStripElement(String resourcePath, int frameW, int frameH, int cols,
                              int totalFrames, int frameDelayMs,
                              PlayMode mode, StaticTextureElement.BoundsFn boundsFn) {
        this.sheet = TextureLoader.load(resourcePath);
        this.frameW = frameW;
        this.frameH = frameH;
        this.cols = cols;
        this.totalFrames = totalFrames;
        this.frameDelayMs = frameDelayMs;
        this.playMode = mode;
        this.boundsFn = boundsFn;
    }

    @Override
    public void render(CSB csb, int tick) {
        // Timing starts on the first render, not at construction.
        if (startTime < 0) startTime = System.currentTimeMillis();
        long elapsed = System.currentTimeMillis() - startTime;
        int rawIndex = (int) (elapsed / frameDelayMs);

        int frameIndex;
        switch (playMode) {
            case LOOP:
                frameIndex = rawIndex % totalFrames;
                break;
            case PING_PONG: {
                // For 4 frames, cycleLen is 6 and positions 0–5 map to frames 0,1,2,3,2,1, so the
                // end frames are not shown twice. With a single frame, cycleLen is max(1, 0) = 1
                // and the index stays 0.
                int cycleLen = Math.max(1, 2 * (totalFrames - 1));
                int pos = rawIndex % cycleLen;
                frameIndex = pos < totalFrames ? pos : cycleLen - pos;
                break;
            }
            case ONCE:
            default:
                // Clamping holds the last frame once the animation has finished.
                frameIndex = Math.min(totalFrames - 1, rawIndex);
                break;
        }

        // Calcul UV de la case courante dans la grille
        int col = frameIndex % cols;
        int row = frameIndex / cols;
        // Example: 64-pixel frames, cols 4 and a 256-pixel-wide sheet. Frame 5 is col 1, row 1, so
        // u0=0.25 and u1=0.5; v works the same way with frameH and the sheet height.
        float u0 = (float) (col * frameW) / sheet.width();
        float u1 = (float) ((col + 1) * frameW) / sheet.width();
        float v0 = (float) (row * frameH) / sheet.height();
        float v1 = (float) ((row + 1) * frameH) / sheet.height();

        RenderElement.DisplayContext ctx = csb.ctx();
        // Uses one cell's size, not the sheet's, so the aspect ratio follows a single frame.
        int[] b = boundsFn.resolve(frameW, frameH, ctx.scaledWidth(), ctx.scaledHeight());

        ctx.elementShader().updateTextureUniform(0);
        ctx.elementShader().updateRenderTypeUniform(ElementShader.RenderType.TEXTURE);
        GL32C.glBindTexture(GL32C.GL_TEXTURE_2D, sheet.textureId());

        csb.buffer().begin(SimpleBufferBuilder.Format.POS_TEX_COLOR, SimpleBufferBuilder.Mode.QUADS);
        QuadHelper.loadQuad(csb.buffer(), b[0], b[1], b[2], b[3], u0, u1, v0, v1, COLOR);
        csb.buffer().draw();

        // Unbinds the sheet so later elements do not draw with it by accident.
        GL32C.glBindTexture(GL32C.GL_TEXTURE_2D, 0);
    }
}

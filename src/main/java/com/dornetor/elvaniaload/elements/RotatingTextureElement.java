/*
 * Shows a slideshow: all textures are loaded in the constructor, and each frame picks one from the
 * wall-clock time. The supplied BoundsFn turns the chosen texture's size and the screen size into
 * the rectangle it is drawn in.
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
 * Slideshow : bascule entre plusieurs textures toutes les N ms.
 * Les textures sont toutes chargées à la construction (pas d'upload pendant le rendu).
 */
public class RotatingTextureElement extends ElementSupplier {

    /**
     * Opaque white vertex colour, so the texture is drawn untinted.
     */
    public static final int COLOR = 0xFFFFFFFF;

    private final TextureLoader.Texture[] textures;
    private final StaticTextureElement.BoundsFn boundsFn;
    private final long intervalMs;

    public RotatingTextureElement(String[] resourcePaths, long intervalMs, StaticTextureElement.BoundsFn boundsFn) {
        this.textures = new TextureLoader.Texture[resourcePaths.length];
        for (int i = 0; i < resourcePaths.length; i++) {
            // Loading every slide up front means render only binds an existing texture id.
            this.textures[i] = TextureLoader.load(resourcePaths[i]);
        }
        this.boundsFn = boundsFn;
        this.intervalMs = intervalMs;
    }

    @Override
    public void render(CSB csb, int tick) {
        // Index de texture courant selon le temps écoulé (cycle).
        int idx = (int) ((System.currentTimeMillis() / intervalMs) % textures.length);
        // idx comes from wall-clock time, not from a start time. With intervalMs 5000 and 3
        // slides, a millis value giving 1000003 intervals selects 1000003 % 3 = 1. Instances
        // sharing an interval switch in step.
        TextureLoader.Texture t = textures[idx];

        RenderElement.DisplayContext ctx = csb.ctx();
        // Bounds are recomputed from the current slide's own width and height, so slides of
        // different sizes each get their own rectangle.
        int[] b = boundsFn.resolve(t.width(), t.height(), ctx.scaledWidth(), ctx.scaledHeight());

        ctx.elementShader().updateTextureUniform(0);
        ctx.elementShader().updateRenderTypeUniform(ElementShader.RenderType.TEXTURE);
        GL32C.glBindTexture(GL32C.GL_TEXTURE_2D, t.textureId());

        csb.buffer().begin(SimpleBufferBuilder.Format.POS_TEX_COLOR, SimpleBufferBuilder.Mode.QUADS);
        // The full texture, with UVs from 0 to 1, is drawn into the resolved rectangle.
        QuadHelper.loadQuad(csb.buffer(), b[0], b[1], b[2], b[3], 0f, 1f, 0f, 1f, COLOR);
        csb.buffer().draw();

        GL32C.glBindTexture(GL32C.GL_TEXTURE_2D, 0);
    }
}

/*
 * Draws one overall progress bar with a percentage label. globalProgress merges every active
 * startup ProgressMeter into a single fraction; IntroElement also uses it. render lays the bar out
 * from screen percentages and draws it in two batches: the bar quads first, then the text.
 */
package com.dornetor.elvaniaload.elements;

import com.dornetor.elvaniaload.reflection.CSB;
import com.dornetor.elvaniaload.reflection.RefSimpleFont;

import java.util.List;

import net.neoforged.fml.earlydisplay.ElementShader;
import net.neoforged.fml.earlydisplay.QuadHelper;
import net.neoforged.fml.earlydisplay.RenderElement;
import net.neoforged.fml.earlydisplay.SimpleBufferBuilder;
import net.neoforged.fml.earlydisplay.SimpleFont;
import net.neoforged.fml.loading.progress.ProgressMeter;
import net.neoforged.fml.loading.progress.StartupNotificationManager;

/**
 * Barre de progression GLOBALE autonome + % centré au-dessus.
 * Agrège toutes les phases NeoForge via {@link StartupNotificationManager#getCurrentProgress()}.
 */
public class SingleProgressBar extends ElementSupplier {

    /**
     * The bar takes 40% of the screen width, and its bottom edge sits at 88% of the screen height.
     */
    private static final int BAR_WIDTH_PERCENT = 40;
    private static final int BAR_H = 10;
    private static final int Y_PERCENT = 88;

    private final SimpleFont font;
    private final int fontTextureNumber;

    public SingleProgressBar(SimpleFont font) {
        this.font = font;
        // The font's texture number is read once here and reused every frame for the text pass.
        this.fontTextureNumber = new RefSimpleFont(font).textureNumber();
    }

    /**
     * Progression globale agrégée (0..1). NeoForge peut avoir plusieurs
     * ProgressMeter actifs ; on les additionne tous pour une seule barre.
     */
    public static float globalProgress() {
        // An empty list, as well as a zero total step count, gives 0.
        List<ProgressMeter> meters = StartupNotificationManager.getCurrentProgress();
        if (meters.isEmpty()) return 0f;
        int totalSteps = 0;
        long totalCurrent = 0;
        for (ProgressMeter m : meters) {
            totalSteps += m.steps();
            totalCurrent += m.current();
        }
        if (totalSteps <= 0) return 0f;
        // Sums steps and completed steps across all meters, so larger meters weigh more. Example:
        // meters at 10/10 and 3/30 give 13/40 = 0.325. The clamp keeps the result in [0,1].
        return Math.max(0f, Math.min(1f, (float) totalCurrent / totalSteps));
    }

    @Override
    public void render(CSB csb, int tick) {
        RenderElement.DisplayContext ctx = csb.ctx();
        int screenW = ctx.scaledWidth();
        int screenH = ctx.scaledHeight();
        float pct = globalProgress();

        // Integer arithmetic truncates. On an 854×480 screen, barW=341, x0=256, x1=597, y1=422 and
        // y0=412.
        int barW = screenW * BAR_WIDTH_PERCENT / 100;
        int x0 = (screenW - barW) / 2;
        int x1 = x0 + barW;
        int y1 = screenH * Y_PERCENT / 100;
        int y0 = y1 - BAR_H;

        // ---- La barre (cadre + fond + remplissage) ----
        ctx.elementShader().updateTextureUniform(0);
        // All three bar quads go into one BAR batch. Later quads draw over earlier ones, so the
        // order frame, background, fill is what leaves a 2-unit border.
        ctx.elementShader().updateRenderTypeUniform(ElementShader.RenderType.BAR);
        csb.buffer().begin(SimpleBufferBuilder.Format.POS_TEX_COLOR, SimpleBufferBuilder.Mode.QUADS);
        // cadre
        QuadHelper.loadQuad(csb.buffer(), x0, x1, y0, y1,
                0f, 0f, 0f, 0f, ctx.colourScheme().foreground().packedint(255));
        // fond vide à l'intérieur du cadre
        int inset = 2;
        QuadHelper.loadQuad(csb.buffer(), x0 + inset, x1 - inset, y0 + inset, y1 - inset,
                0f, 0f, 0f, 0f, ctx.colourScheme().background().packedint(255));
        // remplissage proportionnel à la progression
        int fillX1 = x0 + inset + Math.round((barW - inset * 2) * pct);
        // Skips the fill quad at 0%, when it would have zero width. Example: pct 0.325 with barW
        // 341 gives fillX1 = 258 + round(337×0.325) = 258 + 110 = 368.
        if (fillX1 > x0 + inset) {
            QuadHelper.loadQuad(csb.buffer(), x0 + inset, fillX1, y0 + inset, y1 - inset,
                    0f, 0f, 0f, 0f, ctx.colourScheme().foreground().packedint(255));
        }
        csb.buffer().draw();

        // ---- Le texte de pourcentage, centré horizontalement au-dessus de la barre ----
        String text = Math.round(pct * 100) + "%";
        int textW = font.stringWidth(text);
        int textX = (screenW - textW) / 2;
        int textY = y0 - 28; // 28 unités au-dessus du bord haut de la barre

        // The text needs the font texture and the FONT render type, so it is drawn in its own
        // batch after the bar.
        ctx.elementShader().updateTextureUniform(fontTextureNumber);
        ctx.elementShader().updateRenderTypeUniform(ElementShader.RenderType.FONT);
        csb.buffer().begin(SimpleBufferBuilder.Format.POS_TEX_COLOR, SimpleBufferBuilder.Mode.QUADS);
        font.generateVerticesForTexts(textX, textY, csb.buffer(), new SimpleFont.DisplayText[]{
                new SimpleFont.DisplayText(text, ctx.colourScheme().foreground().packedint(255))
        });
        csb.buffer().draw();
    }
}

/*
 * Plays a timed intro animation in a fixed 1280×720 design canvas that is scaled and centered to
 * fit the screen on every frame. The first render call fixes the start time and launches the
 * sound. After that, every position, scale and alpha is derived from the seconds elapsed, using
 * the ramp k and the easing curves. Textures are loaded once in the constructor. Every draw goes
 * through img, which reads the S, OX, OY and csb fields that render sets before drawing anything.
 */
package com.dornetor.elvaniaload.elements;

import com.dornetor.elvaniaload.TextureLoader;
import com.dornetor.elvaniaload.reflection.CSB;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

import net.neoforged.fml.earlydisplay.ElementShader;
import net.neoforged.fml.earlydisplay.RenderElement;
import net.neoforged.fml.earlydisplay.SimpleBufferBuilder;

import org.lwjgl.opengl.GL32C;

/**
 * Intro DorneTor — séquence animée pilotée par le temps écoulé.
 * <p>
 * L'effet central est l'éclatement de l'emblème : le renard et le crâne se séparent
 * autour d'une fissure lumineuse avec des étincelles, puis se recollent.
 *
 * Séquence :
 *   0.4–2.8 DorneTor · 2.9–3.6 emblème · 3.8–4.75 fissure
 *   4.4–5.3 éclatement · 5.0–6.2 lettres · 6.7–7.3 logo SMP
 *   7.1–8.0 recollement + arc · 8.0+ poussière montante.
 * Le son est joué en best-effort dans un thread séparé (sans son, le splash reste fonctionnel).
 */
public class IntroElement extends ElementSupplier {

    /**
     * All coordinates passed to put, img and rect are in this canvas, with y growing downward, and
     * are mapped to screen as OX + X*S.
     */
    private static final float W = 1280f, H = 720f;         // canvas de conception
    private static final float SPLIT = 0.555f;              // position relative de la fissure sur la largeur du renard

    /**
     * Each name resolves to "intro/<name>.png" in the constructor. Any name used in render must be
     * listed here, because tex.get would otherwise return null.
     */
    private static final String[] NAMES = {
            "dornetor", "presente", "renard", "crane", "emblem_glow", "fissure",
            "l0", "l1", "l2", "l3", "l4", "l5",
            "eclat", "smp", "trait", "etincelle", "arc", "aplat_orange", "aplat_sombre"
            };

    private final Map<String, TextureLoader.Texture> tex = new HashMap<>();

    /**
     * -1 means not started yet. It is set from System.nanoTime on the first render, so elapsed
     * time is monotonic.
     */
    private long start = -1;
    private boolean soundStarted;
    private Clip clip;

    // transform « contain » recalculé à chaque frame
    private float S, OX, OY;
    /**
     * Kept as a field only so the img helpers can reach the buffer without passing it through
     * every call.
     */
    private CSB csb;

    // particules fixes (seeds) : étincelles de l'éclatement + poussière montante
    private static final float[][] SPARKS = new float[34][]; // {dy, vx, vy, life, size}
    /**
     * Each entry holds xBase in [-650,650), speed in [25,70) canvas units per second, phase in
     * [0,20) and size in [0.25,0.75), all taken from one frac value a.
     */
    private static final float[][] EMBERS = new float[26][]; // {xBase, speed, phase, size}
    static {
        for (int i = 0; i < SPARKS.length; i++) {
            double a = frac(Math.sin(i * 12.9898) * 43758.5453);
            double b = frac(Math.sin(i * 78.233) * 12543.123);
            SPARKS[i] = new float[]{(float) ((a - 0.5) * 420), (float) ((b - 0.5) * 900),
                    (float) (-150 - a * 420), (float) (0.7 + b * 0.8), (float) (0.5 + a * 0.9)};
        }
        for (int i = 0; i < EMBERS.length; i++) {
            double a = frac(Math.sin(i * 3.7 + 1) * 9999.1);
            EMBERS[i] = new float[]{(float) ((a - 0.5) * 1300), (float) (25 + a * 45), (float) (a * 20), (float) (0.25 + a * 0.5)};
        }
    }

    public IntroElement() {
        for (String n : NAMES) tex.put(n, TextureLoader.load("intro/" + n + ".png", true));
    }

    // ---- primitives de timing ----
    private static double frac(double v) { return v - Math.floor(v); }
    private static float clamp(float v) { return Math.max(0f, Math.min(1f, v)); }
    /**
     * Linear ramp of t from a to b, clamped to [0,1]. Example: k(4.0, 3.8, 4.25) = 0.2/0.45 ≈
     * 0.44. It is 0 before a and 1 after b, and every stage of the sequence is gated on it.
     */
    private static float k(float t, float a, float b) { return clamp((t - a) / (b - a)); }
    private static float outCubic(float x) { return 1f - (float) Math.pow(1f - x, 3); }
    /**
     * Cubic ease-in-out: 0→0, 0.5→0.5, 1→1, slow at both ends.
     */
    private static float inOut(float x) { return x < 0.5f ? 4f * x * x * x : 1f - (float) Math.pow(-2f * x + 2f, 3) / 2f; }
    /**
     * Ease with overshoot. outBack(0)=0 and outBack(1)=1, but in between the result goes above 1,
     * which gives the pop on the emblem scale and the letter rise.
     */
    private static float outBack(float x) {
        float c1 = 1.7f, c3 = c1 + 1f;
        return 1f + c3 * (float) Math.pow(x - 1, 3) + c1 * (float) Math.pow(x - 1, 2);
    }

    private float w(String n) { return tex.get(n).width(); }
    private float h(String n) { return tex.get(n).height(); }

    /**
     * Dessine une texture dans le repère « canvas de conception » (1280×720).
     * @param ax position d'ancrage (0 = bord gauche, 0.5 = centre de la texture)
     * @param wOverride largeur de destination forcée, sinon largeur native
     */
    private void img(String name, float x, float y, float sx, float sy, float a,
                     float rot, boolean add, float ax, float ay, float wOverride) {
        // Skips invisible quads so fully faded stages issue no GL calls.
        if (a <= 0.001f) return;
        TextureLoader.Texture t = tex.get(name);
        float iw = wOverride > 0 ? wOverride : t.width(), ih = t.height();
        // Corners are relative to the anchor point. With ax=ay=0.5 they are ±half the size; with
        // ax=0 the quad grows rightward from x. Each corner is scaled by sx and sy, then rotated
        // by rot degrees, then mapped to screen.
        float[][] c = {{-ax * iw, -ay * ih}, {(1 - ax) * iw, -ay * ih},
                {-ax * iw, (1 - ay) * ih}, {(1 - ax) * iw, (1 - ay) * ih}};
        float[][] uv = {{0, 0}, {1, 0}, {0, 1}, {1, 1}};
        double rr = Math.toRadians(rot);
        float cs = (float) Math.cos(rr), sn = (float) Math.sin(rr);
        // add selects additive blending (source alpha, one) for glows and sparks; otherwise normal
        // alpha blending. The blend mode is set per quad because each img call is its own
        // begin/draw batch.
        GL32C.glBlendFunc(GL32C.GL_SRC_ALPHA, add ? GL32C.GL_ONE : GL32C.GL_ONE_MINUS_SRC_ALPHA);
        GL32C.glBindTexture(GL32C.GL_TEXTURE_2D, t.textureId());
        SimpleBufferBuilder b = csb.buffer();
        b.begin(SimpleBufferBuilder.Format.POS_TEX_COLOR, SimpleBufferBuilder.Mode.QUADS);
        for (int i = 0; i < 4; i++) {
            float px = c[i][0] * sx, py = c[i][1] * sy;
            float X = x + px * cs - py * sn, Y = y + px * sn + py * cs;
            b.pos(OX + X * S, OY + Y * S).tex(uv[i][0], uv[i][1]).colour(1f, 1f, 1f, clamp(a)).endVertex();
        }
        b.draw();
    }

    private void put(String name, float x, float y, float s, float a) {
        img(name, x, y, s, s, a, 0, false, 0.5f, 0.5f, 0f);
    }

    private void put(String name, float x, float y, float s, float a, float rot, boolean add) {
        img(name, x, y, s, s, a, rot, add, 0.5f, 0.5f, 0f);
    }

    private void rect(String aplat, float x, float y, float rw, float rh, float a) {
        // Stretches a solid-colour texture to exactly rw×rh canvas units, anchored at its top-left
        // corner, by dividing by the texture's native size.
        img(aplat, x, y, rw / w(aplat), rh / h(aplat), a, 0, false, 0f, 0f, 0f);
    }

    private void sound() {
        // The flag is set before the thread starts, so render triggers at most one sound thread.
        if (soundStarted) return;
        soundStarted = true;
        // Loading and playing happen off the render thread. A missing resource or any audio
        // failure just returns, leaving the animation silent.
        Thread th = new Thread(() -> {
            try (InputStream raw = IntroElement.class.getResourceAsStream("/com/dornetor/elvaniaload/intro/intro.wav")) {
                if (raw == null) return;
                AudioInputStream ais = AudioSystem.getAudioInputStream(new BufferedInputStream(raw));
                clip = AudioSystem.getClip();
                clip.open(ais);
                // La ligne audio est rendue dès la fin de la lecture.
                clip.addLineListener(e -> { if (e.getType() == LineEvent.Type.STOP) clip.close(); });
                clip.start();
            } catch (Throwable ignored) {
                // pas de son = splash quand même
            }
        }, "Intro WYNXUS (son)");
        // Daemon, so the playback thread never keeps the JVM alive.
        th.setDaemon(true);
        th.start();
    }

    @Override
    public void render(CSB csb, int frame) {
        this.csb = csb;
        // The timeline starts at the first frame actually drawn, not at construction, so texture
        // loading time is not eaten out of the sequence.
        if (start < 0) {
            start = System.nanoTime();
            sound();
        }
        float t = (System.nanoTime() - start) / 1e9f;

        RenderElement.DisplayContext ctx = csb.ctx();
        float SW = ctx.scaledWidth(), SH = ctx.scaledHeight();
        // Contain fit. On 1920×1080, S=1.5 and OX=OY=0. On 2560×1080, S=min(2, 1.5)=1.5 and
        // OX=(2560-1920)/2=320, giving side bars.
        S = Math.min(SW / W, SH / H);
        ctx.elementShader().updateTextureUniform(0);
        ctx.elementShader().updateRenderTypeUniform(ElementShader.RenderType.TEXTURE);
        GL32C.glEnable(GL32C.GL_BLEND);
        // le trait miroir (échelle négative) inverse le winding : on neutralise le culling
        boolean cull = GL32C.glIsEnabled(GL32C.GL_CULL_FACE);
        // The mirrored trait below uses a negative x scale, which reverses vertex order. With
        // culling on, that quad would disappear, so culling is turned off here and restored at the
        // end.
        if (cull) GL32C.glDisable(GL32C.GL_CULL_FACE);

        // tremblements
        float shake = (t > 4.35f && t < 4.6f ? (1 - k(t, 4.35f, 4.6f)) * 6 : 0)
                + (t > 7.95f && t < 8.25f ? (1 - k(t, 7.95f, 8.25f)) * 5 : 0);
        // Shake amplitude decays linearly from 6 canvas units (at 4.35 s) and from 5 (at 7.95 s)
        // down to 0. It is multiplied by S so the jolt scales with the canvas.
        OX = (SW - W * S) / 2 + (float) Math.sin(t * 90) * shake * S;
        OY = (SH - H * S) / 2 + (float) Math.cos(t * 77) * shake * S;

        float cx = W / 2, cy = 330f;

        // ===== titre DorneTor + « présente » =====
        float fin = outCubic(k(t, 0.4f, 1.2f)), fout = k(t, 2.3f, 2.8f);
        // Fades in over 0.4–1.2 s and out over 2.3–2.8 s, and the title block is skipped entirely
        // once fa is 0.
        float fa = fin * (1 - fout);
        if (fa > 0) {
            put("dornetor", cx, cy + 24 * (1 - fin), 1f - 0.06f * fout, fa);
            float fw = w("dornetor");
            // The underline starts at the title's left edge and grows to the title's full width
            // between 0.7 and 1.5 s.
            rect("aplat_orange", cx - fw / 2, cy + h("dornetor") / 2 + 12, fw * outCubic(k(t, 0.7f, 1.5f)), 4, fa);
            put("presente", cx, cy + h("dornetor") / 2 + 52, 1f, outCubic(k(t, 1.15f, 1.7f)) * (1 - fout));
        }

        float eIn = k(t, 2.9f, 3.6f);
        float split = inOut(k(t, 4.4f, 5.3f));        // séparation
        float back = inOut(k(t, 7.1f, 8.0f));         // recollement

        // emblème : renard + crâne
        if (eIn > 0) {
            float s0 = 0.55f + 0.45f * outBack(eIn), sEnd = 0.42f;
            // s0 reaches 1 when eIn=1. The back term then shrinks it linearly toward sEnd: at
            // back=1, s = 1 + (0.42-1) = 0.42.
            float s = s0 + (sEnd - 1f) * back;
            float ey = cy - 130f * back, ex = cx;
            // The two halves move apart by up to 470 units while split rises, and come back to 0
            // as back goes to 1. rot follows the same shape, up to 7 degrees.
            float spread = 470 * split * (1 - back);
            float rot = 7 * split * (1 - back);
            // After 8 s the halo alpha oscillates by ±0.15, so the glow pulses once the emblem has
            // settled.
            float breathe = t > 8.0f ? 0.15f * (float) Math.sin((t - 8.0f) * 2.2) : 0;

            // ===== halo =====
            put("emblem_glow", ex, ey, s, eIn * (0.75f * (1 - clamp(split * 3) * (1 - back))
                    + 0.25f * k(t, 7.9f, 8.3f) + breathe));
            // la taille de l'arc vient du renard (rayon = hauteur de tête × 1,19)
            float headH = h("renard") * 0.965f * sEnd;   // emprise de la tête dans ce repère
            // The radius is based on sEnd rather than the current s, so the ring size does not
            // change while the emblem is still shrinking.
            float radius = 1.19f * headH;
            float as = radius / 430f * (0.92f + 0.08f * outCubic(k(t, 7.95f, 8.5f)));

            // ===== anneau =====
            // l'arc n'apparaît qu'en fin de recollement
            if (back > 0.9f)
                put("arc", ex, ey + 210 * as, as, outCubic(k(t, 7.95f, 8.5f)));
            // moitié gauche (renard) + moitié droite (crâne)
            put("renard", ex - spread, ey, s, eIn, -rot, false);
            // The left and right halves tilt in opposite directions, so they open like a hinge
            // around the crack.
            put("crane", ex + spread, ey, s, eIn, rot, false);

            // ===== fissure + étincelles =====
            float sx = w("renard") * (SPLIT - 0.5f) * s;   // décalage de la fissure par rapport au centre
            // Appears over 3.8–4.25 s and fades over 4.4–4.75 s. Its vertical scale grows with
            // outCubic over 3.8–4.2 s, so the crack extends from its center line before the split
            // begins at 4.4 s.
            float fis = k(t, 3.8f, 4.25f) * (1 - k(t, 4.4f, 4.75f));
            if (fis > 0) img("fissure", ex + sx, ey, s, s * outCubic(k(t, 3.8f, 4.2f)), fis, 0, true, 0.5f, 0.5f, 0f);
            // Seconds since the burst. The 1.6 s window outlasts the longest spark life of 1.5 s,
            // so every spark has fully faded before the loop stops.
            float ts = t - 4.4f;
            if (ts > 0 && ts < 1.6f) {
                for (float[] p : SPARKS) {
                    float a = 1 - ts / p[3];
                    if (a <= 0) continue;
                    // Sparks start on the crack at a height spread of p[0]*s, move at (vx, vy),
                    // and the 520*ts² term pulls them down over time. Example: a spark with
                    // vy=-400 rises until about ts=0.38, then falls.
                    put("etincelle", ex + sx + p[1] * ts, ey + p[0] * s + p[2] * ts + 520 * ts * ts, p[4], a, 0, true);
                }
            }
        }
        // par-dessus : 6 lettres scale-pop successives
        float wy = cy + 55, ws = 0.72f;
        float total = 0;
        // Each letter advances by (width-8)*ws, while it is drawn at full width ws. Neighbouring
        // letters therefore overlap by 8*0.72 ≈ 5.8 units, and total is the width used to center
        // the row.
        for (int i = 0; i < 6; i++) total += (w("l" + i) - 8) * ws;
        float x = cx - total / 2;
        for (int i = 0; i < 6; i++) {
            float lw = (w("l" + i) - 8) * ws;
            // Letter i animates over [5.0+0.13i, 5.55+0.13i] s, so the sixth letter finishes at
            // 6.2 s.
            float li = k(t, 5.0f + i * 0.13f, 5.55f + i * 0.13f);
            if (li > 0) {
                // Each letter starts 70 units below its resting y, rises, overshoots slightly
                // above it through outBack, then settles.
                float y = wy + 70 * (1 - outBack(li));
                put("l" + i, x + lw / 2, y, ws, outCubic(li));
                if (i == 0) {
                    // lueur sur la 1re lettre (~6,5 s)
                    float flash = k(t, 6.5f, 6.65f) * (1 - k(t, 6.65f, 7.4f));
                    // eclat is drawn once over the first letter with the letter's own alpha. The
                    // flash adds three additive copies at scales ws×1, ×1.04 and ×1.08 to make a
                    // brighter, wider glow.
                    put("eclat", x + lw / 2, y, ws, outCubic(li));
                    if (flash > 0)
                        for (int n = 0; n < 3; n++)
                            put("eclat", x + lw / 2, y, ws * (1 + n * 0.04f), flash, 0, true);
                }
            }
            // Advances the pen by the overlapped width computed above, so it stays consistent with
            // total.
            x += lw;
        }
        // ===== logo SMP + traits =====
        float sIn = outCubic(k(t, 6.7f, 7.3f));
        // sIn also scales the line widths below, so both lines grow outward from the logo as it
        // fades in.
        if (sIn > 0) {
            float sy = wy + 100;
            put("smp", cx, sy, 1f, sIn);
            float tw = w("trait") * sIn;
            // Anchored by its left edge (ax=0) 18 units right of the logo. Its width is forced to
            // tw, so it lengthens as sIn rises.
            img("trait", cx + w("smp") / 2 + 18, sy, 1f, 1f, sIn, 0, false, 0f, 0.5f, tw);
            // sx=-1 mirrors the quad about its anchor, so this copy starts 18 units left of the
            // logo and extends leftward.
            img("trait", cx - w("smp") / 2 - 18, sy, -1f, 1f, sIn, 0, false, 0f, 0.5f, tw);
        }

        // ===== poussière montante (arrière-plan) =====
        if (t > 8.0f) {
            float ea = outCubic(k(t, 8.0f, 9.5f));
            for (float[] e : EMBERS) {
                // The modulo wraps each particle over H+60 units, so yy runs from H+20 (below the
                // bottom) up to -40 (above the top), then restarts at the bottom. The phase
                // staggers the particles.
                float yy = H + 20 - ((t * e[1] + e[2] * 40) % (H + 60));
                // Alpha is scaled by (H-yy)/200. It is negative while the particle is below the
                // canvas (so it is skipped) and fades in over the bottom 200 units.
                put("etincelle", cx + e[0] + (float) Math.sin(t + e[2]) * 14, yy, e[3], ea * 0.45f * Math.min(1, (H - yy) / 200), 0, true);
            }
        }
        // ===== barre de progression NeoForge =====
        float p = SingleProgressBar.globalProgress();
        // A 440×6 bar centered under the animation. The dark track is drawn first and the orange
        // fill of width 440*p on top.
        float ba = 0.9f * k(t, 0.6f, 1.4f);           // fondu d'entrée de la barre
        rect("aplat_sombre", cx - 220, 666, 440, 6, ba);
        rect("aplat_orange", cx - 220, 666, 440 * p, 6, ba);
        if (p < 0.999f) {
            // reflet qui balaie la barre tant que le chargement n'est pas fini, borné à la barre
            float u = (t * 0.45f) % 1.25f - 0.15f, gx = cx - 220 + 440 * u, gw = 70;
            // u covers [-0.15, 1.1), so the 70-unit glint slides in from the left edge and out
            // past the right. Clamping x0 and x1 to the bar trims it, and the x1>x0 test skips it
            // when it is fully outside. Example: u=-0.15 leaves a 4-unit sliver at the left end.
            float x0 = Math.max(cx - 220, gx), x1 = Math.min(cx + 220, gx + gw);
            if (x1 > x0) rect("aplat_orange", x0, 666, x1 - x0, 6, ba * 0.28f);
        }

        // Puts the blend mode and texture binding back to defaults, because img may have left
        // additive blending and the last texture bound.
        GL32C.glBlendFunc(GL32C.GL_SRC_ALPHA, GL32C.GL_ONE_MINUS_SRC_ALPHA);
        GL32C.glBindTexture(GL32C.GL_TEXTURE_2D, 0);
        if (cull) GL32C.glEnable(GL32C.GL_CULL_FACE);
    }
}

/*
 * Stand-in for the loader's SimpleFont (NeoForge is not served here): ASCII text as coloured quads
 * from LWJGL's STBEasyFont, drawn twice its size, with a white glyph texture on its own texture unit.
 */
package net.neoforged.fml.earlydisplay;

import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL32C;
import org.lwjgl.stb.STBEasyFont;

public class SimpleFont {
    private static final int SCALE = 2;
    private static final int LINE_HEIGHT = 12 * SCALE;
    private static final int TEXTURE_UNIT = 1;

    SimpleFont() {
        ByteBuffer white = BufferUtils.createByteBuffer(4).put(new byte[]{-1, -1, -1, -1}).flip();
        GL32C.glActiveTexture(GL32C.GL_TEXTURE0 + TEXTURE_UNIT);
        GL32C.glBindTexture(GL32C.GL_TEXTURE_2D, GL32C.glGenTextures());
        GL32C.glTexParameteri(GL32C.GL_TEXTURE_2D, GL32C.GL_TEXTURE_MIN_FILTER, GL32C.GL_NEAREST);
        GL32C.glTexImage2D(GL32C.GL_TEXTURE_2D, 0, GL32C.GL_RGBA, 1, 1, 0, GL32C.GL_RGBA, GL32C.GL_UNSIGNED_BYTE, white);
        GL32C.glActiveTexture(GL32C.GL_TEXTURE0);
    }

    int textureNumber() {
        return TEXTURE_UNIT;
    }

    public int stringWidth(String text) {
        return STBEasyFont.stb_easy_font_width(text) * SCALE;
    }

    /** Each text on its own line, the first with its top left corner at (x, y). */
    public void generateVerticesForTexts(int x, int y, SimpleBufferBuilder bb, DisplayText... texts) {
        for (DisplayText text : texts) {
            ByteBuffer quads = BufferUtils.createByteBuffer(text.string().length() * 1024);
            int count = STBEasyFont.stb_easy_font_print(0, 0, text.string(), null, quads);
            for (int q = 0; q < count; q++) {
                // stb donne les coins dans l'ordre (x0,y0), (x1,y0), (x1,y1), (x0,y1) ; 16 octets par sommet.
                for (int corner : new int[]{0, 1, 3, 2}) {
                    int at = (q * 4 + corner) * 16;
                    bb.pos(x + quads.getFloat(at) * SCALE, y + quads.getFloat(at + 4) * SCALE)
                            .tex(0, 0).colour(text.colour()).endVertex();
                }
            }
            y += LINE_HEIGHT;
        }
    }

    public record DisplayText(String string, int colour) {}
}

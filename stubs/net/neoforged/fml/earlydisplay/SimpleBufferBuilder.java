/*
 * Stand-in for the loader's SimpleBufferBuilder (NeoForge is not served here): gathers vertices of
 * position, texture coordinates and colour, then uploads them and draws each quad of four as the
 * triangles of its vertices 0,1,2 and 1,3,2.
 */
package net.neoforged.fml.earlydisplay;

import java.util.Arrays;

import org.lwjgl.opengl.GL32C;

public class SimpleBufferBuilder {
    public enum Format { POS_TEX_COLOR }

    public enum Mode { QUADS }

    private static final int FLOATS = 8; // x, y, u, v, r, g, b, a
    private static final int[] QUAD_ORDER = {0, 1, 2, 1, 3, 2};

    private final float[] vertex = new float[FLOATS];
    private float[] data = new float[FLOATS * 64];
    private int vertices;
    private int vao, vbo;

    /**
     * Only the vertex count is reset here, and format and mode are ignored. The loader's builder
     * records both and lays vertices out by the format.
     */
    public void begin(Format format, Mode mode) {
        vertices = 0;
    }

    public SimpleBufferBuilder pos(float x, float y) {
        vertex[0] = x;
        vertex[1] = y;
        return this;
    }

    public SimpleBufferBuilder tex(float u, float v) {
        vertex[2] = u;
        vertex[3] = v;
        return this;
    }

    public SimpleBufferBuilder colour(float r, float g, float b, float a) {
        vertex[4] = r;
        vertex[5] = g;
        vertex[6] = b;
        vertex[7] = a;
        return this;
    }

    /** Packed as alpha<<24 | blue<<16 | green<<8 | red. */
    public SimpleBufferBuilder colour(int packed) {
        return colour((packed & 0xFF) / 255f, (packed >> 8 & 0xFF) / 255f,
                (packed >> 16 & 0xFF) / 255f, (packed >>> 24) / 255f);
    }

    public void endVertex() {
        if ((vertices + 1) * FLOATS > data.length) data = Arrays.copyOf(data, data.length * 2);
        System.arraycopy(vertex, 0, data, vertices++ * FLOATS, FLOATS);
    }

    public void draw() {
        int quads = vertices / 4;
        float[] triangles = new float[quads * QUAD_ORDER.length * FLOATS];
        for (int q = 0; q < quads; q++) {
            for (int i = 0; i < QUAD_ORDER.length; i++) {
                System.arraycopy(data, (q * 4 + QUAD_ORDER[i]) * FLOATS, triangles, (q * QUAD_ORDER.length + i) * FLOATS, FLOATS);
            }
        }
        if (vao == 0) {
            vao = GL32C.glGenVertexArrays();
            vbo = GL32C.glGenBuffers();
            GL32C.glBindVertexArray(vao);
            GL32C.glBindBuffer(GL32C.GL_ARRAY_BUFFER, vbo);
            // Emplacements liés par ElementShader : 0 position, 1 uv, 2 couleur.
            GL32C.glVertexAttribPointer(0, 2, GL32C.GL_FLOAT, false, FLOATS * 4, 0);
            GL32C.glVertexAttribPointer(1, 2, GL32C.GL_FLOAT, false, FLOATS * 4, 8);
            GL32C.glVertexAttribPointer(2, 4, GL32C.GL_FLOAT, false, FLOATS * 4, 16);
            for (int i = 0; i < 3; i++) GL32C.glEnableVertexAttribArray(i);
        }
        GL32C.glBindVertexArray(vao);
        GL32C.glBindBuffer(GL32C.GL_ARRAY_BUFFER, vbo);
        GL32C.glBufferData(GL32C.GL_ARRAY_BUFFER, triangles, GL32C.GL_STREAM_DRAW);
        GL32C.glDrawArrays(GL32C.GL_TRIANGLES, 0, quads * QUAD_ORDER.length);
        GL32C.glBindVertexArray(0);
    }
}

/*
 * Loads a classpath image into an OpenGL 2D texture and returns its id and size; the caller needs
 * a current GL context. The resource bytes are read into a growing direct buffer and decoded by
 * stb_image into RGBA. The pixels are then uploaded and the decoded copy is freed. Any IO or
 * decode failure surfaces as UncheckedIOException.
 */
package com.dornetor.elvaniaload;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL32C;
import org.lwjgl.stb.STBImage;
import org.lwjgl.system.MemoryUtil;

/**
 * Loader de texture minimaliste :
 * stb_image (via LWJGL) pour le décodage.
 */
public final class TextureLoader {
    private TextureLoader() { throw new AssertionError(); }

    /**
     * The id is the GL texture name; width and height are the decoded pixel size.
     */
    public record Texture(int textureId, int width, int height) {}

    public static Texture load(String resourcePath) {
        // Defaults to nearest-neighbour magnification.
        return load(resourcePath, false);
    }

    public static Texture load(String resourcePath, boolean smooth) {
        try (InputStream in = TextureLoader.class.getResourceAsStream(resourcePath)) {
            if (in == null) throw new IOException("Resource introuvable: " + resourcePath);
            ByteBuffer raw = readToBuffer(in, 1 << 16);
            int[] w = new int[1], h = new int[1], channels = new int[1];
            // Forcing 4 channels means the GL_RGBA upload below matches the data, whatever
            // channels the source image has.
            ByteBuffer img = STBImage.stbi_load_from_memory(raw, w, h, channels, 4);
            if (img == null) {
                throw new IOException("Décodage STB échoué pour " + resourcePath + ": " + STBImage.stbi_failure_reason());
            }
            int texId = GL32C.glGenTextures();
            GL32C.glActiveTexture(GL32C.GL_TEXTURE0);
            GL32C.glBindTexture(GL32C.GL_TEXTURE_2D, texId);
            // Only magnification depends on smooth; minification is always linear.
            GL32C.glTexParameteri(GL32C.GL_TEXTURE_2D, GL32C.GL_TEXTURE_MAG_FILTER, smooth ? GL32C.GL_LINEAR : GL32C.GL_NEAREST);
            GL32C.glTexParameteri(GL32C.GL_TEXTURE_2D, GL32C.GL_TEXTURE_MIN_FILTER, GL32C.GL_LINEAR);
            GL32C.glTexImage2D(GL32C.GL_TEXTURE_2D, 0, GL32C.GL_RGBA, w[0], h[0], 0, GL32C.GL_RGBA, GL32C.GL_UNSIGNED_BYTE, img);
            // Leaves texture unit 0 active with no texture bound.
            GL32C.glBindTexture(GL32C.GL_TEXTURE_2D, 0);
            // The stb-allocated pixels are freed once GL has taken them.
            MemoryUtil.memFree(img);
            return new Texture(texId, w[0], h[0]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Lecture stream → direct ByteBuffer, utilisable par stbi_load_from_memory. */
    private static ByteBuffer readToBuffer(InputStream in, int initialSize) throws IOException {
        // Reads continue until end of stream, and the buffer grows by half whenever it fills. For
        // example, 65537 bytes grows to 98305.
        ByteBuffer buf = BufferUtils.createByteBuffer(initialSize + 1);
        try (ReadableByteChannel rbc = Channels.newChannel(in)) {
            while (true) {
                int n = rbc.read(buf);
                if (n == -1) break;
                if (buf.remaining() == 0) {
                    ByteBuffer newBuf = BufferUtils.createByteBuffer(buf.capacity() * 3 / 2);
                    buf.flip();
                    newBuf.put(buf);
                    buf = newBuf;
                }
            }
        }
        buf.flip();
        // Vue limitée aux octets effectivement lus.
        return MemoryUtil.memSlice(buf);
    }
}

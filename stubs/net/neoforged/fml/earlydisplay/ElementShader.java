/*
 * Stand-in for the loader's ElementShader (NeoForge is not served here): one GL program that maps
 * display units (y down, origin top left) to the window, and colours a vertex by its render type:
 * FONT tints by the glyph texture, TEXTURE samples the bound texture times the vertex colour, BAR is
 * the vertex colour alone.
 */
package net.neoforged.fml.earlydisplay;

import org.lwjgl.opengl.GL32C;

public class ElementShader {
    public enum RenderType { FONT, TEXTURE, BAR }

    private static final String VERTEX = """
            #version 150
            in vec2 position; in vec2 uv; in vec4 colour;
            uniform vec2 screenSize;
            out vec2 fUv; out vec4 fColour;
            void main() {
                fUv = uv; fColour = colour;
                gl_Position = vec4(position.x / screenSize.x * 2.0 - 1.0, 1.0 - position.y / screenSize.y * 2.0, 0.0, 1.0);
            }""";
    private static final String FRAGMENT = """
            #version 150
            uniform sampler2D tex; uniform int renderType;
            in vec2 fUv; in vec4 fColour; out vec4 fragColour;
            void main() {
                if (renderType == 0) fragColour = vec4(fColour.rgb, fColour.a * texture(tex, fUv).r);
                else if (renderType == 1) fragColour = texture(tex, fUv) * fColour;
                else fragColour = fColour;
            }""";

    private final int program = GL32C.glCreateProgram();

    ElementShader() {
        GL32C.glAttachShader(program, compile(GL32C.GL_VERTEX_SHADER, VERTEX));
        GL32C.glAttachShader(program, compile(GL32C.GL_FRAGMENT_SHADER, FRAGMENT));
        GL32C.glBindAttribLocation(program, 0, "position");
        GL32C.glBindAttribLocation(program, 1, "uv");
        GL32C.glBindAttribLocation(program, 2, "colour");
        GL32C.glLinkProgram(program);
        if (GL32C.glGetProgrami(program, GL32C.GL_LINK_STATUS) == 0) {
            throw new IllegalStateException(GL32C.glGetProgramInfoLog(program));
        }
    }

    private static int compile(int type, String source) {
        int shader = GL32C.glCreateShader(type);
        GL32C.glShaderSource(shader, source);
        GL32C.glCompileShader(shader);
        if (GL32C.glGetShaderi(shader, GL32C.GL_COMPILE_STATUS) == 0) {
            throw new IllegalStateException(GL32C.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    /** Uses the program for a display of width × height units. */
    void activate(int width, int height) {
        GL32C.glUseProgram(program);
        GL32C.glUniform2f(GL32C.glGetUniformLocation(program, "screenSize"), width, height);
    }

    public void updateTextureUniform(int textureUnit) {
        GL32C.glUniform1i(GL32C.glGetUniformLocation(program, "tex"), textureUnit);
    }

    public void updateRenderTypeUniform(RenderType type) {
        GL32C.glUniform1i(GL32C.glGetUniformLocation(program, "renderType"), type.ordinal());
    }
}

// Stand-in for Minecraft: BufferUploader; "drawing" a buffer records it.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferUploader {
    /** What was drawn, oldest first (no pixels are produced). */
    public static final List<BufferBuilder.RenderedBuffer> DRAWN = new ArrayList<>();

    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        DRAWN.add(buffer);
    }
}

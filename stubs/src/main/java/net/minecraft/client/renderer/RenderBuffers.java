// Stand-in for Minecraft: RenderBuffers, the client's shared buffer sources.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;

public class RenderBuffers {
    private final MultiBufferSource.BufferSource f_110094_ = MultiBufferSource.m_109898_(new BufferBuilder(256));

    public MultiBufferSource.BufferSource m_110104_() {
        return f_110094_;
    }
}

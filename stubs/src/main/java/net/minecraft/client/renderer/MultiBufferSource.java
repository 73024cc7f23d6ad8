// Stand-in for Minecraft: MultiBufferSource, one vertex buffer per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    static BufferSource m_109898_(BufferBuilder builder) {
        return new BufferSource(builder, Map.of());
    }

    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        protected final BufferBuilder f_109904_;
        protected final Map<RenderType, BufferBuilder> f_109905_;
        private RenderType last;

        protected BufferSource(BufferBuilder shared, Map<RenderType, BufferBuilder> fixed) {
            this.f_109904_ = shared;
            this.f_109905_ = new LinkedHashMap<>(fixed);
        }

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            BufferBuilder b = f_109905_.getOrDefault(type, f_109904_);
            // Types without a fixed buffer share one builder, so switching type ends the previous batch.
            if (last != null && last != type && !f_109905_.containsKey(last)) m_109912_(last);
            last = type;
            if (!b.m_85732_()) b.m_166779_(type.m_173186_(), type.m_110508_());
            return b;
        }

        public void m_109911_() {
            if (last != null) m_109912_(last);
            f_109905_.keySet().forEach(this::m_109912_);
        }

        public void m_109912_(RenderType type) {
            BufferBuilder b = f_109905_.getOrDefault(type, f_109904_);
            boolean isLast = type == last;
            if (!isLast && b == f_109904_) return;
            if (isLast) last = null;
            // The type's end is called even for a fixed buffer that was never started; Minecraft's
            // BufferSource skips builders it has not started.
            type.m_276775_(b);
        }
    }
}

// Stand-in for Minecraft: RenderType, a vertex format + mode with the state shards that draw it.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.List;

public abstract class RenderType extends RenderStateShard {
    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    /**
     * bufferSize, affectsCrumbling and sortOnUpload are dropped in this stub, while Minecraft's
     * RenderType keeps them.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
        super(name, setup, clear);
        this.format = format;
        this.mode = mode;
    }

    public static CompositeRenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode,
                                                int bufferSize, boolean affectsCrumbling, boolean sortOnUpload,
                                                CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    /** Ends the builder's batch and draws it with this type's state set. */
    public void m_276775_(BufferBuilder builder) {
        // Takes no quad sorting, unlike Minecraft's RenderType, which sets the sorting on a
        // sortOnUpload type before ending the batch.
        if (!builder.m_85732_()) return;
        BufferBuilder.RenderedBuffer rendered = builder.m_231175_();
        m_110185_();
        BufferUploader.m_231202_(rendered);
        m_110188_();
    }

    public VertexFormat m_110508_() {
        return format;
    }

    public VertexFormat.Mode m_173186_() {
        return mode;
    }

    static final class CompositeRenderType extends RenderType {
        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                            boolean crumbling, boolean sort, CompositeState state) {
            super(name, format, mode, bufferSize, crumbling, sort,
                    () -> state.states.forEach(RenderStateShard::m_110185_),
                    () -> state.states.forEach(RenderStateShard::m_110188_));
        }
    }

    protected static final class CompositeState {
        final List<RenderStateShard> states;

        CompositeState(List<RenderStateShard> states) {
            this.states = states;
        }

        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }

        public static class CompositeStateBuilder {
            private RenderStateShard shader, transparency, cull, writeMask, lightmap;

            public CompositeStateBuilder m_173292_(ShaderStateShard s) {
                shader = s;
                return this;
            }

            public CompositeStateBuilder m_110685_(TransparencyStateShard s) {
                transparency = s;
                return this;
            }

            public CompositeStateBuilder m_110661_(CullStateShard s) {
                cull = s;
                return this;
            }

            public CompositeStateBuilder m_110687_(WriteMaskStateShard s) {
                writeMask = s;
                return this;
            }

            public CompositeStateBuilder m_110671_(LightmapStateShard s) {
                lightmap = s;
                return this;
            }

            /**
             * The outline flag is ignored here, and shards never set are left out, while
             * Minecraft's builder falls back to its default state for each.
             */
            public CompositeState m_110691_(boolean outline) {
                List<RenderStateShard> list = new java.util.ArrayList<>();
                for (RenderStateShard s : new RenderStateShard[] {shader, transparency, cull, writeMask, lightmap}) {
                    if (s != null) list.add(s);
                }
                return new CompositeState(List.copyOf(list));
            }
        }
    }
}

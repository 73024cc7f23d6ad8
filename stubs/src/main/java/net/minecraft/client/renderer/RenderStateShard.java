// Stand-in for Minecraft: RenderStateShard, a named piece of render state with setup/clear actions.
package net.minecraft.client.renderer;

public abstract class RenderStateShard {
    protected static final ShaderStateShard f_173104_ = new ShaderStateShard(GameRenderer::m_172811_);
    protected static final TransparencyStateShard f_110139_ = new TransparencyStateShard("translucent_transparency");
    protected static final CullStateShard f_110110_ = new CullStateShard(false);
    protected static final WriteMaskStateShard f_110115_ = new WriteMaskStateShard(true, false);
    protected static final LightmapStateShard f_110153_ = new LightmapStateShard(false);

    protected final String f_110133_;
    private final Runnable setupState;
    private final Runnable clearState;

    public RenderStateShard(String name, Runnable setup, Runnable clear) {
        this.f_110133_ = name;
        this.setupState = setup;
        this.clearState = clear;
    }

    public void m_110185_() {
        setupState.run();
    }

    public void m_110188_() {
        clearState.run();
    }

    @Override
    public String toString() {
        return f_110133_;
    }

    protected static class ShaderStateShard extends RenderStateShard {
        public ShaderStateShard(java.util.function.Supplier<ShaderInstance> shader) {
            super("shader", () -> com.mojang.blaze3d.systems.RenderSystem.setShader(shader), () -> { });
        }
    }

    protected static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name) {
            // Only blending is toggled; Minecraft's translucent transparency also sets its
            // source-alpha blend function and restores the default on clear.
            super(name, com.mojang.blaze3d.systems.RenderSystem::enableBlend,
                    com.mojang.blaze3d.systems.RenderSystem::disableBlend);
        }
    }

    protected static class CullStateShard extends RenderStateShard {
        public CullStateShard(boolean cull) {
            super("cull", cull ? () -> { } : com.mojang.blaze3d.systems.RenderSystem::disableCull,
                    cull ? () -> { } : com.mojang.blaze3d.systems.RenderSystem::enableCull);
        }
    }

    protected static class WriteMaskStateShard extends RenderStateShard {
        public WriteMaskStateShard(boolean color, boolean depth) {
            // Both flags are ignored; Minecraft's shard turns off depth or colour writes for a
            // false flag and restores them on clear.
            super("write_mask_state", () -> { }, () -> { });
        }
    }

    protected static class LightmapStateShard extends RenderStateShard {
        public LightmapStateShard(boolean lightmap) {
            super("lightmap", () -> { }, () -> { });
        }
    }
}

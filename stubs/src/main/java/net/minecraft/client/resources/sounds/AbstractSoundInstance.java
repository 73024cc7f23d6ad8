// Stand-in for Minecraft: AbstractSoundInstance, a sound's event, source, volume, pitch, position and looping.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final SoundSource f_119570_;
    protected final ResourceLocation f_119571_;
    protected float f_119573_ = 1.0F;
    protected float f_119574_ = 1.0F;
    protected double f_119575_;
    protected double f_119576_;
    protected double f_119577_;
    protected boolean f_119578_;
    protected int f_119579_;
    protected RandomSource f_119580_;

    protected AbstractSoundInstance(SoundEvent event, SoundSource source, RandomSource random) {
        this.f_119571_ = event.m_11660_();
        this.f_119570_ = source;
        this.f_119580_ = random;
    }

    @Override
    public ResourceLocation m_7904_() {
        return f_119571_;
    }

    @Override
    public boolean m_7775_() {
        return f_119578_;
    }

    /**
     * Gives the raw volume field, while Minecraft scales it by the resolved sound's own sampled
     * volume.
     */
    @Override
    public float m_7769_() {
        return f_119573_;
    }
}

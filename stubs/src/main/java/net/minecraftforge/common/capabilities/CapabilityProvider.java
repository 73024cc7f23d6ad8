// Stand-in for Forge: CapabilityProvider, the base of Entity that gathers attached capabilities through AttachCapabilitiesEvent.
package net.minecraftforge.common.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

public abstract class CapabilityProvider<B> implements ICapabilityProvider {
    private Map<ResourceLocation, ICapabilityProvider> caps;

    // Fired once per object, with the direct subclass (e.g. Entity) as the generic type, as Forge does.
    @SuppressWarnings("unchecked")
    protected final void gatherCapabilities() {
        Class<?> base = getClass();
        while (base.getSuperclass() != CapabilityProvider.class) base = base.getSuperclass();
        AttachCapabilitiesEvent<B> event = new AttachCapabilitiesEvent<>((Class<B>) base, (B) this);
        MinecraftForge.EVENT_BUS.post(event);
        caps = event.getCapabilities();
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        if (caps == null) gatherCapabilities();
        for (ICapabilityProvider provider : caps.values()) {
            LazyOptional<T> ret = provider.getCapability(cap, side);
            if (ret.isPresent()) return ret;
        }
        return LazyOptional.empty();
    }
}

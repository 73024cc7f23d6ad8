package com.dalmedex.capability;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.Nullable;

/**
 * Une un {@link FlightData} a cada PokemonEntity (CommonEvents lo adjunta). No se guarda en
 * disco: el estado de vuelo solo vale mientras la montura está cargada, y al recargarla empieza
 * de cero.
 */
public class FlightDataProvider implements ICapabilityProvider {

    public static final ResourceLocation ID = new ResourceLocation("dalmedex", "flight_data");

    /** Filled by Forge once ModBusEvents registers FlightData.class. */
    public static final Capability<FlightData> FLIGHT_DATA = CapabilityManager.get(new CapabilityToken<>() {});

    private final FlightData data = new FlightData();
    private final LazyOptional<FlightData> optional = LazyOptional.of(() -> data);

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        return cap == FLIGHT_DATA ? optional.cast() : LazyOptional.empty();
    }

    /** The entity's FlightData, or null when it carries none (anything but a PokemonEntity). */
    public static FlightData getOrNull(Entity entity) {
        return entity.getCapability(FLIGHT_DATA).orElse(null);
    }
}

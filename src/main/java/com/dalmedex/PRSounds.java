/*
 * Declares the mod's sound events through a DeferredRegister for the SOUND_EVENTS registry under
 * the mod id. Each entry registers a supplier that builds its SoundEvent with SoundEvent.m_262824_
 * from a ResourceLocation whose path equals the entry's registry name. Suppliers run only when the
 * registry event fires, so the RegistryObject handles stay empty until register has attached
 * SOUNDS to the mod bus.
 */
package com.dalmedex;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Sonidos del mod. */
public final class PRSounds {

    /**
     * Every entry below is added to this register while the class initialises, so all of them are
     * queued before register(modBus) runs.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, DalmeDex.MOD_ID);

    /**
     * The registry name and the ResourceLocation path are both "fly_descend". Every entry keeps
     * this pairing, so the registered id and the id carried by the SoundEvent stay identical.
     */
    public static final RegistryObject<SoundEvent> FLY_DESCEND = SOUNDS.register("fly_descend",
            () -> SoundEvent.m_262824_(new ResourceLocation(DalmeDex.MOD_ID, "fly_descend")));

    public static final RegistryObject<SoundEvent> FLY_LAND = SOUNDS.register("fly_land",
            () -> SoundEvent.m_262824_(new ResourceLocation(DalmeDex.MOD_ID, "fly_land")));

    public static final RegistryObject<SoundEvent> FLY_FLAP = SOUNDS.register("fly_flap",
            () -> SoundEvent.m_262824_(new ResourceLocation(DalmeDex.MOD_ID, "fly_flap")));

    public static final RegistryObject<SoundEvent> FLY_HUM = SOUNDS.register("fly_hum",
            () -> SoundEvent.m_262824_(new ResourceLocation(DalmeDex.MOD_ID, "fly_hum")));

    public static final RegistryObject<SoundEvent> SPRINT_WHISTLE = SOUNDS.register("sprint_whistle",
            () -> SoundEvent.m_262824_(new ResourceLocation(DalmeDex.MOD_ID, "sprint_whistle")));

    public static final RegistryObject<SoundEvent> PICKUP_CALL = SOUNDS.register("pickup_call",
            () -> SoundEvent.m_262824_(new ResourceLocation(DalmeDex.MOD_ID, "pickup_call")));

    public static final RegistryObject<SoundEvent> BOOST_LAUNCH = SOUNDS.register("boost_launch",
            () -> SoundEvent.m_262824_(new ResourceLocation(DalmeDex.MOD_ID, "boost_launch")));

    public static final RegistryObject<SoundEvent> RAM_IMPACT = SOUNDS.register("ram_impact",
            () -> SoundEvent.m_262824_(new ResourceLocation(DalmeDex.MOD_ID, "ram_impact")));

    public static final RegistryObject<SoundEvent> LANDING_STOMP = SOUNDS.register("landing_stomp",
            () -> SoundEvent.m_262824_(new ResourceLocation(DalmeDex.MOD_ID, "landing_stomp")));

    public static final RegistryObject<SoundEvent> LAND_FLAP = SOUNDS.register("land_flap",
            () -> SoundEvent.m_262824_(new ResourceLocation(DalmeDex.MOD_ID, "land_flap")));

    public static final RegistryObject<SoundEvent> GLIDE_WHOOSH = SOUNDS.register("glide_whoosh",
            () -> SoundEvent.m_262824_(new ResourceLocation(DalmeDex.MOD_ID, "glide_whoosh")));

    public static final RegistryObject<SoundEvent> BLOCK_SMASH = SOUNDS.register("block_smash",
            () -> SoundEvent.m_262824_(new ResourceLocation(DalmeDex.MOD_ID, "block_smash")));

    /**
     * The class holds only static members, so it is never instantiated.
     */
    private PRSounds() {}

    public static void register(IEventBus modBus) {
        // Call this during mod construction, as the DalmeDex constructor does, so the register is
        // on the bus before sound events are registered. Calling get() on any handle here before
        // that event has fired fails, because the handle has no value yet.
        SOUNDS.register(modBus);
    }
}

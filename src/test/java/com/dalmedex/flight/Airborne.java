package com.dalmedex.flight;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.lwjgl.glfw.GLFW;

/** A game whose player rides a saddled Charizard into the air, for the flight-combat and flight-input tests. */
public final class Airborne {
    public final Minecraft mc;
    public final ServerPlayer player;
    public final PokemonEntity mount;

    /** Boots with the given config fields (JSON members, may be empty), mounts by right-click, jumps and takes off with Space. */
    public Airborne(Path dir, String configFields) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/dalmedex.json"), "{\"configVersion\":16" + configFields + "}");
        mc = Rides.boot(dir);
        player = Rides.player(mc);
        mount = Rides.sendOut(mc, "charizard", player, new Vec3(2.5, 64, 0.5), true);
        Rides.useOn(mc, mount);
        mc.f_91074_.m_146922_(-90f);
        mc.f_91074_.m_146926_(0f);
        for (int i = 0; i < 40 && !data().flying; i++) {
            Rides.key(mc, GLFW.GLFW_KEY_SPACE, i % 6 < 3);
            Rides.tick(mc, 1);
        }
        Rides.key(mc, GLFW.GLFW_KEY_SPACE, false);
    }

    /** The server's flight data of the mount. */
    public FlightData data() { return FlightDataProvider.getOrNull(mount); }

    /** The client's copy of the mount and its flight data. */
    public PokemonEntity clientMount() { return (PokemonEntity) mc.f_91074_.m_20202_(); }
    public FlightData clientData() { return FlightDataProvider.getOrNull(clientMount()); }
}

package com.dalmedex.flight;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.event.FlightLifecycle;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import kotlin.Unit;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.lwjgl.glfw.GLFW;

/** Plays the stand-in game for the ride tests: boot, send out a party Pokémon, ride, press keys, tick. */
public final class Rides {
    private Rides() {}

    public static Minecraft boot(Path dir) {
        return Main.boot(dir);
    }

    public static ServerPlayer player(Minecraft mc) {
        return mc.m_91092_().m_6846_().m_11314_().get(0);
    }

    /** Sends out a new Pokémon of the species from owner's party at pos; saddled as the saddle leaves it. */
    public static PokemonEntity sendOut(Minecraft mc, String species, ServerPlayer owner, Vec3 pos, boolean saddled) {
        Pokemon p = new Pokemon();
        p.setSpecies(PokemonSpecies.INSTANCE.getByName(species));
        Cobblemon.INSTANCE.getStorage().getParty(owner).add(p);
        if (saddled) Saddle.setSaddled(p);
        PokemonEntity e = p.sendOut(owner.m_284548_(), pos, null, x -> Unit.INSTANCE);
        tick(mc, 1);
        return e;
    }

    /** The player rides a saddled Charizard of their own; returns the server mount. */
    public static PokemonEntity rideFlyer(Minecraft mc) {
        ServerPlayer sp = player(mc);
        PokemonEntity mount = sendOut(mc, "charizard", sp, new Vec3(2.5, 64, 0.5), true);
        FlightLifecycle.attemptMount(mount, sp);
        tick(mc, 2);
        return mount;
    }

    /** As a rider does on the ground: jump (space), then space again in the air asks for the takeoff. */
    public static void takeOff(Minecraft mc, PokemonEntity mount) {
        FlightData d = FlightDataProvider.getOrNull(mount);
        for (int i = 0; i < 6 && !d.takeoff && !d.flying; i++) {
            key(mc, GLFW.GLFW_KEY_SPACE, true);
            tick(mc, 2);
            key(mc, GLFW.GLFW_KEY_SPACE, false);
            tick(mc, 2);
        }
    }

    /** Ticks until the condition holds (at most max ticks); returns whether it did. */
    public static boolean tickUntil(Minecraft mc, int max, BooleanSupplier until) {
        for (int i = 0; i < max && !until.getAsBoolean(); i++) tick(mc, 1);
        return until.getAsBoolean();
    }

    public static FlightData clientData(Minecraft mc) {
        return FlightDataProvider.getOrNull(mc.f_91074_.m_20202_());
    }

    public static void tick(Minecraft mc, int n) {
        for (int i = 0; i < n; i++) mc.m_91383_(true);
    }

    public static void key(Minecraft mc, int glfwKey, boolean down) {
        mc.f_91068_.m_90893_(0, glfwKey, 0, down ? 1 : 0, 0);
    }

    /** Looks at the entity's centre and clicks the use key, then plays one tick. */
    public static void useOn(Minecraft mc, Entity target) {
        LocalPlayer p = mc.f_91074_;
        Vec3 to = target.m_20191_().m_82399_().m_82546_(p.m_146892_());
        p.m_146922_((float) Math.toDegrees(Math.atan2(-to.f_82479_, to.f_82481_)));
        p.m_146926_((float) -Math.toDegrees(Math.atan2(to.f_82480_, Math.hypot(to.f_82479_, to.f_82481_))));
        KeyMapping.m_90835_(mc.f_91066_.f_92095_.getKey());
        tick(mc, 1);
    }
}

package com.dalmedex.travel;

import com.dalmedex.flight.Rides;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/** What the travel and rod tests do as the player: type, look, read back. */
public final class Play {
    private Play() {}

    /** Types a chat command (no slash) and lets one tick pass. */
    public static void type(Minecraft mc, String command) {
        mc.f_91074_.f_108617_.m_246623_(command);
        Rides.tick(mc, 1);
    }

    /** Turns the local player along the direction; the next tick tells the server. */
    public static void look(Minecraft mc, Vec3 d) {
        mc.f_91074_.m_146922_((float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_)));
        mc.f_91074_.m_146926_((float) -Math.toDegrees(Math.atan2(d.f_82480_, Math.hypot(d.f_82479_, d.f_82481_))));
        Rides.tick(mc, 1);
    }

    public static List<String> shown(Minecraft mc) {
        return mc.f_91074_.messages.stream().map(Component::getString).toList();
    }

    public static String last(Minecraft mc) {
        List<String> s = shown(mc);
        return s.isEmpty() ? null : s.get(s.size() - 1);
    }

    public static String text(String key) {
        return Component.m_237115_(key).getString();
    }

    public static List<SimpleChannel.Sent> sent() {
        return NetworkRegistry.channel(new ResourceLocation("dalmedex", "main")).sent();
    }
}

// Stand-in for Minecraft: MinecraftServer, which ticks its levels (and with them their players) and keeps the player list.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel(this);
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private int tickCount;

    public ServerLevel m_129783_() { return overworld; }
    public Iterable<ServerLevel> m_129785_() { return java.util.List.of(overworld); }
    public PlayerList m_6846_() { return playerList; }
    public Commands m_129892_() { return commands; }
    public int m_129921_() { return tickCount; }
    public int m_129944_(GameProfile profile) { return playerList.m_11303_(profile) ? 4 : 0; }

    /** A newly added entity is paired with its trackers (the spawn packet); the integrated server shows it to its client now. */
    public void sendPairing(net.minecraft.world.entity.Entity entity) {}

    public void m_5705_(BooleanSupplier hasTime) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        tickCount++;
        for (ServerLevel level : m_129785_()) level.m_8793_(hasTime);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }
}

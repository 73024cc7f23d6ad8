// Stand-in for Minecraft: ClientPacketListener, the client's connection; serverbound packets reach the integrated server's player.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

public class ClientPacketListener {
    private final Minecraft minecraft;

    public ClientPacketListener(Minecraft minecraft) { this.minecraft = minecraft; }

    /** A typed command (no slash): the server runs it as the player, as its chat-command packet handler does. */
    public void m_246623_(String command) {
        ServerPlayer player = serverPlayer();
        if (player != null) player.f_8924_.m_129892_().m_230957_(player.m_20203_(), command);
    }

    /** The integrated server's player for this client's player, or null when none plays. */
    ServerPlayer serverPlayer() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null || minecraft.f_91074_ == null ? null : server.m_6846_().m_11259_(minecraft.f_91074_.m_20148_());
    }
}

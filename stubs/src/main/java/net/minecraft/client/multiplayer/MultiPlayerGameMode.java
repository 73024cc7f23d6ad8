// Stand-in for Minecraft: MultiPlayerGameMode, the client's side of acting on the world; actions also go to the server.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class MultiPlayerGameMode {
    private final ClientPacketListener connection;

    public MultiPlayerGameMode(ClientPacketListener connection) { this.connection = connection; }

    /** Sends the interact packet (the server player, sneaking as the client is, interacts with the entity of that id
     *  within 6 blocks), then interacts on the client. */
    public InteractionResult m_105226_(Player player, Entity target, InteractionHand hand) {
        ServerPlayer server = connection.serverPlayer();
        Entity onServer = server == null ? null : server.m_284548_().m_6815_(target.m_19879_());
        if (onServer != null && server.m_20280_(onServer) < 36.0) {
            server.m_20260_(player.m_6144_());
            server.m_36157_(onServer, hand);
        }
        return player.m_36157_(target, hand);
    }

    /** Sends the use-item packet (the server player, sneaking as the client is, uses the held item), then uses it on the client. */
    public InteractionResult m_105235_(Player player, InteractionHand hand) {
        ServerPlayer server = connection.serverPlayer();
        if (server != null && !server.m_21120_(hand).m_41619_()) {
            server.m_20260_(player.m_6144_());
            server.m_21120_(hand).m_41720_().m_7203_(server.m_9236_(), server, hand);
        }
        return player.m_21120_(hand).m_41720_().m_7203_(player.m_9236_(), player, hand).m_19089_();
    }
}

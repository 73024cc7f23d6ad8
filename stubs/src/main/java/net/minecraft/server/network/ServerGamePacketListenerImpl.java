// Stand-in for Minecraft: ServerGamePacketListenerImpl, a player's server-side connection.
package net.minecraft.server.network;

import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerInputPacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer f_9743_;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.f_9743_ = player;
        player.f_8906_ = this;
    }

    public void m_9774_(double x, double y, double z, float yRot, float xRot) {
        f_9743_.m_6027_(x, y, z);
        f_9743_.m_146922_(yRot);
        f_9743_.m_146926_(xRot);
    }

    public void m_7185_(ServerboundMovePlayerPacket packet) {
        f_9743_.m_146922_(packet.m_134131_(f_9743_.m_146908_()));
        f_9743_.m_146926_(packet.m_134121_(f_9743_.m_146909_()));
        f_9743_.f_20885_ = f_9743_.m_146908_();
    }

    public void m_5918_(ServerboundPlayerInputPacket packet) {
        f_9743_.m_8980_(packet.m_134349_(), packet.m_134350_(), packet.m_134351_(), packet.m_134352_());
    }
}

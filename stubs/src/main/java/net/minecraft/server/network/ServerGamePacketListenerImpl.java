// Stand-in for Minecraft: ServerGamePacketListenerImpl, a player's server-side connection.
package net.minecraft.server.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundMoveVehiclePacket;
import net.minecraft.network.protocol.game.ServerboundPlayerInputPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer f_9743_;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.f_9743_ = player;
        player.f_8906_ = this;
    }

    // A teleport: the player is put there and turned, and so is its client's player (the position packet).
    public void m_9774_(double x, double y, double z, float yRot, float xRot) {
        f_9743_.m_6027_(x, y, z);
        f_9743_.m_146922_(yRot);
        f_9743_.m_146926_(xRot);
        LocalPlayer local = Minecraft.m_91087_() == null ? null : Minecraft.m_91087_().f_91074_;
        if (local == null || !local.m_20148_().equals(f_9743_.m_20148_())) return;
        local.m_6027_(x, y, z);
        local.m_146922_(yRot);
        local.m_146926_(xRot);
    }

    public void m_7185_(ServerboundMovePlayerPacket packet) {
        f_9743_.m_146922_(packet.m_134131_(f_9743_.m_146908_()));
        f_9743_.m_146926_(packet.m_134121_(f_9743_.m_146909_()));
        f_9743_.f_20885_ = f_9743_.m_146908_();
    }

    // The vehicle this player steers moves by the client's step (with collision; the vertical step less 1.0E-6, so a
    // resting vehicle touches the floor), then to the sent position.
    public void m_5659_(ServerboundMoveVehiclePacket packet) {
        Entity vehicle = f_9743_.m_20201_();
        if (vehicle == f_9743_ || vehicle.m_6688_() != f_9743_) return;
        vehicle.m_6478_(MoverType.PLAYER, new Vec3(packet.m_134204_() - vehicle.m_20185_(),
                packet.m_134205_() - vehicle.m_20186_() - 1.0E-6, packet.m_134206_() - vehicle.m_20189_()));
        vehicle.m_6034_(packet.m_134204_(), packet.m_134205_(), packet.m_134206_());
        vehicle.m_146922_(packet.m_134207_());
        vehicle.m_146926_(packet.m_134208_());
    }

    public void m_5918_(ServerboundPlayerInputPacket packet) {
        f_9743_.m_8980_(packet.m_134349_(), packet.m_134350_(), packet.m_134351_(), packet.m_134352_());
    }
}

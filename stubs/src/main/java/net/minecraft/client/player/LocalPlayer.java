// Stand-in for Minecraft: LocalPlayer, the client's own player; its tick sends rotation and riding input to its server player.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundMoveVehiclePacket;
import net.minecraft.network.protocol.game.ServerboundPlayerInputPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.server.ServerLifecycleHooks;

public class LocalPlayer extends AbstractClientPlayer {
    public Input f_108618_;
    public final ClientPacketListener f_108617_;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.f_108617_ = new ClientPacketListener(minecraft);
        this.f_108618_ = new KeyboardInput(minecraft.f_91066_);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        ServerPlayer server = serverPlayer();
        if (server == null) return;
        // The rotation goes every tick, riding or not, and no position packet is sent; Minecraft's
        // LocalPlayer sends it only while riding, and sends its position otherwise.
        server.f_8906_.m_7185_(new ServerboundMovePlayerPacket.Rot(m_146908_(), m_146909_(), m_20096_()));
        if (m_20159_()) {
            server.f_8906_.m_5918_(new ServerboundPlayerInputPacket(f_20900_, f_20902_, f_108618_.f_108572_, f_108618_.f_108573_));
            Entity root = m_20201_();
            if (root != this && root.m_6109_()) server.f_8906_.m_5659_(new ServerboundMoveVehiclePacket(root));
        }
    }

    @Override
    public void m_8107_() {
        // Slowing is always off here; Minecraft's LocalPlayer passes whether it moves slowly, as
        // when sneaking.
        f_108618_.m_214106_(false, 0.3f);
        f_20900_ = f_108618_.f_108566_;
        f_20902_ = f_108618_.f_108567_;
        f_20899_ = f_108618_.f_108572_;
        super.m_8107_();
    }

    @Override
    public boolean m_7578_() { return true; }

    // The level the server tells its player at login.
    @Override
    protected int m_8088_() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? 0 : server.m_129944_(m_36316_());
    }

    @Override
    public boolean m_6144_() { return f_108618_ != null && f_108618_.f_108573_; }

    // The integrated server's player for this client, where the connection delivers serverbound packets.
    private ServerPlayer serverPlayer() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? null : server.m_6846_().m_11259_(m_20148_());
    }
}

// Stand-in for Minecraft: ServerPlayer, the server side of a player: its connection, riding input and saved vehicle.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl f_8906_;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.f_121853_, 0.0f, profile);
        this.f_8924_ = server;
        new ServerGamePacketListenerImpl(this);
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    @Override
    protected int m_8088_() { return f_8924_.m_129944_(m_36316_()); }

    @Override
    public void m_213846_(net.minecraft.network.chat.Component message) { m_5661_(message, false); }

    public void m_8980_(float xxa, float zza, boolean jumping, boolean shiftKeyDown) {
        if (!m_20159_()) return;
        if (xxa >= -1.0f && xxa <= 1.0f) f_20900_ = xxa;
        if (zza >= -1.0f && zza <= 1.0f) f_20902_ = zza;
        f_20899_ = jumping;
        m_20260_(shiftKeyDown);
    }

    // Movement input reaches the server only while riding, so a player on foot keeps none.
    @Override
    public void m_8107_() {
        if (!m_20159_()) f_20900_ = f_20902_ = 0.0f;
        super.m_8107_();
    }

    @Override
    public void m_6021_(double x, double y, double z) {
        f_8906_.m_9774_(x, y, z, m_146908_(), m_146909_());
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        Entity root = m_20201_();
        Entity vehicle = m_20202_();
        // Saves the vehicle whenever riding; Minecraft also requires the root vehicle to carry
        // exactly one player among its passengers.
        if (vehicle != null && root != this) {
            CompoundTag rootVehicle = new CompoundTag();
            rootVehicle.m_128362_("Attach", vehicle.m_20148_());
            rootVehicle.m_128365_("Entity", root.m_20240_(new CompoundTag()));
            tag.m_128365_("RootVehicle", rootVehicle);
        }
    }
}

// Stand-in for Minecraft: CommandSourceStack, who runs a command, where, and with which permission level.
package net.minecraft.commands;

import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final CommandSource source;
    private final Vec3 position;
    private final int permissionLevel;
    private final Entity entity;

    public CommandSourceStack(CommandSource source, Vec3 position, int permissionLevel, Entity entity) {
        this.source = source; this.position = position; this.permissionLevel = permissionLevel; this.entity = entity;
    }

    public Vec3 m_81371_() { return position; }

    public ServerPlayer m_230896_() { return entity instanceof ServerPlayer p ? p : null; }

    public boolean m_6761_(int level) { return permissionLevel >= level; }

    /**
     * broadcastToAdmins is ignored in this stub; Minecraft also relays the message to operators
     * when it is set.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) { source.m_213846_(message.get()); }

    public void m_81352_(Component message) { source.m_213846_(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED)); }
}

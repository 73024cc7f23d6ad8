// Stand-in for Forge: ServerLifecycleHooks, the running (integrated) server; starting it registers the mods' commands.
package net.minecraftforge.server;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;

public class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    // Called by the server as it starts, with the dispatcher its commands live in.
    public static void handleServerStarting(MinecraftServer server, CommandDispatcher<CommandSourceStack> dispatcher) {
        currentServer = server;
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }
}

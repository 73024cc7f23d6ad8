// Stand-in for Minecraft: Main, the client's entry point. It boots the single-player game (the client, the mods through
// the loader, the integrated server with a flat world and its one player) and plays it for --ticks ticks (default 100).
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main {
    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");

    public static void main(String[] args) {
        Path gameDir = Path.of(".");
        int ticks = 100;
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) gameDir = Path.of(args[++i]);
            else if (args[i].equals("--ticks")) ticks = Integer.parseInt(args[++i]);
        }
        Minecraft mc = boot(gameDir);
        for (int i = 0; i < ticks; i++) mc.m_91383_(true);
        LOGGER.info("Played {} ticks as {} at {}", ticks, mc.f_91074_.m_36316_().getName(), mc.f_91074_.m_20182_());
        System.exit(0);
    }

    /** Starts a new single-player game in gameDir and returns its client; each mc.m_91383_(true) then plays one tick.
     *  The world is stone up to y = 63; the player (an operator, as with cheats on) stands at (0.5, 64, 0.5). */
    public static Minecraft boot(Path gameDir) {
        // The client leaves the last world of this JVM first, as it does before opening another one.
        Minecraft last = Minecraft.m_91087_();
        if (last != null && last.f_91073_ != null) {
            last.m_91152_(null); // disconnecting replaces the open screen, which is closed
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        }
        Minecraft mc = new Minecraft(gameDir.toFile());
        ModLoader.loadMods(gameDir);
        IntegratedServer server = new IntegratedServer(mc);
        ServerLevel level = server.m_129783_();
        level.setFlatFloor(63);
        mc.f_91076_ = server;
        ServerLifecycleHooks.handleServerStarting(server, server.m_129892_().m_82094_());
        // A new player per game: what the mods keep by player id starts empty in every world of one JVM.
        GameProfile profile = new GameProfile(UUID.randomUUID(), "Player");
        server.m_6846_().m_5749_(profile);
        ServerPlayer player = new ServerPlayer(server, level, profile);
        player.m_6027_(0.5, 64.0, 0.5);
        ClientLevel clientLevel = new ClientLevel(level);
        LocalPlayer local = new LocalPlayer(mc, clientLevel, profile);
        local.m_6027_(0.5, 64.0, 0.5);
        mc.f_91073_ = clientLevel;
        mc.f_91074_ = local;
        mc.f_91072_ = new MultiPlayerGameMode(local.f_108617_);
        clientLevel.m_104627_(player.m_19879_(), local);
        server.m_6846_().m_11261_(player);
        return mc;
    }
}

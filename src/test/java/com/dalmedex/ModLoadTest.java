package com.dalmedex;

import static org.junit.jupiter.api.Assertions.*;

import com.dalmedex.rod.PRItems;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod loads through the stand-in loader into a new single-player game, as the start does. */
class ModLoadTest {
    private static final List<String> MOD_BUS = List.of("event.ModBusEvents", "client.ClientEvents$ModBus");
    private static final List<String> FORGE_BUS = List.of("event.CommonEvents", "event.FallGrace", "event.MountCommand",
            "event.SaddleEvents", "event.TpFlyCommand", "client.BankingRenderer", "client.ClientEvents$ForgeBus",
            "client.FireworkBoostClient", "client.GroundTurnClient", "client.MountAnimation", "client.PackRideAnimations",
            "client.PiggybackRenderer", "client.ReinsRenderer", "client.SeatFollowRenderer", "client.SprintZoomEffect",
            "client.TunerCameraOrbit", "client.UnderwaterVision", "client.WingTrail");

    @Test
    void loadsIntoANewGame(@TempDir Path dir) throws Exception {
        Minecraft mc = Main.boot(dir);
        for (int i = 0; i < 20; i++) mc.m_91383_(true);

        assertTrue(Files.size(dir.resolve("config/dalmedex.json")) > 0);
        assertEquals(21, NetworkRegistry.channel(new ResourceLocation("dalmedex", "main")).messageTypes().size());
        Set<String> declared;
        try (var in = new InputStreamReader(getClass().getResourceAsStream("/assets/dalmedex/sounds.json"), StandardCharsets.UTF_8)) {
            declared = JsonParser.parseReader(in).getAsJsonObject().keySet();
        }
        Set<String> registered = ForgeRegistries.SOUND_EVENTS.getKeys().stream()
                .filter(k -> k.m_135827_().equals("dalmedex")).map(ResourceLocation::m_135815_).collect(Collectors.toSet());
        assertEquals(12, registered.size());
        assertEquals(declared, registered);
        assertSame(PRItems.SUNRIDER.get(), ForgeRegistries.ITEMS.getValue(new ResourceLocation("dalmedex", "sunrider")));

        EventBus modBus = (EventBus) ModList.get().getModContainerById("dalmedex").orElseThrow().getEventBus();
        EventBus forgeBus = (EventBus) MinecraftForge.EVENT_BUS;
        for (String name : MOD_BUS) onlyOn(modBus, forgeBus, name);
        for (String name : FORGE_BUS) onlyOn(forgeBus, modBus, name);
    }

    private static void onlyOn(EventBus bus, EventBus other, String name) throws ClassNotFoundException {
        Class<?> subscriber = Class.forName("com.dalmedex." + name);
        assertTrue(bus.isRegistered(subscriber), name);
        assertFalse(other.isRegistered(subscriber), name);
    }
}

/*
 * Boots a fresh game and checks what the mod registered: the message count on the dalmedex main
 * channel, that the dalmedex sound keys are exactly those in sounds.json, and that the sunrider
 * item looked up by name is the very object PRItems holds.
 */
package com.dalmedex;

import static org.junit.jupiter.api.Assertions.*;

import com.dalmedex.rod.PRItems;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod loads through the stand-in loader into a new single-player game, as the start does. */
class ModLoadTest {
    @Test
    void loadsIntoANewGame(@TempDir Path dir) throws Exception {
        Minecraft mc = Main.boot(dir);
        // Runs twenty game ticks before anything is checked.
        for (int i = 0; i < 20; i++) mc.m_91383_(true);

        assertEquals(21, NetworkRegistry.channel(new ResourceLocation("dalmedex", "main")).messageTypes().size());
        Set<String> declared;
        try (var in = new InputStreamReader(getClass().getResourceAsStream("/assets/dalmedex/sounds.json"), StandardCharsets.UTF_8)) {
            declared = JsonParser.parseReader(in).getAsJsonObject().keySet();
        }
        Set<String> registered = ForgeRegistries.SOUND_EVENTS.getKeys().stream()
                .filter(k -> k.m_135827_().equals("dalmedex")).map(ResourceLocation::m_135815_).collect(Collectors.toSet());
        assertEquals(12, registered.size());
        // After the count of 12, comparing the key sets catches both a declared sound left
        // unregistered and a registered one missing from sounds.json.
        assertEquals(declared, registered);
        assertSame(PRItems.SUNRIDER.get(), ForgeRegistries.ITEMS.getValue(new ResourceLocation("dalmedex", "sunrider")));
    }
}

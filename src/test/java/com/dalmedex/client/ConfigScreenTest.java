/*
 * Opens the config screen through the factory the mod registers, as the Mods list would, edits
 * rows by clicking and typing, and checks that Escape returns to the parent screen and writes
 * config/dalmedex.json. It then reopens the screen to check that the server-side warning is absent
 * while the integrated server runs and appears once that server is gone.
 */
package com.dalmedex.client;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The config screen as the Mods list opens it: rows show values, edits save on close, remote warning. */
class ConfigScreenTest {

    private static void open(Minecraft mc) {
        ConfigScreenHandler.ConfigScreenFactory f = ModList.get().getModContainerById("dalmedex").orElseThrow()
                .getCustomExtension(ConfigScreenHandler.ConfigScreenFactory.class).orElseThrow();
        // The current screen becomes the parent, so Escape later returns to the stand-alone Mods
        // screen set just before.
        mc.m_91152_(f.screenFunction().apply(mc, mc.f_91080_));
    }

    @Test
    void editsSaveOnCloseAndRemoteWarningShows(@TempDir Path dir) throws Exception {
        Minecraft mc = Main.boot(dir);
        Screen modsList = new Screen(Component.m_237113_("Mods")) {};
        mc.m_91152_(modsList);
        open(mc);
        // Index 1 of the result is the row's y; the value text and the clicks below are matched
        // against it, the clicks offset by 4.
        int[] opacity = Gui.scrollTo(mc, "Opacidad lineas velocidad", 200, 100);
        int y = opacity[1] + 4;
        assertTrue(mc.f_91063_.lastGui().drawn.stream().anyMatch(d -> "0.75".equals(d.subject()) && Math.abs(d.coords()[1] - opacity[1]) < 6));
        Gui.click(mc, 390, y);
        Gui.key(mc, 269); // End, then Backspace over the old value
        // Eight backspaces clear the old "0.75", which has four characters, with room to spare.
        for (int i = 0; i < 8; i++) Gui.key(mc, 259);
        Gui.type(mc, "0.25");
        // Clicks on these two rows change their values; the JSON checks below show speed lines
        // turned off and Leawind mode A set to INTEREST_POINT.
        Gui.click(mc, 390, Gui.scrollTo(mc, "Lineas de velocidad", 200, 100)[1] + 4);
        Gui.click(mc, 390, Gui.scrollTo(mc, "Modo Leawind (tecla V, A)", 200, 100)[1] + 4);
        mc.m_91383_(true);
        Gui.key(mc, 256); // Escape
        assertSame(modsList, mc.f_91080_);

        JsonObject cfg = JsonParser.parseString(Files.readString(dir.resolve("config/dalmedex.json"))).getAsJsonObject();
        assertEquals(0.25, cfg.get("speedLinesOpacity").getAsDouble(), 1e-9);
        assertFalse(cfg.get("speedLinesEnabled").getAsBoolean());
        assertEquals("INTEREST_POINT", cfg.get("leawindRotateModeA").getAsString());

        String warning = "[servidor] no aplica en un server ajeno: usa su config/dalmedex.json";
        open(mc);
        // While the integrated server is present the warning is not drawn.
        assertNull(Gui.find(mc, warning));
        mc.f_91076_ = null; // connected to a server that is not the integrated one
        open(mc);
        assertEquals(22, Gui.find(mc, warning)[1]);
    }
}

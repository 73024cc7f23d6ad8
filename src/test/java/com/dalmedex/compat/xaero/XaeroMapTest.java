package com.dalmedex.compat.xaero;

import static org.junit.jupiter.api.Assertions.*;

import com.dalmedex.network.MessageFlyTo;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import xaero.map.gui.GuiMap;
import xaero.map.gui.dropdown.rightclick.RightClickOption;

/** Xaero's World Map right-click menu offers the two fly-here entries; "tpfly" asks the server to fly to the block centre. */
class XaeroMapTest {
    @Test
    void rightClickMenuOffersFlyHereAndTpflySendsTheBlockCentre(@TempDir Path dir) {
        Minecraft mc = Main.boot(dir);
        mc.m_91383_(true);
        GuiMap map = new GuiMap();
        mc.m_91152_(map);
        // The map opens on the player at (0.5, 0.5), one pixel per block: 10 right and 20 up is block (10, -20).
        assertTrue(map.m_6375_(map.f_96543_ / 2.0 + 10, map.f_96544_ / 2.0 - 20, 1));
        List<RightClickOption> options = map.getRightClickOptions();
        assertEquals(List.of("Fly here (cinematic)", "Fly here (on mount)"), options.stream().map(RightClickOption::getDisplayName).toList());
        assertTrue(options.get(0).isActive());
        assertFalse(options.get(1).isActive()); // autofly needs a mount

        SimpleChannel channel = NetworkRegistry.channel(new ResourceLocation("dalmedex", "main"));
        channel.sent().clear();
        options.get(0).onSelected(map);
        assertEquals(new MessageFlyTo(10.5, -19.5, true), channel.sent().get(0).message());
        assertNull(mc.f_91080_);
    }
}

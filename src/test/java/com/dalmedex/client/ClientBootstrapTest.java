package com.dalmedex.client;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Mods list's "Config" button for DalmeDex opens its config screen, and closing it goes back to the list. */
class ClientBootstrapTest {
    @Test
    void modsListOpensTheConfigScreenAndClosingReturns(@TempDir Path dir) {
        Minecraft mc = Main.boot(dir);
        Screen modsList = new Screen(Component.m_237113_("Mods")) {};
        mc.m_91152_(modsList);
        ConfigScreenHandler.getScreenFactoryFor(ModList.get().getModContainerById("dalmedex").orElseThrow().getModInfo())
                .map(f -> f.apply(mc, mc.f_91080_)).ifPresent(mc::m_91152_);
        assertInstanceOf(DalmeDexConfigScreen.class, mc.f_91080_);
        mc.f_91068_.m_90893_(0L, 256, 0, 1, 0);
        assertSame(modsList, mc.f_91080_);
    }
}

package com.dalmedex.event;

import static org.junit.jupiter.api.Assertions.*;

import com.dalmedex.OptionalMod;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The TC World bridge at load complete: nothing without the mod, a logged soft failure when its API is not there. */
class TCWorldBridgeTest {
    /** Boots a new game (the bridge hooks once per game start) with the extra classpath roots; returns what was logged. */
    private static String boot(Path dir, URL... extra) throws Exception {
        var attempted = TCWorldFlightBridge.class.getDeclaredField("attempted");
        attempted.setAccessible(true);
        attempted.setBoolean(null, false);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            Minecraft mc = OptionalMod.boot(dir.resolve("game"), extra);
            for (int i = 0; i < 5; i++) mc.m_91383_(true);
        } finally {
            System.setErr(err);
        }
        assertTrue(attempted.getBoolean(null));
        return log.toString();
    }

    @Test
    void hooksNothingWithoutTheModAndOnlyLogsWhenItsApiIsMissing(@TempDir Path dir) throws Exception {
        String absent = boot(dir.resolve("a"));
        assertFalse(absent.contains("TC World"), absent);

        // A TC World jar whose API is not the one the bridge was written against: only its @Mod class.
        String present = boot(dir.resolve("b"), OptionalMod.root(dir.resolve("tc"), "tc_reborn"));
        assertTrue(present.contains("TC World detectado pero no se pudo enganchar"), present);
        assertTrue(present.contains("ClassNotFoundException: com.toancao.pokemonai.api.PokemonAIEvents"), present);
    }
}

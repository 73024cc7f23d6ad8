/*
 * Boots the game against a temp game dir to see how dalmedex.json is written. A fresh dir gets
 * version 16 with defaults and presets. A version 13 file is migrated in place, and a backup is
 * kept once. An unparsable file is moved aside under a numbered name and replaced with defaults.
 */
package com.dalmedex.config;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** dalmedex.json as the mod's construction loads it: new, older-version and unreadable files. */
class ConfigFileTest {
    private static JsonObject read(Path file) throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    @Test
    void newGameDirGetsDefaultsAndPresets(@TempDir Path dir) throws Exception {
        Main.boot(dir);
        JsonObject cfg = read(dir.resolve("config/dalmedex.json"));
        // 16 is the current format, and each migrated file is expected to reach it.
        assertEquals(16, cfg.get("configVersion").getAsInt());
        assertTrue(cfg.get("speedLinesEnabled").getAsBoolean());
        assertEquals(0.544, cfg.getAsJsonObject("species").getAsJsonObject("pidgeot").get("baseSpeed").getAsDouble(), 1e-9);
    }

    @Test
    void olderFileMigratedOnceAndUnreadableFileSetAside(@TempDir Path dir) throws Exception {
        Path cfgDir = Files.createDirectories(dir.resolve("config"));
        Path file = cfgDir.resolve("dalmedex.json");
        // Set by hand, these values let each assertion below tell a kept setting apart from one
        // the migration changed.
        String v13 = "{\"configVersion\":13,\"dodgeEnabled\":true,\"reinsEnabled\":true,\"speedLinesOpacity\":0.4,"
                + "\"species\":{\"pidgeot\":{\"baseSpeed\":0.9,\"piggyback\":false,\"seatAnchorChain\":[\"locator_seat_1\",\"torso\"]}}}";
        Files.writeString(file, v13);
        Main.boot(dir);
        JsonObject cfg = read(file);
        assertEquals(16, cfg.get("configVersion").getAsInt());
        assertFalse(cfg.get("dodgeEnabled").getAsBoolean());   // switched off on every format change
        assertTrue(cfg.get("reinsEnabled").getAsBoolean());    // only files before 11 lose the reins
        assertEquals(0.4, cfg.get("speedLinesOpacity").getAsDouble(), 1e-9);
        JsonObject pidgeot = cfg.getAsJsonObject("species").getAsJsonObject("pidgeot");
        assertEquals(0.9, pidgeot.get("baseSpeed").getAsDouble(), 1e-9);
        assertTrue(pidgeot.get("piggyback").getAsBoolean());
        // The migration inserts seat_1 after locator_seat_1 and keeps the order of the existing
        // entries.
        assertEquals("[\"locator_seat_1\",\"seat_1\",\"torso\"]", pidgeot.get("seatAnchorChain").toString());
        // Fearow was absent from the old file, so new presets are added during migration.
        assertTrue(cfg.getAsJsonObject("species").has("fearow"));
        Path backup = cfgDir.resolve("dalmedex.json.pre-2.0.bak");
        assertEquals(v13, Files.readString(backup));

        // A second migration, from 14, must not overwrite the backup taken from the 13 file.
        Files.writeString(file, "{\"configVersion\":14}");
        DalmeDexConfig.load();
        assertEquals(v13, Files.readString(backup));   // the backup is made once

        Files.writeString(file, "{ not json");
        DalmeDexConfig.load();
        try (Stream<Path> files = Files.list(cfgDir)) {
            // The regex allows only digits between "unreadable-" and ".bak", and exactly one such
            // file must exist.
            List<Path> aside = files.filter(p -> p.getFileName().toString().matches("dalmedex\\.json\\.unreadable-\\d+\\.bak")).toList();
            assertEquals(1, aside.size());
            assertEquals("{ not json", Files.readString(aside.get(0)));
        }
        assertEquals(16, read(file).get("configVersion").getAsInt());
        // After the reset, pidgeot returns to its preset speed rather than the 0.9 from the old
        // file.
        assertEquals(0.544, DalmeDexConfig.forSpecies("pidgeot").baseSpeed, 1e-9);
    }
}

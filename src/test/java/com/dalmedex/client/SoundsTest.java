/*
 * Flies a mount and samples the client's sound state. Forward flight gives repeated flap one-shots
 * and the sprint whistle loop; holding shift gives the descend loop; pitching down without
 * flapping gives the glide loop; a wingless species gives the hum. Landing keeps the mounted music
 * tag and drops the aerial one.
 */
package com.dalmedex.client;

import static org.junit.jupiter.api.Assertions.*;

import com.dalmedex.PRSounds;
import com.dalmedex.config.DalmeDexConfig;
import com.dalmedex.flight.Airborne;
import com.dalmedex.flight.Rides;
import com.dalmedex.profile.ProfileResolver;
import com.dalmedex.reactivemusiccustomtags.CustomTagRegistry;
import java.nio.file.Path;
import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** Flight sounds as the client plays them and the music tags it publishes. */
class SoundsTest {
    /** Whether the client's sound manager is playing a looping sound of that event now. */
    private static boolean looping(Minecraft mc, Supplier<SoundEvent> event) {
        // A sound counts only when it loops, the manager still has it active, and its location
        // matches the event's, so a finished or one-shot sound is ignored.
        return mc.m_91106_().played.stream().anyMatch(s -> s.m_7775_() && mc.m_91106_().m_120403_(s)
                && s.m_7904_().equals(event.get().m_11660_()));
    }

    @Test
    void flightLoopsFlapsAndMusicTags(@TempDir Path dir) throws Exception {
        Airborne a = new Airborne(dir, "");
        Minecraft mc = a.mc;
        assertTrue(CustomTagRegistry.ACTIVE_TAGS.containsAll(Set.of("dalmedex_mounted", "dalmedex_aerial")));
        Rides.key(mc, GLFW.GLFW_KEY_W, true);
        Rides.tick(mc, 30);
        // Thirty ticks of forward flight must hold at least two flap one-shots.
        assertTrue(mc.f_91073_.sounds.stream().filter(s -> s.sound() == PRSounds.FLY_FLAP.get()).count() >= 2);
        assertTrue(looping(mc, PRSounds.SPRINT_WHISTLE));
        assertFalse(looping(mc, PRSounds.FLY_DESCEND));

        Rides.key(mc, GLFW.GLFW_KEY_LEFT_SHIFT, true);
        Rides.tick(mc, 3);
        assertTrue(looping(mc, PRSounds.FLY_DESCEND));
        Rides.key(mc, GLFW.GLFW_KEY_LEFT_SHIFT, false);
        mc.f_91074_.m_146926_(15f); // coasting down without flapping: a glide
        assertTrue(Rides.tickUntil(mc, 20, () -> looping(mc, PRSounds.GLIDE_WHOOSH)));

        mc.f_91074_.m_146926_(0f);
        DalmeDexConfig.forSpecies("charizard").winged = false; // a wingless flyer hums instead of flapping
        // The species config is changed in place and then bumpSpecies runs; the hum is awaited for
        // up to 10 ticks.
        ProfileResolver.bumpSpecies();
        assertTrue(Rides.tickUntil(mc, 10, () -> looping(mc, PRSounds.FLY_HUM)));

        Rides.key(mc, GLFW.GLFW_KEY_LEFT_SHIFT, true);
        Rides.key(mc, GLFW.GLFW_KEY_W, false);
        // With shift held and no forward input, the mount descends until the server data stops
        // reporting flight.
        assertTrue(Rides.tickUntil(mc, 200, () -> !a.data().flying));
        Rides.tick(mc, 2);
        assertTrue(CustomTagRegistry.ACTIVE_TAGS.contains("dalmedex_mounted"));
        assertFalse(CustomTagRegistry.ACTIVE_TAGS.contains("dalmedex_aerial"));
    }
}

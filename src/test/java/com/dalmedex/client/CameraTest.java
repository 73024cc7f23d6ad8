package com.dalmedex.client;

import static com.dalmedex.flight.Rides.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dalmedex.OptionalMod;
import com.dalmedex.flight.Airborne;
import com.dalmedex.reactivemusiccustomtags.CustomTagRegistry;
import com.dalmedex.travel.Play;
import com.github.leawind.thirdperson.ThirdPerson;
import com.github.leawind.thirdperson.config.AbstractConfig;
import java.lang.reflect.Field;
import java.nio.file.Path;
import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The camera as each frame sets it up: banking roll and eye orbit, sprint zoom, firework kick, tuner orbit, diving fog; V. */
class CameraTest {
    @Test
    void flightCamera(@TempDir Path dir) throws Exception {
        Airborne a = new Airborne(dir, "");
        Minecraft mc = a.mc;
        GameRenderer r = mc.f_91063_;
        Camera cam = r.m_109153_();
        key(mc, GLFW.GLFW_KEY_W, true);
        tick(mc, 20);
        assertEquals(70.0, r.lastFov(), 1e-9);
        assertEquals(0.0, r.lastRoll(), 0.5);
        assertEquals(0.0, cam.m_90583_().m_82554_(mc.f_91074_.m_146892_()), 0.1);

        key(mc, GLFW.GLFW_KEY_D, true); // banking: the first-person view rolls and the eye swings with the seat
        for (int i = 0; i < 8; i++) { Thread.sleep(50); tick(mc, 1); }
        assertTrue(Math.abs(r.lastRoll()) > 10, "roll " + r.lastRoll());
        assertTrue(cam.m_90583_().m_82554_(mc.f_91074_.m_146892_()) > 0.3);
        key(mc, GLFW.GLFW_KEY_D, false);

        key(mc, GLFW.GLFW_KEY_LEFT_CONTROL, true);
        tick(mc, 35);
        assertTrue(r.lastFov() > 75, "sprint fov " + r.lastFov());
        key(mc, GLFW.GLFW_KEY_LEFT_CONTROL, false);
        tick(mc, 30);
        assertEquals(70.0, r.lastFov(), 0.5);

        a.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42688_, 2));
        tick(mc, 1);
        KeyMapping.m_90835_(mc.f_91066_.f_92095_.getKey());
        tick(mc, 2);
        assertTrue(r.lastFov() > 80, "boost fov " + r.lastFov());
        assertTrue(Math.abs(cam.m_90589_() - mc.f_91074_.m_146909_()) > 0.05); // the shake nods the view

        Gui.key(mc, GLFW.GLFW_KEY_SEMICOLON); // the tuner's camera orbits the mount
        tick(mc, 1);
        float yaw = cam.m_90590_();
        tick(mc, 3);
        assertTrue(cam.m_90594_());
        assertNotEquals(yaw, cam.m_90590_(), 0.5f);
        assertEquals(-90f, mc.f_91074_.m_146908_(), 1e-3);
    }

    /** Diving on a swimmer: the water fog is pushed back and the underwater music tag is published. */
    @Test
    void underwaterFogAndMusicTag(@TempDir Path dir) {
        Minecraft mc = boot(dir);
        for (int x = 4; x < 30; x++) for (int z = -5; z <= 5; z++) for (int y = 54; y <= 63; y++)
            player(mc).m_284548_().m_7731_(new BlockPos(x, y, z), Blocks.f_49990_.m_49966_(), 3);
        useOn(mc, sendOut(mc, "lapras", player(mc), new Vec3(2.5, 64, 0.5), true));
        mc.f_91074_.m_146922_(-90f);
        mc.f_91074_.m_146926_(0f);
        key(mc, GLFW.GLFW_KEY_W, true);
        tick(mc, 30);
        assertFalse(CustomTagRegistry.ACTIVE_TAGS.contains("dalmedex_underwater"));
        key(mc, GLFW.GLFW_KEY_LEFT_SHIFT, true);
        assertTrue(tickUntil(mc, 60, () -> mc.f_91063_.m_109153_().m_167685_() == FogType.WATER));
        tick(mc, 2);
        assertArrayEquals(new float[] {-8f, 96f}, mc.f_91063_.lastFog()); // vanilla ends a new diver's fog at 24
        assertTrue(CustomTagRegistry.ACTIVE_TAGS.contains("dalmedex_underwater"));
    }

    /** V asks LeawindBridge to switch Leawind's rotate mode; without that mod the player is told it is absent. */
    @Test
    void vTogglesLeawindRotateModeOrReportsItAbsent(@TempDir Path dir) throws Exception {
        Minecraft mc = boot(dir.resolve("a"));
        Gui.key(mc, GLFW.GLFW_KEY_V);
        tick(mc, 1);
        assertEquals("Leawind Third Person is not installed.", Play.last(mc));

        // The bridge asks ModList once per run of the game; this second run has the mod.
        Field available = LeawindBridge.class.getDeclaredField("available");
        available.setAccessible(true);
        available.set(null, null);
        ThirdPerson.getConfig().normal_rotate_mode = AbstractConfig.PlayerRotateMode.INTEREST_POINT;
        mc = OptionalMod.boot(dir.resolve("b"), OptionalMod.root(dir.resolve("leawind"), "leawind_third_person"));
        Gui.key(mc, GLFW.GLFW_KEY_V);
        tick(mc, 1);
        assertEquals(AbstractConfig.PlayerRotateMode.CAMERA_CROSSHAIR, ThirdPerson.getConfig().normal_rotate_mode);
        assertEquals("Camera rotate mode: camera crosshair", Play.last(mc));
        Gui.key(mc, GLFW.GLFW_KEY_V);
        tick(mc, 1);
        assertEquals(AbstractConfig.PlayerRotateMode.INTEREST_POINT, ThirdPerson.getConfig().normal_rotate_mode);
        available.set(null, null); // later games in this JVM ask again
    }
}

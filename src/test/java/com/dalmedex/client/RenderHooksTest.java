package com.dalmedex.client;

import static org.junit.jupiter.api.Assertions.*;

import com.bedrockk.molang.runtime.value.DoubleValue;
import com.cobblemon.mod.common.api.molang.MoLangFunctions;
import com.cobblemon.mod.common.client.render.models.blockbench.PoseableEntityState;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.flight.Rides;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.BufferUploader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The mod's render hooks on a ridden flyer seen in third person, as the frame's render events run them. */
class RenderHooksTest {
    private static Vec3 drawnAt(Minecraft mc, Entity e) {
        Vector3f t = mc.f_91063_.lastEntities().get(e).getTranslation(new Vector3f());
        return mc.f_91063_.m_109153_().m_90583_().m_82520_(t.x, t.y, t.z);
    }

    /** How far the drawn up axis leans sideways (z) for an entity heading +x: 0 upright, 1 on its side. */
    private static double lean(Minecraft mc, Entity e) {
        return Math.abs(mc.f_91063_.lastEntities().get(e).transformDirection(new Vector3f(0, 1, 0)).normalize().z);
    }

    @Test
    void rideRenderHooks(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/dalmedex.json"), "{\"configVersion\":16,\"reinsEnabled\":true,\"wingTrailMinSpeed\":0.2}");
        Minecraft mc = Rides.boot(dir);
        mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        PokemonEntity server = Rides.sendOut(mc, "charizard", Rides.player(mc), new Vec3(3.5, 64, 0.5), true);
        Rides.useOn(mc, server);
        // Mounting: the rider is drawn leaping in an arc from where it stood onto the seat.
        Rides.tick(mc, 1);
        assertTrue(drawnAt(mc, mc.f_91074_).f_82479_ < mc.f_91074_.m_20185_() - 1);
        double top = 0;
        for (int i = 0; i < 10; i++) { Rides.tick(mc, 1); top = Math.max(top, drawnAt(mc, mc.f_91074_).f_82480_); }
        assertTrue(top > mc.f_91074_.m_20186_() + 0.1);
        assertEquals(0, drawnAt(mc, mc.f_91074_).m_82554_(mc.f_91074_.m_20182_()), 0.05);

        mc.f_91074_.m_146922_(-140f);
        Rides.tick(mc, 1);
        mc.f_91074_.m_146922_(-90f);
        mc.f_91074_.m_146926_(0f);
        PokemonEntity mount = (PokemonEntity) mc.f_91074_.m_20202_();
        for (int i = 0; i < 40 && !Rides.clientData(mc).flying; i++) { Rides.key(mc, GLFW.GLFW_KEY_SPACE, i % 6 < 3); Rides.tick(mc, 1); }
        Rides.key(mc, GLFW.GLFW_KEY_SPACE, false);
        Rides.key(mc, GLFW.GLFW_KEY_W, true);
        Rides.tick(mc, 10);
        assertTrue(lean(mc, mount) < 0.1 && lean(mc, mc.f_91074_) < 0.1);
        assertTrue(mc.f_91063_.playerModel().f_102813_.f_104203_ < -0.3); // piggyback in flight: the rider's legs bend up
        // A rocket in the main hand leaves one cord, from the free left hand: left of its anchor on the mount's
        // centre line, as the camera behind sees it (the rider has looked left, so its body faces +X).
        Rides.player(mc).m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42688_));
        int drawn = BufferUploader.DRAWN.size();
        Rides.tick(mc, 1);
        var cord = BufferUploader.DRAWN.subList(drawn, BufferUploader.DRAWN.size()).stream().map(b -> b.vertices())
                .filter(vs -> vs.size() == 48 && Math.abs(vs.get(0)[3] - 0x4A / 255f) < 0.01f).findFirst().orElseThrow();
        assertTrue(cord.get(0)[0] < cord.get(45)[0] - 0.15, cord.get(0)[0] + " vs anchor " + cord.get(45)[0]);
        drawn = BufferUploader.DRAWN.size();
        Rides.key(mc, GLFW.GLFW_KEY_D, true); // banking: mount and rider lean, the rider stays on the banked seat
        for (int i = 0; i < 10; i++) { Thread.sleep(30); Rides.tick(mc, 1); }
        assertTrue(lean(mc, mount) > 0.3, "lean " + lean(mc, mount));
        assertTrue(lean(mc, mc.f_91074_) > 0.3);
        assertTrue(drawnAt(mc, mc.f_91074_).m_82554_(mc.f_91074_.m_20182_()) > 0.1);
        assertTrue(BufferUploader.DRAWN.size() - drawn >= 20, "reins and wing trail each frame");

        // A second player standing by is drawn in its own pose, not with the rider's reins arm.
        ServerPlayer other = new ServerPlayer(Rides.player(mc).f_8924_, Rides.player(mc).m_284548_(), new GameProfile(UUID.randomUUID(), "Other"));
        other.m_6027_(mc.f_91074_.m_20185_() + 3, 64, 3.5);
        other.f_8924_.m_6846_().m_11261_(other);
        Rides.tick(mc, 1);
        assertEquals(0, mc.f_91063_.playerModel().f_102812_.f_104203_, 0.3);

        PoseableEntityState<?> state = (PoseableEntityState<?>) mount.getDelegate();
        var queries = MoLangFunctions.INSTANCE.getQueryStruct(state.getRuntime().getEnvironment(), "query").getFunctions();
        assertEquals(1.0, ((DoubleValue) queries.get("is_flying_ride").apply(null)).asDouble());
        assertEquals(1.0, ((DoubleValue) queries.get("rider_count").apply(null)).asDouble());
        assertTrue(state.getCurrentModel().getPoses().containsKey("dalmedex_running"));

        // Getting off mid-flight: the riderless mount's wing trail fades away instead of staying drawn.
        Rides.player(mc).m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        Rides.key(mc, GLFW.GLFW_KEY_LEFT_SHIFT, true);
        Rides.tick(mc, 2);
        KeyMapping.m_90835_(mc.f_91066_.f_92095_.getKey());
        Rides.tick(mc, 60);
        assertNull(mc.f_91074_.m_20202_());
        drawn = BufferUploader.DRAWN.size();
        Rides.tick(mc, 1);
        assertTrue(BufferUploader.DRAWN.subList(drawn, BufferUploader.DRAWN.size()).stream().allMatch(b -> b.vertices().isEmpty()));
    }
}

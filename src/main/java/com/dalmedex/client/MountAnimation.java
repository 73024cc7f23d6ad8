package com.dalmedex.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Animación de salto del jugador al montar un Pokémon.
 * <p>
 * Al pasar de no montado a montado se guarda la posición y el giro del cuerpo
 * del tick anterior y, durante unos ticks, el render del jugador se desplaza
 * desde esa posición hasta la actual con un arco y un giro decrecientes. Solo
 * si el salto no supera {@link #MAX_JUMP_DISTANCE}. Puramente visual y local.
 */
@Mod.EventBusSubscriber(modid = "dalmedex", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MountAnimation {

    /** Duración de la animación (~0.45 s a 20 TPS). */
    private static final float DURATION_TICKS = 9f;
    /** Altura del arco en proporción a la distancia horizontal. */
    private static final float ARC_RATIO = 0.16f;
    /**
     * The cap is reached at 2 blocks of horizontal distance (2 × 0.16).
     */
    private static final float ARC_MAX = 0.32f;
    /** Distancia máxima animada; más allá se trata como reposicionamiento. */
    private static final double MAX_JUMP_DISTANCE = 8.0;

    private static final Map<UUID, Vec3> LAST_POSITION = new HashMap<>();
    private static final Map<UUID, Float> LAST_YAW = new HashMap<>();
    private static final Map<UUID, Boolean> WAS_RIDING = new HashMap<>();
    private static final Map<UUID, Jump> ACTIVE = new HashMap<>();

    /**
     * clear() never resets this. Jump timing only uses the difference from startTick.
     */
    private static int clientTicks = 0;

    private MountAnimation() {
    }

    /** {@code elapsed} = {@code clientTicks - startTick + partialTick}. */
    private record Jump(Vec3 from, float fromYaw, int startTick) {
    }

    public static void clear() {
        LAST_POSITION.clear();
        LAST_YAW.clear();
        WAS_RIDING.clear();
        ACTIVE.clear();
    }

    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            clear();
            return;
        }
        clientTicks++;
        for (Player player : mc.f_91073_.m_6907_()) {
            UUID id = player.m_20148_();
            boolean isRiding = player.m_20202_() instanceof PokemonEntity;
            // Absent entries count as not riding. A newly seen player has no stored position yet,
            // so no jump starts on its first tick.
            boolean wasRiding = Boolean.TRUE.equals(WAS_RIDING.get(id));
            Vec3 lastPos = LAST_POSITION.get(id);
            Float lastYaw = LAST_YAW.get(id);
            // Reads last tick's values before they are overwritten below. Swapping the order would
            // start every jump at the current position.
            if (isRiding && !wasRiding && lastPos != null && lastYaw != null
                    && lastPos.m_82554_(player.m_20182_()) <= MAX_JUMP_DISTANCE) {
                ACTIVE.put(id, new Jump(lastPos, lastYaw, clientTicks));
            }
            WAS_RIDING.put(id, isRiding);
            LAST_POSITION.put(id, player.m_20182_());
            LAST_YAW.put(id, player.f_20883_);
        }
        // Limpieza de jugadores que se fueron.
        Iterator<UUID> it = LAST_POSITION.keySet().iterator();
        // All four maps share keys, so pruning by LAST_POSITION covers them all.
        while (it.hasNext()) {
            UUID id = it.next();
            if (mc.f_91073_.m_46003_(id) == null) {
                it.remove();
                LAST_YAW.remove(id);
                WAS_RIDING.remove(id);
                ACTIVE.remove(id);
            }
        }
    }

    /**
     * Highest priority, so the pose is shifted before later handlers of this event run.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        Jump jump = ACTIVE.get(player.m_20148_());
        if (jump == null) {
            return;
        }
        float elapsed = (clientTicks - jump.startTick) + event.getPartialTick();
        // Finished or out-of-range jumps are dropped here, during rendering.
        if (elapsed >= DURATION_TICKS || elapsed < 0f) {
            ACTIVE.remove(player.m_20148_());
            return;
        }
        float t = elapsed / DURATION_TICKS;
        // t = 0.5 gives eased 0.875, so 87.5% of the offset is gone at half time.
        float eased = 1f - (1f - t) * (1f - t) * (1f - t); // cúbica de salida
        double remaining = 1.0 - eased;

        // Posición interpolada del jugador en este frame.
        double px = Mth.m_14139_(event.getPartialTick(), player.f_19790_, player.m_20185_());
        double py = Mth.m_14139_(event.getPartialTick(), player.f_19791_, player.m_20186_());
        double pz = Mth.m_14139_(event.getPartialTick(), player.f_19792_, player.m_20189_());

        double dx = jump.from.f_82479_ - px;
        double dz = jump.from.f_82481_ - pz;
        // Arco vertical proporcional a la distancia horizontal, con tope.
        double arc = Math.min(ARC_MAX, Math.sqrt(dx * dx + dz * dz) * ARC_RATIO);
        // The offset is the start point minus the current position, scaled by remaining. It is
        // drawn at the start point at t = 0 and at the real position at the end.
        double ox = dx * remaining;
        // The arc follows sin(pi t), zero at both ends and highest mid-jump.
        double oy = (jump.from.f_82480_ - py) * remaining + Mth.m_14031_((float) Math.PI * t) * arc;
        double oz = dz * remaining;
        PoseStack pose = event.getPoseStack();
        pose.m_85837_(ox, oy, oz);

        // Giro del cuerpo desde el yaw previo al actual, decreciente.
        float bodyRot = Mth.m_14189_(event.getPartialTick(), player.f_20884_, player.f_20883_);
        float yawDelta = Mth.m_14177_(bodyRot - jump.fromYaw);
        if (Math.abs(yawDelta) > 0.01f) {
            // Rotation shrinks with remaining, ending at the current body rotation.
            pose.m_252781_(Axis.f_252436_.m_252977_(yawDelta * (float) remaining));
        }
    }
}

package com.dalmedex.client;

import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * Client-only "pose preview" state for the seat tuner. While the tuner camera is active, this can
 * force the mounted Cobblemon entity into a specific {@link PoseType}, so the seat can be judged
 * against STAND / WALK / SLEEP / HOVER / FLY / FLOAT / SWIM rather than only the pose the entity
 * is currently in.
 * <p>
 * {@link #tick()} writes the forced pose into the entity's {@code POSE_TYPE} data on the client.
 */
public final class PosePreview {

    /** Pose overrides offered for preview, in display order. */
    public static final PoseType[] OPTIONS = {
            PoseType.STAND,
            PoseType.WALK,
            PoseType.SLEEP,
            PoseType.HOVER,
            PoseType.FLY,
            PoseType.FLOAT,
            PoseType.SWIM,
    };

    /**
     * Null means no override; the value persists until clear() or setForced(null).
     */
    private static PoseType forced;

    private PosePreview() {
    }

    /** The currently forced preview pose, or {@code null} if no override is active. */
    public static PoseType forced() {
        return forced;
    }

    public static void setForced(PoseType pose) {
        forced = pose;
    }

    public static void clear() {
        forced = null;
    }

    /**
     * Writes the forced pose onto the mounted Pokémon while the tuner camera is active. Only
     * touches the entity data when the value actually differs.
     */
    public static void tick() {
        // When the tuner camera is inactive, the forced pose is kept but not applied.
        if (forced == null || !TunerCamera.isActive()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || !(player.m_20202_() instanceof PokemonEntity pokemon)) {
            return;
        }
        // Compared first, so the entity data is written only when the value differs.
        if (pokemon.getCurrentPoseType() != forced) {
            // Written on the client copy; if the value changes back, the next tick writes it
            // again.
            pokemon.m_20088_().m_135381_(PokemonEntity.getPOSE_TYPE(), forced);
        }
    }
}

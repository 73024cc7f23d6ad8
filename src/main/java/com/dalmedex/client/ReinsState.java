/*
 * Holds smoothed rein animation values for the local player: lateral steer, brake and a short
 * gallop pulse. tick must run once per client tick. It saves the previous values first, so the
 * partial-tick getters can blend previous and current values for rendering. handFree maps right or
 * left to main or off hand according to the player's main arm.
 */
package com.dalmedex.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;

public final class ReinsState {

    private static final int GALLOP_TICKS = 7;
    /**
     * Each tick moves lateral and brake 28% of the remaining gap toward their goal; from 0 toward
     * 1 that gives 0.28, then 0.4816.
     */
    private static final float FOLLOW = 0.28F;

    private static float lateral;
    private static float prevLateral;
    private static float brake;
    private static float prevBrake;
    private static float gallop;
    private static float prevGallop;
    private static int gallopTicks;
    private static boolean sprintingLast;

    private ReinsState() {}

    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        prevLateral = lateral;
        prevBrake = brake;
        prevGallop = gallop;
        // Previous values are saved before reset, so on leaving the mount the rendered values ease
        // to zero over one tick instead of snapping.
        if (player == null || !(player.m_20202_() instanceof PokemonEntity pokemon)) { reset(); return; }
        FlightData data = FlightDataProvider.getOrNull(pokemon);
        if (data == null || !data.mounted) { reset(); return; }

        // Lateral follows the negated strafe input.
        float side = Mth.m_14036_(-data.riderStrafe, -1.0F, 1.0F);
        // The brake goal is 1 only while forward input is below -0.1; otherwise it eases back to
        // 0.
        float brakeGoal = data.riderForward < -0.1F ? 1.0F : 0.0F;
        lateral += (side - lateral) * FOLLOW;
        brake += (brakeGoal - brake) * FOLLOW;

        // Edge-detect sprint start so the animation does not restart every tick.
        boolean sprinting = data.accelerating && data.riderForward > 0.1F;
        if (sprinting && !sprintingLast) gallopTicks = GALLOP_TICKS;
        sprintingLast = sprinting;
        if (gallopTicks > 0) {
            gallopTicks--;
            // Gallop follows sin(pi * remaining / 7): the first tick decrements 7 to 6, giving
            // about 0.43; the value peaks mid-pulse and ends at 0.
            gallop = Mth.m_14031_((float) (Math.PI * gallopTicks / GALLOP_TICKS));
        } else {
            gallop = 0.0F;
        }
    }

    /**
     * Clears the current values and the sprint edge; previous values are left for tick to shift.
     */
    private static void reset() {
        lateral = 0.0F;
        brake = 0.0F;
        gallop = 0.0F;
        gallopTicks = 0;
        sprintingLast = false;
    }

    public static float lateral(float partialTick) { return Mth.m_14179_(partialTick, prevLateral, lateral); }
    public static float brake(float partialTick) { return Mth.m_14179_(partialTick, prevBrake, brake); }
    public static float gallop(float partialTick) { return Mth.m_14179_(partialTick, prevGallop, gallop); }

    /** True when the player's right or left arm holds no item, taking the main arm into account. */
    public static boolean handFree(Player player, boolean rightHand) {
        InteractionHand hand = rightHand ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        // With a non-right main arm the mapping swaps, so the right hand becomes the off hand.
        if (player.m_5737_() != HumanoidArm.RIGHT) {
            hand = rightHand ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        }
        return player.m_21120_(hand).m_41619_();
    }
}

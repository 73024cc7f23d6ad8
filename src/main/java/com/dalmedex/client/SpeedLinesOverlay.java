package com.dalmedex.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.mojang.blaze3d.systems.RenderSystem;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.config.DalmeDexConfig;
import com.dalmedex.config.SpeciesFlightConfig;
import com.dalmedex.profile.ProfileResolver;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Full-screen streaks at high cruise/dive speed.
 *
 * <p>Two PNG variants — {@code speed} (horizontal energy lines) and
 * {@code descent} (during steep dives) — each a {@link
 * #FRAME_COUNT}-frame flipbook cycled over ticks. Per-variant intensity is
 * eased toward its target each tick and drawn with cubic alpha, so the
 * overlay fades in and out rather than switching on and off. Speed ramps on
 * the rider's flight throttle, descent on the mount's measured fall velocity
 * (see {@link #tick}). Fully disabled by the speed-lines config toggle.
 */
public final class SpeedLinesOverlay {
    /**
     * Must match the texture files speed_0..speed_5 and descent_0..descent_5.
     */
    public static final int FRAME_COUNT = 6;

    /** Fade speed toward the target intensity (0..1 per tick). */
    private static final float FADE_SPEED = 0.12f;

    private static final ResourceLocation[] SPEED = new ResourceLocation[FRAME_COUNT];
    private static final ResourceLocation[] DESCENT = new ResourceLocation[FRAME_COUNT];

    /**
     * The prev values are kept so render can interpolate between ticks with partialTick.
     */
    private static float speedIntensity;
    private static float prevSpeedIntensity;
    private static float descentIntensity;
    private static float prevDescentIntensity;

    /** Flipbook frame selector; advances a fractional amount each tick. */
    private static float animation;

    static {
        for (int index = 0; index < FRAME_COUNT; index++) {
            SPEED[index] = new ResourceLocation("dalmedex", "textures/gui/speed/speed_" + index + ".png");
            DESCENT[index] = new ResourceLocation("dalmedex", "textures/gui/speed/descent_" + index + ".png");
        }
    }

    private SpeedLinesOverlay() {}

    /** Updates intensities and animation phase. Called once per client tick. */
    public static void tick() {
        // Snapshot before updating, so render blends last tick's value into this one.
        prevSpeedIntensity = speedIntensity;
        prevDescentIntensity = descentIntensity;

        float targetSpeed = 0f;
        float targetDescent = 0f;

        // Speed ramps from sprint speed up to sprint speed x dive multiplier on the
        // rider's throttle; descent ramps on the mount's actual downward velocity.
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (DalmeDexConfig.speedLinesEnabled() && player != null
                && player.m_20202_() instanceof PokemonEntity mount) {
            FlightData flight = FlightDataProvider.getOrNull(mount);
            if (flight != null && flight.mounted && (flight.flying || flight.takeoff)) {
                SpeciesFlightConfig config = ProfileResolver.effective(mount);
                double cruise = config.sprintSpeed;
                double full = config.sprintSpeed * config.diveSpeedMultiplier;
                // Skips a zero or negative span when the multiplier is 1 or less. With sprint 1.0
                // and multiplier 2.0, a throttle of 1.5 gives 0.5.
                if (full > cruise) {
                    targetSpeed = (float) Mth.m_14008_(
                            (flight.riderFlightThrottle - cruise) / (full - cruise), 0.0, 1.0);
                }
                // Descent: lines only in a real plunge. The floor (0.75x the cap)
                // keeps gentle descent clean; the ceiling (1.8x the cap, at least
                // 0.05) saturates a fast dive into solid lines.
                double descent = -mount.m_20184_().f_82480_;
                // For a limit of 0.4, lines start at 0.3 and saturate at 0.72. A fall speed of
                // 0.51 gives 0.5.
                double descentStart = config.descendSpeedLimit * 0.75;
                double descentFull = Math.max(0.05, config.descendSpeedLimit * 1.8);
                targetDescent = (float) Mth.m_14008_(
                        (descent - descentStart) / (descentFull - descentStart), 0.0, 1.0);
            }
        }

        // Closes 12% of the gap each tick, so the fade takes several ticks instead of switching.
        speedIntensity = Mth.m_14179_(FADE_SPEED, speedIntensity, targetSpeed);
        descentIntensity = Mth.m_14179_(FADE_SPEED, descentIntensity, targetDescent);

        // Small values snap to zero so the fade ends exactly rather than creeping toward zero.
        if (speedIntensity < 0.002f) speedIntensity = 0f;
        if (descentIntensity < 0.002f) descentIntensity = 0f;

        // Animate faster the more intense the effect is, but never stand still.
        float visibleness = Math.max(speedIntensity, descentIntensity);
        // About 0.18 frames per tick at rest and 0.73 at full intensity. The 6-frame cycle takes
        // about 33 ticks or about 8 ticks.
        animation += 0.18f + 0.55f * visibleness;
        // The reset keeps the float small enough that the fractional steps still register.
        if (animation > 100000f) animation = 0f;
    }

    /**
     * Draws the overlay. Respects GUI visibility (F1).
     */
    public static void render(GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91066_.f_92062_) return;

        float opacity = (float) DalmeDexConfig.speedLinesOpacity();
        float speed = Mth.m_14179_(partialTick, prevSpeedIntensity, speedIntensity);
        float descent = Mth.m_14179_(partialTick, prevDescentIntensity, descentIntensity);

        // Truncation plus a non-negative animation value keep the index within 0..5.
        int frame = ((int) animation) % FRAME_COUNT;

        if (speed > 0.02f) {
            // Cubic alpha keeps low intensities faint. Intensity 0.5 gives 0.125 × opacity.
            draw(graphics, SPEED[frame], speed * speed * speed * opacity, screenWidth, screenHeight);
        }
        if (descent > 0.02f) {
            draw(graphics, DESCENT[frame], descent * descent * descent * opacity, screenWidth, screenHeight);
        }
    }

    private static void draw(GuiGraphics graphics, ResourceLocation texture, float alpha, int width, int height) {
        alpha = Mth.m_14036_(alpha, 0f, 1f);
        // Near-invisible alpha is not drawn.
        if (alpha <= 0.004f) return;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha);
        // The whole texture is stretched to the screen size.
        graphics.m_280163_(texture, 0, 0, 0f, 0f, width, height, width, height);
        // Restoring the colour and blend state keeps later GUI draws from being tinted.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
    }
}

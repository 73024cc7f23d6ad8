package com.dalmedex.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.config.SpeciesFlightConfig;
import com.dalmedex.profile.ProfileResolver;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client render logic for a player riding a mounted Pokémon in a piggyback posture.
 * <p>
 * Everything runs off Forge's player render events on the Forge bus
 * ({@link Mod.EventBusSubscriber} auto-registers it). While riding:</p>
 * <ul>
 *   <li>The arms swing forward (`ARM_PITCH`), plus a small outward spread (`ARM_SPREAD`).</li>
 *   <li>The legs bend up (`LEG_PITCH`) and spread (`LEG_SPREAD_Z` sideways, `LEG_SPREAD_Y` twist
 *       on each side).</li>
 *   <li>The whole model leans ({@code piggybackLeanDegrees}, per species via
 *       {@link SpeciesFlightConfig}) around a pivot at the shoulders.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "dalmedex", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PiggybackRenderer {

    /** Arms reach forward around the mount. */
    private static final float ARM_PITCH = (float) Math.toRadians(-125.0D);
    /** Arms spread slightly outward. */
    private static final float ARM_SPREAD = (float) Math.toRadians(9.0D);
    /** Legs bend up toward the Pokémon's side. */
    private static final float LEG_PITCH = (float) Math.toRadians(-22.0D);
    /** Height of the rotation pivot (shoulders), in player-render space. */
    private static final float PIVOT_Y = 0.6F;
    /** Legs spread sideways. */
    private static final float LEG_SPREAD_Z = (float) Math.toRadians(15.0D);
    /** Legs twist outward around their vertical axis. */
    private static final float LEG_SPREAD_Y = (float) Math.toRadians(13.0D);

    /** Whether the current player being rendered is riding piggyback (and should be posed). */
    private static boolean posing;
    /** The 0-1 fade blend for the (possibly in-progress) pose, frozen from the last pre-render event. */
    private static float posingBlend;
    /** The player being drawn between its pre- and post-render events, whose model the mixin poses. */
    private static Player drawing;

    private PiggybackRenderer() {
    }

    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        // Set before each player is drawn so applyPose, which reads these statics during model
        // setup, sees this player's state; a null state means not posed and a blend of 0.
        PiggybackState state = resolve(event.getEntity());
        drawing = event.getEntity();
        posing = state != null;
        posingBlend = state == null ? 0F : state.blend();
    }

    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        // Cleared after every player so one posed rider's state never carries over to the next
        // player drawn in the same frame.
        posing = false;
        posingBlend = 0F;
        drawing = null;
    }

    /**
     * LOWEST priority puts these pose-stack transforms after those of higher-priority listeners;
     * an event cancelled earlier never reaches this handler, since receiveCanceled is not set.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        // Only players are leaned; resolve is called again here rather than reading posing, so
        // this handler does not depend on the order it runs relative to the player Pre event.
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        PiggybackState state = resolve(player);
        if (state == null) {
            return;
        }

        // Lean the whole player model around the shoulder pivot, in the mount's body-yaw frame:
        // rotate into that frame, tilt around X, then rotate back.
        float yaw = 180.0F - Mth.m_14189_(event.getPartialTick(), state.mount().f_20884_, state.mount().f_20883_);
        PoseStack pose = event.getPoseStack();
        // Translate up, rotate, translate back, so the tilt pivots at PIVOT_Y instead of at the
        // model origin; moving either translate changes where the body swings from.
        pose.m_252880_(0.0F, PIVOT_Y, 0.0F);
        pose.m_252781_(Axis.f_252436_.m_252977_(yaw));
        // leanDegrees already includes the blend, so the tilt fades in and out with the limb pose.
        pose.m_252781_(Axis.f_252529_.m_252977_((float) -state.leanDegrees()));
        pose.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        pose.m_252880_(0.0F, -PIVOT_Y, 0.0F);
    }

    /** The player whose model is being drawn, or null outside its render events. */
    public static Player drawingPlayer() {
        return drawing;
    }

    /** Whether the piggyback pose should be applied for this render frame. */
    public static boolean isPosing() {
        return posing;
    }

    /**
     * Applies the piggyback pose onto the player's model parts.
     * Interpolates each arm and leg from its current value toward its target by {@link #posingBlend},
     * so the pose fades in and out gradually rather than snapping.
     */
    public static void applyPose(HumanoidModel<?> model) {
        // A null model is ignored.
        if (model == null) return;
        // At t = 0 each part keeps its current value and at t = 1 it takes the target; at t = 0.5
        // an arm starting at 0 ends at about -62.5 degrees.
        float t = posingBlend;

        // Arms: reach forward.
        model.f_102810_.f_104203_ = -0.02F;
        model.f_102811_.f_104203_ = Mth.m_14179_(t, model.f_102811_.f_104203_, ARM_PITCH);
        model.f_102812_.f_104203_ = Mth.m_14179_(t, model.f_102812_.f_104203_, ARM_PITCH);
        // Right and left parts use opposite signs so the spread is mirrored.
        model.f_102811_.f_104205_ = Mth.m_14179_(t, model.f_102811_.f_104205_, ARM_SPREAD);
        model.f_102812_.f_104205_ = Mth.m_14179_(t, model.f_102812_.f_104205_, -ARM_SPREAD);
        // Arm yaw eases toward zero, removing any existing twist as the pose fades in.
        model.f_102811_.f_104204_ = Mth.m_14179_(t, model.f_102811_.f_104204_, 0.0F);
        model.f_102812_.f_104204_ = Mth.m_14179_(t, model.f_102812_.f_104204_, 0.0F);

        // Legs: bent up and spread along the Pokémon's sides (pitch + sideways spread + twist).
        model.f_102813_.f_104203_ = Mth.m_14179_(t, model.f_102813_.f_104203_, LEG_PITCH);
        model.f_102814_.f_104203_ = Mth.m_14179_(t, model.f_102814_.f_104203_, LEG_PITCH);
        model.f_102813_.f_104205_ = Mth.m_14179_(t, model.f_102813_.f_104205_, LEG_SPREAD_Z);
        model.f_102814_.f_104205_ = Mth.m_14179_(t, model.f_102814_.f_104205_, -LEG_SPREAD_Z);
        // Twist, blended so it fades in/out with the pose.
        model.f_102813_.f_104204_ = Mth.m_14179_(t, model.f_102813_.f_104204_, LEG_SPREAD_Y);
        model.f_102814_.f_104204_ = Mth.m_14179_(t, model.f_102814_.f_104204_, -LEG_SPREAD_Y);

        // Copy the pose onto the outer-layer parts so they follow the posed body, head and limbs.
        if (model instanceof PlayerModel<?> pm) {
            // The copies must come after every base part is posed, or the outer layers would keep
            // the unposed angles.
            pm.f_103378_.m_104315_(pm.f_102810_); // jacket
            pm.f_102809_.m_104315_(pm.f_102808_); // hat
            pm.f_103375_.m_104315_(pm.f_102811_); // right sleeve
            pm.f_103374_.m_104315_(pm.f_102812_); // left sleeve
            pm.f_103377_.m_104315_(pm.f_102813_); // right pants
            pm.f_103376_.m_104315_(pm.f_102814_); // left pants
        }
    }

    /**
     * Resolves whether {@code player} is currently riding a mounted Pokémon, and how strongly (0-1)
     * the piggyback pose applies, with the lean scaled per species via
     * {@link SpeciesFlightConfig#piggybackLeanDegrees}.
     *
     * @return the piggyback state, or {@code null} if {@code player} isn't posed
     */
    private static PiggybackState resolve(Player player) {
        // Only client-side players can be posed.
        if (!(player instanceof AbstractClientPlayer)) {
            return null;
        }
        if (!(player.m_20202_() instanceof PokemonEntity pokemon)) {
            return null;
        }
        FlightData data = FlightDataProvider.getOrNull(pokemon);
        // A missing FlightData or one not marked mounted means no pose.
        if (data == null || !data.mounted) {
            return null;
        }

        SpeciesFlightConfig cfg = ProfileResolver.effective(pokemon);
        float blend = RiderPosture.blend(pokemon, cfg, Minecraft.m_91087_().m_91296_());
        // A blend at or below 0.001 counts as not posed, so a nearly faded pose stops posing and
        // leaning entirely.
        if (blend <= 0.001F) {
            return null;
        }
        // Example: a species lean of 20 degrees at blend 0.25 gives a 5 degree tilt.
        return new PiggybackState(pokemon, cfg.piggybackLeanDegrees * blend, blend);
    }

    /**
     * @param blend 0-1 fade, multiplied into the lean; also scales the arm/leg pose in
     *              {@link #applyPose}.
     */
    private record PiggybackState(PokemonEntity mount, double leanDegrees, float blend) {
    }
}

// Stand-in for Cobblemon: PokemonModelRepository (a species' model: bones sized from its hitbox, poses and
// animations from its behaviour, as the real one loads them from the species' model files).
package com.cobblemon.mod.common.client.render.models.blockbench.repository;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.render.models.blockbench.PoseableEntityModel;
import com.cobblemon.mod.common.client.render.models.blockbench.animation.StatelessAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimationRepository;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Pose;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.TransformedModelPart;
import com.cobblemon.mod.common.client.render.models.blockbench.quirk.ModelQuirk;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.ai.MoveBehaviour;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;

import net.minecraft.resources.ResourceLocation;

public final class PokemonModelRepository {
    public static final PokemonModelRepository INSTANCE = new PokemonModelRepository();

    private final Map<ResourceLocation, PoseableEntityModel<PokemonEntity>> posers = new HashMap<>();

    private PokemonModelRepository() {
    }

    /**
     * The aspects are ignored here, so every aspect set of a species gets the same model, unlike
     * Cobblemon, which picks the model variation that matches the aspects.
     */
    public PoseableEntityModel<PokemonEntity> getPoser(ResourceLocation name, Set<String> aspects) {
        return posers.computeIfAbsent(name, PokemonModelRepository::build);
    }

    private static PoseableEntityModel<PokemonEntity> build(ResourceLocation name) {
        Species species = PokemonSpecies.INSTANCE.getByIdentifier(name);
        if (species == null) throw new IllegalArgumentException("No model for " + name);
        MoveBehaviour move = species.getBehaviour().getMoving();
        // Model pixels, y pointing down from the feet at 24, as Java entity models are laid out.
        float h = species.getHitboxHeight() * 16f, w = species.getHitboxWidth() * 16f;
        Bone root = new Bone(0f, 24f, 0f);
        Bone body = root.addChild("body", new Bone(0f, -h / 2f, 0f));
        body.addChild("locator_middle", new Bone(0f, 0f, 0f));
        body.addChild("locator_seat_1", new Bone(0f, -h / 2f, 0f));
        body.addChild("neck", new Bone(0f, -h / 4f, -w / 2f)).addChild("head", new Bone(0f, -h / 4f, -2f));
        body.addChild("tail", new Bone(0f, 0f, w / 2f)).addChild("tail_tip", new Bone(0f, 2f, w / 4f));
        body.addChild("leg_left", new Bone(w / 4f, 0f, 0f)).addChild("foot_left", new Bone(0f, h / 2f, 0f));
        body.addChild("leg_right", new Bone(-w / 4f, 0f, 0f)).addChild("foot_right", new Bone(0f, h / 2f, 0f));
        if (move.getFly().getCanFly()) {
            body.addChild("wing_left", new Bone(w / 2f, -h / 4f, 0f)).addChild("wing_left_tip", new Bone(w, 0f, 0f));
            body.addChild("wing_right", new Bone(-w / 2f, -h / 4f, 0f)).addChild("wing_right_tip", new Bone(-w, 0f, 0f));
        }
        PoseableEntityModel<PokemonEntity> model = new PoseableEntityModel<>(root) {};
        String group = species.showdownId();
        pose(model, group, "standing", PoseType.STAND, "ground_idle");
        pose(model, group, "walk", PoseType.WALK, "ground_walk");
        if (move.getWalk().getWalkSpeed() >= 0.3f) animation(group, "ground_run");
        if (move.getFly().getCanFly()) {
            pose(model, group, "hover", PoseType.HOVER, "air_idle");
            pose(model, group, "fly", PoseType.FLY, "air_fly");
        }
        if (move.getSwim().getCanSwimInWater()) {
            pose(model, group, "float", PoseType.FLOAT, "water_idle");
            pose(model, group, "swim", PoseType.SWIM, "water_swim");
        }
        return model;
    }

    private static void animation(String group, String animation) {
        BedrockAnimationRepository.INSTANCE.register(group, new BedrockAnimation("animation." + group + "." + animation));
    }

    private static void pose(PoseableEntityModel<PokemonEntity> model, String group, String name, PoseType type, String animation) {
        animation(group, animation);
        StatelessAnimation[] idle = {model.bedrock(group, animation, "animation")};
        model.getPoses().put(name, new Pose(name, EnumSet.of(type), entity -> true, state -> Unit.INSTANCE, 10,
                new HashMap<>(), idle, new TransformedModelPart[0], new ModelQuirk[0]));
    }
}

// Stand-in for Cobblemon: Pose (a named model pose: the pose types it serves, its condition and animations).
package com.cobblemon.mod.common.client.render.models.blockbench.pose;

import com.cobblemon.mod.common.client.render.models.blockbench.PoseableEntityState;
import com.cobblemon.mod.common.client.render.models.blockbench.animation.StatelessAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.quirk.ModelQuirk;
import com.cobblemon.mod.common.entity.PoseType;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import net.minecraft.world.entity.Entity;

public class Pose {
    private final String poseName;
    private final Set<PoseType> poseTypes;
    private final Function1<Entity, Boolean> condition;
    private final Function1<PoseableEntityState<?>, Unit> onTransitionedInto;
    private final int transformTicks;
    private final Map<String, StatelessAnimation> animations;
    private final StatelessAnimation[] idleAnimations;
    private final TransformedModelPart[] transformedParts;
    private final ModelQuirk[] quirks;
    /** Animation played when moving from this pose into the named one. */
    private final Map<String, Function2<Pose, Pose, StatelessAnimation>> transitions = new HashMap<>();

    public Pose(String poseName, Set<PoseType> poseTypes, Function1<Entity, Boolean> condition,
                Function1<PoseableEntityState<?>, Unit> onTransitionedInto, int transformTicks,
                Map<String, StatelessAnimation> animations, StatelessAnimation[] idleAnimations,
                TransformedModelPart[] transformedParts, ModelQuirk[] quirks) {
        this.poseName = poseName;
        this.poseTypes = poseTypes;
        this.condition = condition;
        this.onTransitionedInto = onTransitionedInto;
        this.transformTicks = transformTicks;
        this.animations = animations;
        this.idleAnimations = idleAnimations;
        this.transformedParts = transformedParts;
        this.quirks = quirks;
    }

    public String getPoseName() {
        return poseName;
    }

    public Set<PoseType> getPoseTypes() {
        return poseTypes;
    }

    public Function1<Entity, Boolean> getCondition() {
        return condition;
    }

    public Function1<PoseableEntityState<?>, Unit> getOnTransitionedInto() {
        return onTransitionedInto;
    }

    public int getTransformTicks() {
        return transformTicks;
    }

    public Map<String, StatelessAnimation> getAnimations() {
        return animations;
    }

    public StatelessAnimation[] getIdleAnimations() {
        return idleAnimations;
    }

    public TransformedModelPart[] getTransformedParts() {
        return transformedParts;
    }

    public ModelQuirk[] getQuirks() {
        return quirks;
    }

    public Map<String, Function2<Pose, Pose, StatelessAnimation>> getTransitions() {
        return transitions;
    }
}

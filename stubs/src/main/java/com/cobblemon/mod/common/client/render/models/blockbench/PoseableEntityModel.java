// Stand-in for Cobblemon: PoseableEntityModel (a model's bones, named poses and locators).
package com.cobblemon.mod.common.client.render.models.blockbench;

import com.cobblemon.mod.common.client.render.MatrixWrapper;
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockAnimationRepository;
import com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation.BedrockStatelessAnimation;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Bone;
import com.cobblemon.mod.common.client.render.models.blockbench.pose.Pose;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

import org.joml.Quaternionf;

public abstract class PoseableEntityModel<T extends Entity> {
    private final Bone rootPart;
    private final LocatorAccess locatorAccess;
    private final Map<String, Pose> poses = new LinkedHashMap<>();

    protected PoseableEntityModel(Bone rootPart) {
        this.rootPart = rootPart;
        this.locatorAccess = LocatorAccess.resolve(rootPart);
    }

    public Bone getRootPart() {
        return rootPart;
    }

    public Map<String, Pose> getPoses() {
        return poses;
    }

    /** The animation "prefix.group.animation" of the group; throws when it is not loaded. */
    public BedrockStatelessAnimation bedrock(String animationGroup, String animation, String animationPrefix) {
        return new BedrockStatelessAnimation(this, BedrockAnimationRepository.INSTANCE.getAnimation(
                animationGroup, animationPrefix + "." + animationGroup + "." + animation));
    }

    /** Recomputes the locator matrices in world space, as the renderer places the model. */
    public void updateLocators(T entity, PoseableEntityState<T> state) {
        PoseStack matrixStack = new PoseStack();
        matrixStack.m_85837_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
        matrixStack.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(180f - entity.m_146908_())));
        matrixStack.m_85841_(-1f, -1f, 1f);
        matrixStack.m_85837_(0.0, -1.501, 0.0);
        locatorAccess.update(matrixStack, entity, 1f, state.getLocatorStates(), true);
        for (MatrixWrapper wrapper : state.getLocatorStates().values()) wrapper.updatePosition(entity.m_20182_());
    }
}

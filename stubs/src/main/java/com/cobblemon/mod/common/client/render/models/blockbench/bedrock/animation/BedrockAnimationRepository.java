// Stand-in for Cobblemon: BedrockAnimationRepository (loaded animations by group and full name).
package com.cobblemon.mod.common.client.render.models.blockbench.bedrock.animation;

import java.util.HashMap;
import java.util.Map;

public final class BedrockAnimationRepository {
    public static final BedrockAnimationRepository INSTANCE = new BedrockAnimationRepository();

    private final Map<String, Map<String, BedrockAnimation>> animationGroups = new HashMap<>();

    private BedrockAnimationRepository() {
    }

    /**
     * Filled only by register calls here; Cobblemon fills this repository from animation resource
     * files.
     */
    public void register(String group, BedrockAnimation animation) {
        animationGroups.computeIfAbsent(group, k -> new HashMap<>()).put(animation.getName(), animation);
    }

    public BedrockAnimation getAnimation(String group, String name) {
        Map<String, BedrockAnimation> animations = animationGroups.get(group);
        BedrockAnimation animation = animations == null ? null : animations.get(name);
        if (animation == null) throw new IllegalArgumentException("Unable to find animation: " + name + " in group " + group);
        return animation;
    }
}

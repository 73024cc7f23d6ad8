// Stand-in for Cobblemon: PoseableEntityState (per-entity render state: model, MoLang runtime, locators).
package com.cobblemon.mod.common.client.render.models.blockbench;

import com.bedrockk.molang.runtime.MoLangRuntime;
import com.cobblemon.mod.common.client.render.MatrixWrapper;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

/**
 * Holds only model, MoLang runtime and locators; Cobblemon's state also tracks pose and
 * animations.
 */
public abstract class PoseableEntityState<T extends Entity> {
    private PoseableEntityModel<T> currentModel;
    private final MoLangRuntime runtime = new MoLangRuntime();
    private final Map<String, MatrixWrapper> locatorStates = new HashMap<>();

    public PoseableEntityModel<T> getCurrentModel() {
        return currentModel;
    }

    public void setCurrentModel(PoseableEntityModel<T> currentModel) {
        this.currentModel = currentModel;
    }

    public MoLangRuntime getRuntime() {
        return runtime;
    }

    public Map<String, MatrixWrapper> getLocatorStates() {
        return locatorStates;
    }
}

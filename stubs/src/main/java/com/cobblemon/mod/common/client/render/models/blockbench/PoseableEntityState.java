// Stand-in for Cobblemon: PoseableEntityState.
package com.cobblemon.mod.common.client.render.models.blockbench;

import net.minecraft.world.entity.Entity;

public abstract class PoseableEntityState<T extends Entity> {
}

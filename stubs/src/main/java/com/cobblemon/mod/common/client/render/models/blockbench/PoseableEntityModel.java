// Stand-in for Cobblemon: PoseableEntityModel.
package com.cobblemon.mod.common.client.render.models.blockbench;

import net.minecraft.world.entity.Entity;

public abstract class PoseableEntityModel<T extends Entity> {
}

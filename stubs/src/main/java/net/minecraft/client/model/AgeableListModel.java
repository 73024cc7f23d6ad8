// Stand-in for Minecraft: AgeableListModel.
package net.minecraft.client.model;

import net.minecraft.world.entity.Entity;

public class AgeableListModel<E extends Entity> {
}

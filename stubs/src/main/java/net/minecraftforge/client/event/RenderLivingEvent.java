// Stand-in for Forge: RenderLivingEvent.
package net.minecraftforge.client.event;

import net.minecraft.world.entity.LivingEntity;

public class RenderLivingEvent<T extends LivingEntity, M> {
}

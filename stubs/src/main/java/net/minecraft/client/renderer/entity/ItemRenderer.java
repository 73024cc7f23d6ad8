// Stand-in for Minecraft: ItemRenderer; rendering an item records it with its display context and pose.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.joml.Matrix4f;

public class ItemRenderer {
    /** Items drawn so far, oldest first (no pixels are produced). */
    public final List<Rendered> rendered = new ArrayList<>();

    public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack pose,
                          MultiBufferSource buffers, Level level, int seed) {
        if (!stack.m_41619_()) rendered.add(new Rendered(stack, context, light, new Matrix4f(pose.m_85850_().m_252922_())));
    }

    public record Rendered(ItemStack stack, ItemDisplayContext context, int light, Matrix4f pose) {
    }
}

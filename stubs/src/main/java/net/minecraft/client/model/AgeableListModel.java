// Stand-in for Minecraft: AgeableListModel, a model rendered as its head parts then its body parts.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

public abstract class AgeableListModel<E extends Entity> {
    protected abstract Iterable<ModelPart> m_5607_();

    protected abstract Iterable<ModelPart> m_5608_();

    public void m_7695_(PoseStack pose, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) {
        for (ModelPart p : m_5607_()) p.m_104306_(pose, buffer, light, overlay, r, g, b, a);
        for (ModelPart p : m_5608_()) p.m_104306_(pose, buffer, light, overlay, r, g, b, a);
    }
}

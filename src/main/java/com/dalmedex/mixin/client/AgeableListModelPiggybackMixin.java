/*
 * Runs at the start of each AgeableListModel.renderToBuffer call and, only when the model is a
 * PlayerModel, hands it to three client helpers before its parts are drawn.
 * PiggybackRenderer.applyPose runs only while PiggybackRenderer.isPosing() is true.
 * ReinsRenderer.applyArmPose and RiderHeadLevel.apply run on every player model render, each given
 * PiggybackRenderer.drawingPlayer() as the player being drawn.
 */
package com.dalmedex.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.dalmedex.client.PiggybackRenderer;
import com.dalmedex.client.ReinsRenderer;
import com.dalmedex.client.RiderHeadLevel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.AgeableListModel;
import net.minecraft.client.model.PlayerModel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Re-applies the piggyback pose, the reins arm pose and the rider head level to player models
 * right before they are rendered, so the posed parts are what actually gets drawn.
 */
@Mixin(AgeableListModel.class)
public abstract class AgeableListModelPiggybackMixin {

    @Inject(method = "renderToBuffer(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;IIFFFF)V",
            at = @At("HEAD"))
    private void dalmedex$reapplyPiggybackPose(
            PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
            float red, float green, float blue, float alpha, CallbackInfo ci) {
        // The mixin class itself is unrelated to PlayerModel, so this is widened to Object first
        // to allow the instanceof pattern check.
        Object self = this;
        if (self instanceof PlayerModel<?> playerModel) {
            if (PiggybackRenderer.isPosing()) {
                PiggybackRenderer.applyPose(playerModel);
            }
            // The third argument is passed as read from the client instance on each render call,
            // not cached between frames.
            ReinsRenderer.applyArmPose(playerModel, PiggybackRenderer.drawingPlayer(),
                    Minecraft.m_91087_().m_91296_());
            RiderHeadLevel.apply(playerModel, PiggybackRenderer.drawingPlayer());
        }
    }
}

// Stand-in for Minecraft: HumanoidModel, head, hat, body, arms and legs read from a root part's children.
package net.minecraft.client.model;

import java.util.List;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends AgeableListModel<T> {
    public final ModelPart f_102808_;
    public final ModelPart f_102809_;
    public final ModelPart f_102810_;
    public final ModelPart f_102811_;
    public final ModelPart f_102812_;
    public final ModelPart f_102813_;
    public final ModelPart f_102814_;

    public HumanoidModel(ModelPart root) {
        this.f_102808_ = root.m_171324_("head");
        this.f_102809_ = root.m_171324_("hat");
        this.f_102810_ = root.m_171324_("body");
        this.f_102811_ = root.m_171324_("right_arm");
        this.f_102812_ = root.m_171324_("left_arm");
        this.f_102813_ = root.m_171324_("right_leg");
        this.f_102814_ = root.m_171324_("left_leg");
    }

    // Poses the model for the entity drawn next: the head by its look, the body upright, the arms and legs by the walk
    // (seated while riding); the hat follows the head.
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        f_102808_.f_104204_ = netHeadYaw * ((float) Math.PI / 180F);
        f_102808_.f_104203_ = headPitch * ((float) Math.PI / 180F);
        f_102810_.f_104203_ = f_102810_.f_104204_ = 0.0F;
        boolean riding = entity.m_20159_();
        float swing = (float) Math.cos(limbSwing * 0.6662F) * limbSwingAmount, armsUp = riding ? (float) Math.PI / 5F : 0.0F;
        f_102811_.f_104203_ = -swing - armsUp;
        f_102812_.f_104203_ = swing - armsUp;
        f_102811_.f_104204_ = f_102812_.f_104204_ = f_102811_.f_104205_ = f_102812_.f_104205_ = 0.0F;
        f_102813_.f_104203_ = riding ? -1.4137167F : swing * 1.4F;
        f_102814_.f_104203_ = riding ? -1.4137167F : -swing * 1.4F;
        f_102813_.f_104204_ = riding ? (float) Math.PI / 10F : 0.005F;
        f_102814_.f_104204_ = -f_102813_.f_104204_;
        f_102813_.f_104205_ = riding ? 0.07853982F : 0.005F;
        f_102814_.f_104205_ = -f_102813_.f_104205_;
        f_102809_.m_104315_(f_102808_);
    }

    @Override
    protected Iterable<ModelPart> m_5607_() {
        return List.of(f_102808_);
    }

    @Override
    protected Iterable<ModelPart> m_5608_() {
        return List.of(f_102810_, f_102811_, f_102812_, f_102813_, f_102814_, f_102809_);
    }
}

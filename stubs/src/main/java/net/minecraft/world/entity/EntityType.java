// Stand-in for Minecraft: EntityType, a factory with the entity's size.
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    @FunctionalInterface
    public interface EntityFactory<T extends Entity> { T m_20721_(EntityType<T> type, Level level); }

    public static final EntityType<LightningBolt> f_20465_ = new EntityType<>(LightningBolt::new, 0.0f, 0.0f);
    public static final EntityType<AreaEffectCloud> f_20476_ = new EntityType<>(AreaEffectCloud::new, 6.0f, 0.5f);
    public static final EntityType<Player> f_20532_ = new EntityType<>(null, 0.6f, 1.8f);

    private final EntityFactory<T> factory;
    final float width, height;

    public EntityType(EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    /**
     * No feature-flag check here, unlike Minecraft, where a disabled type creates null.
     */
    public T m_20615_(Level level) { return factory == null ? null : factory.m_20721_(this, level); }
}

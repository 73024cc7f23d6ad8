// Stand-in for Minecraft: Item.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Item {
    private final int maxStackSize;
    private final Rarity rarity;
    private final boolean fireResistant;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.rarity = properties.rarity;
        this.fireResistant = properties.fireResistant;
    }

    public int m_41459_() { return maxStackSize; }
    /**
     * Rarity is fixed per item here; Minecraft raises it for an enchanted stack.
     */
    public Rarity m_41460_(ItemStack stack) { return rarity; }
    public boolean m_41475_() { return fireResistant; }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {}

    public static class Properties {
        int maxStackSize = 64;
        Rarity rarity = Rarity.COMMON;
        boolean fireResistant;

        public Properties m_41487_(int max) { maxStackSize = max; return this; }
        public Properties m_41497_(Rarity rarity) { this.rarity = rarity; return this; }
        public Properties m_41486_() { fireResistant = true; return this; }
    }
}

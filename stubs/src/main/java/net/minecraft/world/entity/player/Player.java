// Stand-in for Minecraft: Player, with its profile, abilities, riding dismount and entity interaction.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public class Player extends LivingEntity {
    private final Abilities abilities = new Abilities();
    private final GameProfile gameProfile;
    /**
     * The main arm is always right here; in Minecraft it comes from the player's synced setting.
     */
    private final HumanoidArm mainArm = HumanoidArm.RIGHT;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        this.uuid = profile.getId();
        m_6027_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        m_146922_(yRot);
    }

    public Abilities m_150110_() { return abilities; }
    public GameProfile m_36316_() { return gameProfile; }
    public HumanoidArm m_5737_() { return mainArm; }
    public boolean m_7500_() { return abilities.f_35937_; }
    /** Messages shown to this player (chat or action bar), oldest first. */
    public final java.util.List<Component> messages = new java.util.ArrayList<>();

    public void m_5661_(Component message, boolean actionBar) { messages.add(message); }
    public boolean m_7578_() { return false; }
    @Override
    public double m_6049_() { return -0.35; }

    @Override
    public void m_6083_() {
        if (!m_9236_().f_46443_ && m_6144_() && m_20159_()) {
            m_8127_();
            m_20260_(false);
            return;
        }
        super.m_6083_();
    }

    public InteractionResult m_36157_(Entity entity, InteractionHand hand) {
        // A spectator gets PASS at once here; Minecraft first opens the target's menu if the
        // target provides one.
        if (m_5833_()) return InteractionResult.PASS;
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(this, hand, entity);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        // Unlike Minecraft, a creative player's stack is not restored after an interaction uses it
        // up.
        InteractionResult result = entity.m_6096_(this, hand);
        if (result.m_19077_()) return result;
        ItemStack stack = m_21120_(hand);
        if (!stack.m_41619_() && entity instanceof LivingEntity living) {
            InteractionResult r = stack.m_41720_().m_6880_(stack, this, living, hand);
            if (r.m_19077_()) return r;
        }
        return InteractionResult.PASS;
    }
}

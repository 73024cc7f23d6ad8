/*
 * Rod item whose overrides route player actions. Use hands off to SunriderClient on the client
 * side. Interacting with an owned Pokémon entity toggles its RiderRoster entry on the server and
 * syncs the roster. isRod lets SunriderEffects detect the rod in either hand. Both use and entity
 * interaction return early when the Sunrider feature is disabled in config.
 */
package com.dalmedex.rod;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.client.SunriderClient;
import com.dalmedex.config.DalmeDexConfig;
import com.dalmedex.network.PRNetwork;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModList;

/**
 * The Sunrider's rod.
 * <ul>
 *   <li>Right-click on one of your Pokémon → register/unregister it in the roster.</li>
 *   <li>Use → call the selected Pokémon; sneak + use → open the Sunrider wheel.</li>
 *   <li>While held: the Pokémon's types become potion effects ({@link SunriderEffects}).</li>
 * </ul>
 */
public class SunriderItem extends Item {

    public SunriderItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!DalmeDexConfig.sunriderEnabled()) {
            return InteractionResultHolder.m_19098_(stack);
        }
        // Mounted and not sneaking with Cobblestrike loaded: leave the use to that mod.
        if (player.m_20159_() && !player.m_6144_() && cobbleStrikeLoaded()) {
            return InteractionResultHolder.m_19098_(stack);
        }
        if (level.f_46443_) {
            // Sneak opens the wheel; plain use calls the selected Pokémon. Client only.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                if (player.m_6144_()) {
                    SunriderClient.openWheel();
                } else {
                    SunriderClient.callSelected();
                }
            });
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    /** Detection by mod id. */
    private static boolean cobbleStrikeLoaded() {
        // Either of the two mod ids counts. A null mod list is treated as neither loaded.
        ModList mods = ModList.get();
        return mods != null && (mods.isLoaded("cobblestrike") || mods.isLoaded("fofmovefx"));
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target,
                                     InteractionHand hand) {
        // Anything but a Pokémon entity, or a disabled feature, passes the interaction on.
        if (!(target instanceof PokemonEntity pokemon) || !DalmeDexConfig.sunriderEnabled()) {
            return InteractionResult.PASS;
        }
        // Only the player whose m_20148_ equals the entity's m_21805_ may toggle it; others get
        // PASS.
        if (!player.m_20148_().equals(pokemon.m_21805_())) {
            return InteractionResult.PASS;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            toggleRegistration(serverPlayer, pokemon);
        }
        // Both sides return the same result, while the roster change itself runs only on the
        // server instance.
        return InteractionResult.m_19078_(player.m_9236_().f_46443_);
    }

    private static void toggleRegistration(ServerPlayer player, PokemonEntity pokemon) {
        // Unregister is tried first, so using the rod on a Pokémon already on the roster removes
        // it. Otherwise it registers with preferred slot -1, which always falls through to the
        // free-slot search. Example: size 4 with slots 0 and 2 used gives slot 1.
        if (RiderRoster.unregister(player, pokemon.getPokemon().getUuid())) {
            player.m_5661_(Component.m_237110_("message.dalmedex.sunrider.unregistered",
                    new Object[]{pokemon.getPokemon().getSpecies().getTranslatedName()}), true);
            player.m_9236_().m_5594_(null, pokemon.m_20183_(),
                    SoundEvents.f_144242_, SoundSource.PLAYERS, 0.7F, 0.8F);
        } else {
            RiderRoster.Result r = RiderRoster.register(player, pokemon.getPokemon(), -1);
            // The switch expression has no default branch, so adding a Result constant without a
            // case here stops compilation.
            String key = switch (r) {
                case ADDED -> "message.dalmedex.sunrider.registered";
                case FULL -> "message.dalmedex.sunrider.full";
                case ALREADY -> "message.dalmedex.sunrider.already";
                case NOT_OWNER -> "message.dalmedex.profile_not_owner";
            };
            player.m_5661_(Component.m_237110_(key,
                            new Object[]{pokemon.getPokemon().getSpecies().getTranslatedName()}), true);
            // Only a successful add plays a sound. The other results show just the message.
            if (r == RiderRoster.Result.ADDED) {
                player.m_9236_().m_5594_(null, pokemon.m_20183_(),
                        SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0F, 1.2F);
            }
        }
        // Sent after every toggle, including a failed register, so the client always receives the
        // current stored roster.
        PRNetwork.sendRoster(player); // sync the roster to the client
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // Five translated lines, in a fixed order and colour. The tooltip ignores the stack and
        // level.
        tooltip.add(Component.m_237115_("item.dalmedex.sunrider.tooltip.effects")
                .m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237115_("item.dalmedex.sunrider.tooltip.register")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.dalmedex.sunrider.tooltip.wheel")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.dalmedex.sunrider.tooltip.call")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.dalmedex.sunrider.tooltip.focus")
                .m_130940_(ChatFormatting.DARK_AQUA));
    }

    public static boolean isRod(ItemStack stack) {
        // Null and m_41619_ stacks are rejected before the type check, and subclasses of
        // SunriderItem also count as the rod.
        return stack != null && !stack.m_41619_() && stack.m_41720_() instanceof SunriderItem;
    }
}

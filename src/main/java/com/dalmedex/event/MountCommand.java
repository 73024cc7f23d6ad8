/*
 * Registers an operator-gated /addmount command that casts a ray from the player's eye and marks
 * the Cobblemon it hits as saddled. If the species has no flight profile, one is generated first,
 * tagged with origin "saddle" and requiresSaddle, then saved and broadcast. Only after that is the
 * saddle set, so a profile exists for the species afterwards. Each failure sends an error message
 * and returns 0; success returns 1.
 */
package com.dalmedex.event;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.brigadier.CommandDispatcher;
import com.dalmedex.config.DalmeDexConfig;
import com.dalmedex.config.SpeciesFlightConfig;
import com.dalmedex.flight.AutoProfile;
import com.dalmedex.flight.Saddle;
import com.dalmedex.network.PRNetwork;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * {@code /addmount}: saddles the Cobblemon the player is looking at. If its
 * species has no flight profile yet, a saddle profile is generated, saved and
 * broadcast. Permission = the configured profile op level.
 */
@Mod.EventBusSubscriber(modid = "dalmedex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MountCommand {

    /**
     * Reach of the look ray in blocks. A block hit closer than this shortens the ray.
     */
    private static final double RANGE = 24.0;

    private MountCommand() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        dispatcher.register(Commands.m_82127_("addmount")
                .requires(src -> src.m_6761_(DalmeDexConfig.profileOpLevel()))
                .executes(ctx -> {
                    // A non-player source yields null, and the command then returns 0 without any
                    // message.
                    ServerPlayer player = ctx.getSource().m_230896_();
                    if (player == null) return 0;
                    PokemonEntity target = lookedAt(player);
                    if (target == null) {
                        ctx.getSource().m_81352_(Component.m_237115_("message.dalmedex.addmount_none"));
                        return 0;
                    }
                    Pokemon mon = target.getPokemon();
                    // An already-saddled Pokémon is refused before any profile work, so nothing is
                    // generated or saved for it.
                    if (Saddle.isSaddled(mon)) {
                        ctx.getSource().m_81352_(Component.m_237115_("message.dalmedex.already_saddled"));
                        return 0;
                    }
                    // Without a species profile, materialize one as a saddle profile
                    // (origin "saddle") so the saddle applies to a real profile.
                    String id = FlightLifecycle.speciesId(target);
                    SpeciesFlightConfig cfg = DalmeDexConfig.forSpecies(id);
                    if (cfg == null) {
                        cfg = AutoProfile.generate(target);
                        cfg.origin = "saddle";
                        cfg.requiresSaddle = true;
                        DalmeDexConfig.putAndSave(id, cfg);
                        PRNetwork.broadcastSpeciesProfile(id, cfg);
                    }
                    Saddle.setSaddled(mon);
                    // The message is built lazily through the supplier, and the true flag also
                    // lets it be relayed to other operators.
                    ctx.getSource().m_288197_(
                            () -> Component.m_237110_("message.dalmedex.addmount_ok",
                                    mon.getDisplayName()), true);
                    return 1;
                }));
    }

    /** The Cobblemon entity along the player's look ray, or null. */
    private static PokemonEntity lookedAt(ServerPlayer player) {
        // Block colliders are clipped first, with fluids ignored, and entities are then searched
        // only up to that hit, so a Pokémon behind a wall is never picked.
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20252_(1f).m_82490_(RANGE));
        BlockHitResult block = player.m_9236_()
                .m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, player));
        // On a block hit the end moves to the hit point. For example, a wall 10 blocks away cuts
        // the 24-block ray down to 10.
        if (block.m_6662_() != HitResult.Type.MISS) end = block.m_82450_();
        // The search box is the player's bounding box stretched along the ray and grown by 1 block
        // on every side, which bounds the candidates the entity search tests.
        AABB box = player.m_20191_().m_82369_(end.m_82546_(eye)).m_82400_(1.0);
        // Candidates must be alive, not spectators and not the entity the player is riding, so a
        // mounted player can't target their own mount.
        EntityHitResult hit = ProjectileUtil.m_37304_(player.m_9236_(), player, eye, end, box,
                entity -> entity instanceof PokemonEntity && entity.m_6084_()
                        && !entity.m_5833_() && entity != player.m_20202_());
        Entity entity = hit == null ? null : hit.m_82443_();
        // No hit, or a hit on a non-Pokémon entity, gives null.
        return entity instanceof PokemonEntity pokemon ? pokemon : null;
    }
}

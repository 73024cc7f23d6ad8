// Stand-in for Forge: PacketDistributor, which players a server-to-client packet goes to.
package net.minecraftforge.network;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.server.ServerLifecycleHooks;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(player -> List.of(player.get()));
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(none -> {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? List.of() : List.copyOf(server.m_6846_().m_11314_());
    });
    // Every player the entity is mirrored to (the whole level here), plus the entity itself when it is a player.
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(supplier -> {
        Entity entity = supplier.get();
        Set<ServerPlayer> out = new LinkedHashSet<>();
        if (entity.m_9236_() instanceof ServerLevel level) {
            for (Object p : level.m_6907_()) if (p instanceof ServerPlayer sp) out.add(sp);
        }
        if (entity instanceof ServerPlayer self) out.add(self);
        return List.copyOf(out);
    });

    private final Function<Supplier<T>, List<ServerPlayer>> targets;

    private PacketDistributor(Function<Supplier<T>, List<ServerPlayer>> targets) {
        this.targets = targets;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(() -> targets.apply(input));
    }

    public PacketTarget noArg() {
        return new PacketTarget(() -> targets.apply(() -> null));
    }

    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players) {
            this.players = players;
        }

        /**
         * Unlike Forge, whose PacketTarget hands packets to the players' connections, this stub
         * only names the recipients and rebuilds the list on every call.
         */
        public List<ServerPlayer> players() {
            return players.get();
        }
    }
}

// Stand-in for Forge: SimpleChannel, encodes each message into a FriendlyByteBuf, decodes it on the receiving side and runs its handler.
package net.minecraftforge.network.simple;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.*;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class SimpleChannel {
    private static final Logger LOGGER = LoggerFactory.getLogger("SimpleChannel");

    private record Codec<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    // One message as it left: to == null means client to server.
    public record Sent(Object message, @Nullable ServerPlayer to) {}

    private final ResourceLocation name;
    private final Supplier<String> version;
    private final Predicate<String> clientAccepted, serverAccepted;
    private final Map<Integer, Codec<?>> byIndex = new TreeMap<>();
    private final Map<Class<?>, Codec<?>> byType = new HashMap<>();
    private final List<Sent> sent = Collections.synchronizedList(new ArrayList<>());

    public SimpleChannel(ResourceLocation name, Supplier<String> version, Predicate<String> clientAccepted, Predicate<String> serverAccepted) {
        this.name = name;
        this.version = version;
        this.clientAccepted = clientAccepted;
        this.serverAccepted = serverAccepted;
    }

    public <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder,
                                      Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer) {
        if (index < 0 || index > 255) throw new IllegalArgumentException("Invalid discriminator " + index + " on " + name);
        Codec<MSG> codec = new Codec<>(index, messageType, encoder, decoder, messageConsumer);
        Codec<?> old = byIndex.put(index, codec);
        if (old != null) byType.remove(old.type);
        byType.put(messageType, codec);
    }

    public <MSG> void sendToServer(MSG message) {
        log(new Sent(message, null));
        // The client's connection leads to its integrated server, where the sender is its own player.
        Minecraft mc = Minecraft.m_91087_();
        MinecraftServer server = mc == null ? null : mc.m_91092_();
        LocalPlayer local = localPlayer();
        // Forge tests the version predicates once, in the login handshake, while this stub tests
        // them on every send and drops the message without a word when they fail.
        if (server == null || local == null || !serverAccepted.test(version.get())) return;
        ServerPlayer sender = server.m_6846_().m_11259_(local.m_20148_());
        // The message is decoded and handled at once on the calling thread, while Forge hands the
        // packet to the connection and handles it on the network thread.
        if (sender != null) receive(encode(message), new NetworkEvent.Context(sender));
    }

    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        LocalPlayer local = localPlayer();
        for (ServerPlayer player : target.players()) {
            log(new Sent(message, player));
            // Only a recipient whose UUID matches the local player's gets the message handled; for
            // any other player it is just logged, not delivered.
            if (local != null && local.m_20148_().equals(player.m_20148_()) && clientAccepted.test(version.get())) {
                receive(encode(message), new NetworkEvent.Context(null));
            }
        }
    }

    // The message types in index order, as registered.
    public List<Class<?>> messageTypes() {
        return byIndex.values().stream().<Class<?>>map(Codec::type).toList();
    }

    // Every message sent on this channel, oldest first (tests read and clear it).
    public List<Sent> sent() {
        return sent;
    }

    // A long run keeps only the latest messages.
    private void log(Sent entry) {
        synchronized (sent) {
            if (sent.size() >= 4096) sent.remove(0);
            sent.add(entry);
        }
    }

    private static @Nullable LocalPlayer localPlayer() {
        Minecraft mc = Minecraft.m_91087_();
        return mc == null ? null : mc.f_91074_;
    }

    @SuppressWarnings("unchecked")
    private <MSG> FriendlyByteBuf encode(MSG message) {
        Codec<MSG> codec = (Codec<MSG>) byType.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeByte(codec.index);
        codec.encoder.accept(message, buf);
        return buf;
    }

    @SuppressWarnings("unchecked")
    private <MSG> void receive(FriendlyByteBuf buf, NetworkEvent.Context context) {
        int index = buf.readByte() & 0xFF;
        Codec<MSG> codec = (Codec<MSG>) byIndex.get(index);
        if (codec == null) throw new IllegalStateException("Received invalid discriminator " + index + " on " + name);
        MSG message = codec.decoder.apply(buf);
        try {
            codec.handler.accept(message, () -> context);
        } catch (RuntimeException e) {
            // The game loop logs a failing packet task and carries on, as Minecraft's task queue does.
            LOGGER.error("Error handling {} on {}", codec.type.getSimpleName(), name, e);
        }
    }
}

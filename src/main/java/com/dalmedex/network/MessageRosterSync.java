/*
 * Sends the server's view of a player's rider roster to the client. The client passes the size
 * value and the entry list to SunriderClient.acceptRoster on its main thread. Each entry carries a
 * slot, the Pokemon's UUID, its species, its nickname and a list of aspect strings.
 */
package com.dalmedex.network;

import com.dalmedex.client.SunriderClient;
import com.dalmedex.rod.RiderRoster;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> client roster snapshot. */
public record MessageRosterSync(int size, List<RiderRoster.Entry> entries) {

    public static void encode(MessageRosterSync msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.size());
        // The entry count is written separately from the size value, because decode needs it to
        // know how many entries follow.
        buf.m_130130_(msg.entries().size());
        for (RiderRoster.Entry e : msg.entries()) {
            buf.m_130130_(e.slot());
            buf.m_130077_(e.pokemon());
            buf.m_130072_(e.species(), 64);
            buf.m_130072_(e.nickname(), 64);
            buf.m_130130_(e.aspects().size());
            for (String a : e.aspects()) {
                buf.m_130072_(a, 64);
            }
        }
    }

    public static MessageRosterSync decode(FriendlyByteBuf buf) {
        int size = buf.m_130242_();
        // Decode reads at most RiderRoster.MAX_SLOTS entries and at most 32 aspects per entry,
        // whatever counts the buffer states. Strings are read with the same 64-character limit
        // that encode writes with.
        int n = Math.min(RiderRoster.MAX_SLOTS, buf.m_130242_());
        List<RiderRoster.Entry> entries = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            int slot = buf.m_130242_();
            UUID id = buf.m_130259_();
            String species = buf.m_130136_(64);
            String nick = buf.m_130136_(64);
            int na = Math.min(32, buf.m_130242_());
            List<String> aspects = new ArrayList<>();
            for (int j = 0; j < na; j++) {
                aspects.add(buf.m_130136_(64));
            }
            entries.add(new RiderRoster.Entry(slot, id, species, nick, aspects));
        }
        return new MessageRosterSync(size, entries);
    }

    public static void handle(MessageRosterSync msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> SunriderClient.acceptRoster(msg.size(), msg.entries())));
        ctx.setPacketHandled(true);
    }
}

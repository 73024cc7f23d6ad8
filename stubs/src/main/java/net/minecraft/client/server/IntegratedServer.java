// Stand-in for Minecraft: IntegratedServer, the single-player server inside the client. After each tick it sends the
// client what the packets would: its entities (spawn, removal, position, rotation, velocity, data, held items,
// passengers) and the messages its player was shown.
package net.minecraft.client.server;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class IntegratedServer extends MinecraftServer {
    private final Minecraft minecraft;
    /** The client's copy of each server entity sent so far, by id. */
    private final Map<Integer, Entity> mirrored = new HashMap<>();
    private int messagesSent;

    public IntegratedServer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    @Override
    public void m_5705_(BooleanSupplier hasTime) {
        super.m_5705_(hasTime);
        ClientLevel client = minecraft.f_91073_;
        if (client != null) mirror(client, minecraft.f_91074_);
    }

    @Override
    public void sendPairing(Entity entity) {
        if (minecraft.f_91073_ != null) mirror(minecraft.f_91073_, minecraft.f_91074_);
    }

    private void mirror(ClientLevel client, LocalPlayer local) {
        List<Entity> all = new ArrayList<>();
        for (Entity e : m_129783_().m_8583_()) all.add(e);
        Map<Integer, Entity> now = new HashMap<>();
        for (Entity s : all) {
            Entity c = mirrored.get(s.m_19879_());
            if (c == null || c.m_213877_()) {
                c = local != null && s.m_20148_().equals(local.m_20148_()) ? local : copyOf(s, client);
                if (c == null) continue;
                c.m_20084_(s.m_20148_());
                if (client.m_6815_(s.m_19879_()) != c) client.m_104627_(s.m_19879_(), c);
            }
            now.put(s.m_19879_(), c);
            sync(s, c, c == local);
        }
        for (Map.Entry<Integer, Entity> e : mirrored.entrySet())
            if (!now.containsKey(e.getKey()) && e.getValue() != local) e.getValue().m_146870_();
        mirrored.clear();
        mirrored.putAll(now);
        for (Entity s : all) {
            Entity c = now.get(s.m_19879_());
            List<Entity> riders = new ArrayList<>();
            for (Entity p : s.m_20197_()) if (now.containsKey(p.m_19879_())) riders.add(now.get(p.m_19879_()));
            if (c == null || c.m_20197_().equals(riders)) continue;
            c.m_20153_();
            for (Entity p : riders) p.m_7998_(c, true);
        }
        ServerPlayer player = local == null ? null : m_6846_().m_11259_(local.m_20148_());
        if (player == null) return;
        messagesSent = Math.min(messagesSent, player.messages.size());
        while (messagesSent < player.messages.size()) local.m_5661_(player.messages.get(messagesSent++), false);
    }

    @SuppressWarnings("unchecked")
    private static Entity copyOf(Entity s, ClientLevel client) {
        if (s instanceof PokemonEntity p) return new PokemonEntity(client, p.getPokemon(), (EntityType<? extends PokemonEntity>) p.m_6095_());
        if (s instanceof Player p) return new AbstractClientPlayer(client, p.m_36316_());
        return s.m_6095_().m_20615_(client);
    }

    // The client's own player keeps its own rotation (the mouse turns it; the server takes it from the client), and its
    // place while riding (the client seats its rider; the server sends a player its place only when it teleports it).
    // A vehicle the client steers keeps its own motion (the client sent it to the server), as move packets skip it;
    // a velocity marked for sending (hurtMarked) still reaches it, as the motion packet does.
    private static void sync(Entity s, Entity c, boolean own) {
        if (!c.m_6109_() && !(own && s.m_20159_())) {
            c.m_6034_(s.m_20185_(), s.m_20186_(), s.m_20189_());
            c.m_20256_(s.m_20184_());
            c.m_6853_(s.m_20096_());
        } else if (s.f_19864_) c.m_20256_(s.m_20184_());
        s.f_19864_ = false;
        c.m_20242_(s.m_20068_());
        c.m_20088_().assignValues(s.m_20088_());
        c.m_20301_(s.m_20146_());   // air supply is synced entity data, the server's to keep
        if (!own) {
            c.m_146922_(s.m_146908_());
            c.m_146926_(s.m_146909_());
            c.m_6858_(s.m_20142_());
            c.m_20260_(s.m_6144_());
        }
        if (s instanceof LivingEntity sl && c instanceof LivingEntity cl) {
            if (!own) {
                cl.f_20885_ = sl.f_20885_;
                cl.f_20883_ = sl.f_20883_;
            }
            cl.m_21153_(sl.m_21223_());
            for (InteractionHand hand : InteractionHand.values()) {
                ItemStack held = sl.m_21120_(hand), shown = cl.m_21120_(hand);
                if (held.m_41720_() != shown.m_41720_() || held.m_41613_() != shown.m_41613_())
                    cl.m_21008_(hand, held.m_41619_() ? ItemStack.f_41583_ : new ItemStack(held.m_41720_(), held.m_41613_()));
            }
        }
    }
}

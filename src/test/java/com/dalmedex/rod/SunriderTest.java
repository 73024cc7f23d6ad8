/*
 * Exercises the Sunrider rod in play: its creative-tab entry and tooltip, adding mounts to a
 * server-side roster by using the rod on them, the wheel screen that calls or removes roster
 * slots, calling a boxed mount back out, and the effects a held rod gives from the mount's type.
 * withRod puts the rod in the main hand and ticks once so the client holds it too. openWheel looks
 * straight up so the use click hits nothing, then sneaks and clicks. Network traffic is read
 * through Play.sent, and sentSince slices it from a size taken earlier, so each check sees only
 * the messages caused by the steps after that point.
 */
package com.dalmedex.rod;

import static com.dalmedex.travel.Play.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.client.SunriderClient;
import com.dalmedex.client.SunriderWheelScreen;
import com.dalmedex.flight.Rides;
import com.dalmedex.network.MessageCatchMe;
import com.dalmedex.network.MessageRosterEdit;
import com.dalmedex.network.MessageRosterSync;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.ModLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The Sunrider rod in the player's hand: the item, the roster, the wheel, calling and the type effects. */
class SunriderTest {
    private static ServerPlayer withRod(Minecraft mc) {
        ServerPlayer sp = Rides.player(mc);
        sp.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(PRItems.SUNRIDER.get()));
        // One tick brings the new main-hand item to the client before any input uses it.
        Rides.tick(mc, 1);
        return sp;
    }

    /** Sneak + right-click with the rod (looking at the sky). */
    private static void openWheel(Minecraft mc) {
        // Pitch -90 looks straight up, so the use click below targets no entity.
        mc.f_91074_.m_146926_(-90);
        Rides.key(mc, GLFW.GLFW_KEY_LEFT_SHIFT, true);
        Rides.tick(mc, 1);
        // Shift is held across a tick before the click, so the server already sees the sneak when
        // the use arrives.
        KeyMapping.m_90835_(mc.f_91066_.f_92095_.getKey());
        Rides.tick(mc, 1);
        Rides.key(mc, GLFW.GLFW_KEY_LEFT_SHIFT, false);
    }

    private static List<Object> sentSince(int from) {
        // Maps each record from index from onwards to its message and returns it as a mutable
        // list.
        return new ArrayList<>(sent().subList(from, sent().size()).stream().map(s -> s.message()).toList());
    }

    @Test
    void theItem(@TempDir Path dir) {
        Minecraft mc = Rides.boot(dir);
        ItemStack rod = new ItemStack(PRItems.SUNRIDER.get());
        // The rod's item, not the stack, must be among the creative tab's contents.
        assertTrue(ModLoader.creativeTabContents().get(CreativeModeTabs.f_256869_).contains(rod.m_41720_()));
        List<Component> tooltip = new ArrayList<>();
        rod.m_41720_().m_7373_(rod, mc.f_91073_, tooltip, TooltipFlag.f_256752_);
        // The tooltip must hold exactly these five lines in this order, each key resolved through
        // text, so the language file decides the words.
        assertEquals(List.of("item.dalmedex.sunrider.tooltip.effects", "item.dalmedex.sunrider.tooltip.register",
                "item.dalmedex.sunrider.tooltip.wheel", "item.dalmedex.sunrider.tooltip.call",
                "item.dalmedex.sunrider.tooltip.focus").stream().map(k -> text(k)).toList(),
                tooltip.stream().map(Component::getString).toList());
    }

    @Test
    void rightClickTogglesTheRoster(@TempDir Path dir) {
        Minecraft mc = Rides.boot(dir);
        ServerPlayer sp = withRod(mc);
        PokemonEntity mon = Rides.sendOut(mc, "pikachu", sp, new Vec3(2.5, 64, 0.5), false);
        UUID id = mon.getPokemon().getUuid();
        // Marks where this test's messages begin in the channel log.
        int from = sent().size();

        Rides.useOn(mc, mon);
        Rides.tick(mc, 1);   // the roster reaches the client on its next tick
        // The server roster holds the Pokémon's UUID, and the client fills slot 0 once the sync
        // has gone out and a tick has passed.
        assertTrue(RiderRoster.contains(sp, id));
        assertEquals(id, SunriderClient.inSlot(0).pokemon());
        assertTrue(sentSince(from).stream().anyMatch(m -> m instanceof MessageRosterSync));
        assertEquals(Component.m_237110_("message.dalmedex.sunrider.registered",
                mon.getPokemon().getSpecies().getTranslatedName()).getString(), last(mc));

        // Using the rod on the same Pokémon a second time removes it from both the server and the
        // client roster.
        Rides.useOn(mc, mon);
        Rides.tick(mc, 1);
        assertFalse(RiderRoster.contains(sp, id));
        assertTrue(SunriderClient.roster().isEmpty());

        var p = new com.cobblemon.mod.common.pokemon.Pokemon();
        p.setSpecies(mon.getPokemon().getSpecies());
        // A party under a random UUID owns this copy, so using the rod on it must leave the
        // player's roster empty.
        Cobblemon.INSTANCE.getStorage().getParty(UUID.randomUUID()).add(p);
        PokemonEntity other = p.sendOut(sp.m_284548_(), new Vec3(-2.5, 64, 0.5), null, x -> kotlin.Unit.INSTANCE);
        // One tick so the client has the new entity before the use targets it.
        Rides.tick(mc, 1);
        Rides.useOn(mc, other);   // someone else's
        assertTrue(RiderRoster.list(sp).isEmpty());
    }

    @Test
    void theWheel(@TempDir Path dir) {
        Minecraft mc = Rides.boot(dir);
        ServerPlayer sp = withRod(mc);
        PokemonEntity mon = Rides.sendOut(mc, "pikachu", sp, new Vec3(2.5, 64, 0.5), false);
        Rides.useOn(mc, mon);
        UUID id = mon.getPokemon().getUuid();
        int from = sent().size();

        openWheel(mc);
        assertInstanceOf(SunriderWheelScreen.class, mc.f_91080_);
        // Opening the wheel asks the server for the roster with a REQUEST that carries no UUID.
        assertTrue(sentSince(from).contains(new MessageRosterEdit(MessageRosterEdit.Action.REQUEST, null)));
        // (213, 40) is the screen point the test uses for slot 0; the hover, both clicks and the
        // later call test all use it.
        double x = 213, y = 40;   // slot 0, at the top of the wheel
        mc.f_91067_.m_91561_(0, x, y);
        // Renders one frame after the cursor move, so the last GuiGraphics has recorded the text
        // that was drawn.
        mc.f_91063_.m_109093_(1, 0, true);
        List<Object> texts = mc.f_91063_.lastGui().drawn.stream().filter(d -> d.kind().equals("text")).map(GuiGraphics.Drawn::subject).toList();
        // Empty slots are labelled with their keys, such as ⇧1 or 8, while the hovered, filled
        // slot shows its species name.
        assertTrue(texts.contains("⇧1") && texts.contains("8"), "empty slots show their keys");
        assertTrue(texts.contains(mon.getPokemon().getSpecies().getTranslatedName().getString()), "hovered slot shows its mount");

        from = sent().size();
        // Button 0 on slot 0 must send exactly one MessageCatchMe, for this UUID with true, and
        // close the screen.
        mc.f_91080_.m_6375_(x, y, 0);   // left-click: call, close
        assertNull(mc.f_91080_);
        assertEquals(List.of(new MessageCatchMe(id, true)), sentSince(from).stream().filter(m -> m instanceof MessageCatchMe).toList());

        openWheel(mc);
        from = sent().size();
        // Pressing 1 picks slot 0 and closes the screen with no tick in between; the key is
        // released afterwards so the next wheel does not find it held.
        Rides.key(mc, GLFW.GLFW_KEY_1, true);   // key 1: slot 0
        assertNull(mc.f_91080_);
        assertTrue(sentSince(from).contains(new MessageCatchMe(id, true)));
        Rides.key(mc, GLFW.GLFW_KEY_1, false);

        openWheel(mc);
        // Button 1 removes the slot but keeps the screen open; the tick lets the server change and
        // the resync reach the client.
        mc.f_91080_.m_6375_(x, y, 1);   // right-click: remove, stays open
        Rides.tick(mc, 1);
        assertNotNull(mc.f_91080_);
        assertNull(SunriderClient.inSlot(0));
        assertFalse(RiderRoster.contains(sp, id));
    }

    @Test
    void plainUseCallsTheSelectedMountFromThePc(@TempDir Path dir) {
        Minecraft mc = Rides.boot(dir);
        ServerPlayer sp = withRod(mc);
        PokemonEntity out = Rides.sendOut(mc, "charizard", sp, new Vec3(2.5, 64, 0.5), true);
        var mon = out.getPokemon();
        Rides.useOn(mc, out);
        // The entity is recalled and the Pokémon added to the player's PC before the wheel call,
        // so the call has to bring it back into the world.
        mon.recall();
        Cobblemon.INSTANCE.getStorage().getPC(sp.m_20148_()).add(mon);   // boxed
        Rides.tick(mc, 1);
        openWheel(mc);
        mc.f_91080_.m_6375_(213, 40, 0);   // selects and calls slot 0
        // Ticks up to 200 times, stopping as soon as the player is seated.
        for (int i = 0; i < 200 && sp.m_20202_() == null; i++) Rides.tick(mc, 1);
        assertNotNull(mon.getEntity());
        assertSame(mon.getEntity(), sp.m_20202_());

        sp.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);   // empty hand, sneak + right-click: off
        // The hand is empty for a tick before sneak and use, so the dismount click happens without
        // the rod.
        Rides.tick(mc, 1);
        Rides.key(mc, GLFW.GLFW_KEY_LEFT_SHIFT, true);
        KeyMapping.m_90835_(mc.f_91066_.f_92095_.getKey());
        Rides.tick(mc, 1);
        Rides.key(mc, GLFW.GLFW_KEY_LEFT_SHIFT, false);
        assertNull(sp.m_20202_());
        sp.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(PRItems.SUNRIDER.get()));
        // 240 ticks, twelve seconds, with no rider: the called mount's entity must be gone again.
        Rides.tick(mc, 240);   // left unridden: back to the PC
        assertNull(mon.getEntity());

        mc.f_91074_.m_146926_(-90);
        // Without sneak and still looking up, a use click with the rod calls the selected slot
        // once more.
        KeyMapping.m_90835_(mc.f_91066_.f_92095_.getKey());   // plain use: the selected mount again
        for (int i = 0; i < 200 && sp.m_20202_() == null; i++) Rides.tick(mc, 1);
        assertSame(mon.getEntity(), sp.m_20202_());
        assertNotNull(sp.m_20202_());
    }

    @Test
    void heldRodGivesTheMountsTypeEffects(@TempDir Path dir) throws Exception {
        Minecraft mc = Rides.boot(dir);
        SunriderEffects.reload();   // a new game directory: the table is read from it, as in a fresh game
        ServerPlayer sp = withRod(mc);
        PokemonEntity mon = Rides.sendOut(mc, "charizard", sp, new Vec3(2.5, 64, 0.5), true);
        // The hand is emptied before mounting, so twenty ticks of riding without the rod must give
        // no fire resistance.
        sp.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        Rides.tick(mc, 1);
        Rides.useOn(mc, mon);
        Rides.tick(mc, 20);
        assertNull(sp.m_21124_(MobEffects.f_19607_));   // no rod in hand: nothing

        sp.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(PRItems.SUNRIDER.get()));
        Rides.tick(mc, 20);
        assertNotNull(sp.m_21124_(MobEffects.f_19607_));   // fire: fire resistance
        assertNotNull(sp.m_21124_(MobEffects.f_19591_));   // flying: slow falling
        // The table is written to config/dalmedex_sunrider.json under the temporary directory and
        // must list dolphins_grace.
        assertTrue(Files.readString(dir.resolve("config/dalmedex_sunrider.json")).contains("\"minecraft:dolphins_grace\""));
    }
}

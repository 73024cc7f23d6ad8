package com.dalmedex.client;

import com.dalmedex.travel.Play;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics.Drawn;
import net.minecraftforge.network.simple.SimpleChannel;

/** Test helper: draws the open screen and works it as a player would (text, clicks, keys); the mod's messages sent. */
final class Gui {
    private Gui() {}

    static List<Drawn> frame(Minecraft mc) {
        mc.f_91063_.m_109093_(1.0F, System.nanoTime(), true);
        return mc.f_91063_.lastGui().drawn;
    }

    /** Where the text was drawn in a new frame, or null. */
    static int[] find(Minecraft mc, String text) {
        return frame(mc).stream().filter(d -> d.kind().equals("text") && text.equals(d.subject())).map(Drawn::coords).findFirst().orElse(null);
    }

    /** Scrolls the screen's list (wheel over x, y) until the text shows; returns where it is drawn. */
    static int[] scrollTo(Minecraft mc, String text, int x, int y) {
        for (int i = 0; i < 40; i++) {
            int[] at = find(mc, text);
            if (at != null && at[1] > 50 && at[1] < 200) return at;
            mc.f_91080_.m_6050_(x, y, -1);
        }
        throw new AssertionError("never drawn: " + text);
    }

    static void click(Minecraft mc, double x, double y) {
        mc.f_91080_.m_6375_(x, y, 0);
        if (mc.f_91080_ != null) mc.f_91080_.m_6348_(x, y, 0);
    }

    /** Clicks the drawn text (a button's label). */
    static void click(Minecraft mc, String text) {
        int[] at = find(mc, text);
        click(mc, at[0] + 2, at[1] + 2);
    }

    static void key(Minecraft mc, int key) {
        mc.f_91068_.m_90893_(0L, key, 0, 1, 0);
        mc.f_91068_.m_90893_(0L, key, 0, 0, 0);
    }

    static void type(Minecraft mc, String s) {
        s.chars().forEach(c -> mc.f_91068_.m_90889_(0L, c, 0));
    }

    /** The mod's messages of that type sent so far (each with its addressee). */
    static <T> List<T> sent(Class<T> type) {
        return Play.sent().stream().map(SimpleChannel.Sent::message).filter(type::isInstance).map(type::cast).toList();
    }
}

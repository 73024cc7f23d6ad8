// Stand-in for Minecraft: GuiGraphics, a 2D draw context that keeps what was drawn (no pixels) and its pose/scissor.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;
    private final Deque<int[]> scissor = new ArrayDeque<>();
    /** Every draw call, in order. */
    public final List<Drawn> drawn = new ArrayList<>();

    /** One draw call: kind ("fill", "gradient", "blit", "text", "tooltip"), its subject (colour-free), ints, colour. */
    public record Drawn(String kind, Object subject, int[] coords, int color) {
    }

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    private void add(String kind, Object subject, int color, int... coords) {
        drawn.add(new Drawn(kind, subject, coords, color));
    }

    public PoseStack m_280168_() {
        return pose;
    }

    public void m_280262_() {
        bufferSource.m_109911_();
    }

    /**
     * The rectangle is only stacked. Later draws are recorded unclipped, whereas Minecraft cuts
     * them to the scissor area.
     */
    public void m_280588_(int x0, int y0, int x1, int y1) {
        scissor.push(new int[] {x0, y0, x1, y1});
    }

    public void m_280618_() {
        if (scissor.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissor.pop();
    }

    public void m_280509_(int x0, int y0, int x1, int y1, int color) {
        add("fill", null, color, Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1));
    }

    public void m_280024_(int x0, int y0, int x1, int y1, int colorFrom, int colorTo) {
        add("gradient", colorTo, colorFrom, x0, y0, x1, y1);
    }

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                          int textureWidth, int textureHeight) {
        add("blit", texture(texture), -1, x, y, (int) u, (int) v, width, height, textureWidth, textureHeight);
    }

    // As the texture manager does: a texture no resource pack holds draws as the missing texture.
    private static ResourceLocation texture(ResourceLocation id) {
        boolean found = GuiGraphics.class.getResource("/assets/" + id.m_135827_() + "/" + id.m_135815_()) != null;
        return found ? id : new ResourceLocation("minecraft", "missingno");
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) return 0;
        add("text", text, color, x, y);
        return x + font.m_92895_(text) + (dropShadow ? 1 : 0);
    }

    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        m_280056_(font, text, centerX - font.m_92895_(text) / 2, y, color, true);
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        m_280137_(font, text.getString(), centerX, y, color);
    }

    public void m_280245_(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {
        // The tooltip is always placed 12 right of and 12 above the pointer. Minecraft moves a
        // tooltip that would run off the screen.
        if (!lines.isEmpty()) add("tooltip", List.copyOf(lines), -1, mouseX + 12, mouseY - 12);
    }
}

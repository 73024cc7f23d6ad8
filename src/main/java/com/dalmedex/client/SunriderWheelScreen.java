/*
 * Draws a radial summoning menu of 16 slots around the screen centre and turns clicks or number
 * keys into calls on SunriderClient. Each render pass recomputes the hovered slot and paints the
 * glows, a ray and the spinning rod. It then draws one cell for each index below
 * SunriderClient.size(), with portraits built lazily from roster entries and cached per Pokémon
 * UUID. All geometry comes from radius() through slotAngle, slotDistance and slotSize, and slotAt
 * inverts the same angle formula, so any change to the slot spacing must be made in both places.
 */
package com.dalmedex.client;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.gui.PokemonGuiUtilsKt;
import com.cobblemon.mod.common.client.render.models.blockbench.pokemon.PokemonFloatingState;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.util.math.QuaternionUtilsKt;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;
import com.dalmedex.rod.PRItems;
import com.dalmedex.rod.RiderRoster;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

/**
 * Rueda de invocacion del Sunrider. Los 16 huecos alternan 8 llamas (pares, anillo
 * exterior) y 8 huecos interiores (impares). El Sunrider Rod gira como un sol en el
 * centro y cada hueco ocupado muestra el retrato de su montura; el hueco bajo el cursor
 * se agranda.
 */
public class SunriderWheelScreen extends Screen {
    private static final int FLAMES = 8;

    /** Paleta de la rueda. */
    private static final int SUN_CORE = 0xFFE27A;
    /**
     * Colours are plain 0xRRGGBB values; color() reads only the low three bytes and takes alpha as
     * a separate float, so an alpha byte added here would have no effect.
     */
    private static final int SUN_EDGE = 0xFF9A1F;
    private static final int GAP_TINT = 0xFFC94D;

    /**
     * Keyed by the entry's Pokémon UUID. A null value is stored on purpose when a species cannot
     * be resolved or its portrait throws, and because renderable() checks containsKey, that entry
     * is not retried on later frames.
     */
    private final Map<UUID, RenderablePokemon> renderables = new HashMap<>();
    /**
     * One floating-animation state per Pokémon UUID, created on first draw and kept for the
     * screen's lifetime so the portrait animation continues across frames.
     */
    private final Map<UUID, PokemonFloatingState> states = new HashMap<>();
    private final ItemStack rodStack = new ItemStack(PRItems.SUNRIDER.get());

    /**
     * Slot under the cursor, or -1. It is recomputed at the start of each render pass, and
     * renderSlot reads it to enlarge and brighten that cell.
     */
    private int hovered = -1;
    /**
     * Counts calls to the per-tick override; render adds partialTick to it, and the first 6 ticks
     * drive the opening fade and growth.
     */
    private float openTicks;

    public SunriderWheelScreen() {
        super(Component.m_237115_("gui.dalmedex.sunrider.title"));
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * 34% of the smaller screen side, clamped to 70..150. For example, a 480-pixel-tall window
     * gives 163.2, which is clamped to 150, and a 300-pixel side gives 102.
     */
    private float radius() {
        return Mth.m_14036_(Math.min(f_96543_, f_96544_) * 0.34f, 70f, 150f);
    }

    private static double slotAngle(int slot) {
        // 360/16 = 22.5 degrees per slot. Because GUI y grows downward, rising angles run
        // clockwise: slot 0 sits at -90 (top) and slot 4 at 0 (right).
        return Math.toRadians(slot * 22.5 - 90); // slot 0 arriba, sentido horario
    }

    private float slotDistance(int slot) {
        // Even slots form the outer ring at full radius and odd slots the inner ring at 74%.
        return slot % 2 == 0 ? radius() : radius() * 0.74f;
    }

    private float slotSize(int slot) {
        // With radius 150, outer cells are 57 px and inner cells 45.6 px before the hover
        // enlargement.
        float base = radius() * 0.38f;
        return slot % 2 == 0 ? base : base * 0.80f;
    }

    private int slotX(int slot) {
        // Uses the unanimated radius(), so cells keep their final positions during the opening
        // animation while the glow, ray and sun scale with r.
        return (int) (f_96543_ / 2f + Math.cos(slotAngle(slot)) * slotDistance(slot));
    }

    private int slotY(int slot) {
        return (int) (f_96544_ / 2f + Math.sin(slotAngle(slot)) * slotDistance(slot));
    }

    private int slotAt(double mouseX, double mouseY) {
        // Inverse of slotAngle: the polar angle is shifted by +90 so the top reads 0, folded into
        // [0,360), and rounded to the nearest 22.5-degree step. Distance only sets a dead zone
        // below 32% and beyond 145% of the radius; it does not pick between rings. For example, a
        // cursor straight right gives 90/22.5 = slot 4, and 355 degrees rounds to 16, which the
        // %16 wraps to slot 0.
        double dx = mouseX - f_96543_ / 2.0;
        double dy = mouseY - f_96544_ / 2.0;
        double dist = Math.sqrt(dx * dx + dy * dy);
        if (dist < radius() * 0.32 || dist > radius() * 1.45) return -1;
        double deg = Math.toDegrees(Math.atan2(dy, dx)) + 90;
        deg = ((deg % 360) + 360) % 360;
        int slot = (int) Math.round(deg / 22.5) % 16;
        // Indices at or beyond the client's slot count are reported as no slot, so they cannot be
        // hovered or clicked.
        return slot < SunriderClient.size() ? slot : -1;
    }

    @Override
    public void m_86600_() {
        openTicks++;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Full-screen translucent dark gradient behind the wheel.
        graphics.m_280024_(0, 0, f_96543_, f_96544_, 0x66000000, 0x88000000);
        // Recomputed first because the ray, the cell sizes and the name text below all read it in
        // this pass.
        hovered = slotAt(mouseX, mouseY);

        float t = openTicks + partialTick;
        float appear = Mth.m_14036_(t / 6f, 0f, 1f);
        float cx = f_96543_ / 2f;
        float cy = f_96544_ / 2f;
        // The wheel grows from 85% to 100% of its size as appear goes from 0 to 1. For example, at
        // t = 3, appear is 0.5 and r is 0.925 × radius().
        float r = radius() * (0.85f + 0.15f * appear);

        // Resplandor central de la rueda.
        radial(graphics, cx, cy, r * 0.62f, SUN_CORE, 0.55f * appear, SUN_EDGE, 0f, 48);

        // Rayo hacia el hueco bajo el cursor.
        if (hovered >= 0) {
            // The length is scaled by r/radius() so the ray matches the animated wheel. Outer
            // slots get the edge colour and inner slots the gap tint.
            ray(graphics, cx, cy, slotAngle(hovered), slotDistance(hovered) * (r / radius()),
                    hovered % 2 == 0 ? SUN_EDGE : GAP_TINT, 0.45f * appear);
        }

        // Drawn after the central glow and ray so it covers them; the cells that follow are drawn
        // at greater depth.
        renderSun(graphics, cx, cy, r, t);

        int size = SunriderClient.size();
        for (int slot = 0; slot < size; slot++) {
            renderSlot(graphics, slot, partialTick, appear, t);
        }

        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 10, 0xFFFFC44D);
        graphics.m_280653_(f_96547_, Component.m_237115_("gui.dalmedex.sunrider.hint"),
                f_96543_ / 2, f_96544_ - 16, 0xFFBBBBBB);

        // The name is the nickname when it is present and not blank, otherwise the translated
        // species name. The text is placed at 40% of r below the centre.
        RiderRoster.Entry h = hovered >= 0 ? SunriderClient.inSlot(hovered) : null;
        if (h != null) {
            String name = h.nickname() != null && !h.nickname().isBlank()
                    ? h.nickname() : speciesName(h.species());
            graphics.m_280653_(f_96547_, Component.m_237113_(name), f_96543_ / 2,
                    (int) (cy + r * 0.40f), 0xFFFFFFFF);
            graphics.m_280653_(f_96547_, Component.m_237115_("gui.dalmedex.sunrider.call_hint"),
                    f_96543_ / 2, (int) (cy + r * 0.40f) + 11, 0xFFFFD27A);
        } else if (hovered >= 0) {
            graphics.m_280653_(f_96547_, Component.m_237115_("gui.dalmedex.sunrider.empty_hint"),
                    f_96543_ / 2, (int) (cy + r * 0.40f), 0xFFAAAAAA);
        } else if (SunriderClient.roster().isEmpty()) {
            graphics.m_280653_(f_96547_, Component.m_237115_("gui.dalmedex.sunrider.no_entries"),
                    f_96543_ / 2, (int) (cy + r * 0.40f), 0xFFAAAAAA);
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /** El Sunrider Rod como sol girando en el centro de la rueda. */
    private void renderSun(GuiGraphics graphics, float cx, float cy, float r, float t) {
        // Renders the item in a pushed pose so that the translation, the flipped scale and the
        // rotations do not leak into later GUI drawing.
        Minecraft mc = Minecraft.m_91087_();
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        // Por delante del resplandor de la rueda.
        pose.m_252880_(cx, cy, 120f);
        float s = r * 0.78f;
        // The negative Y scale turns the item upright on a GUI axis that grows downward.
        pose.m_85841_(s, -s, s);
        // Balanceo suave sobre los ejes vertical y horizontal.
        pose.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14031_(t * 0.05f) * 18f));
        // The two sway frequencies differ (0.05 and 0.037 per tick), so the combined wobble does
        // not repeat quickly.
        pose.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14031_(t * 0.037f) * 8f));
        pose.m_252880_(0, -0.3125f, 0); // centrar el item en el eje del giro

        Lighting.m_84931_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        mc.m_91291_().m_269128_(rodStack, ItemDisplayContext.FIXED,
                0xF000F0, OverlayTexture.f_118083_, pose, buffers,
                mc.f_91073_, 0);
        buffers.m_109911_();
        Lighting.m_84930_();
        // Pops the single push made at the top of this method.
        pose.m_85849_();
    }

    private void renderSlot(GuiGraphics graphics, int slot, float partialTick, float appear, float t) {
        int x = slotX(slot);
        int y = slotY(slot);
        // A hovered cell is drawn 18% larger; the glow, ring and label all scale with it.
        float size = slotSize(slot) * (slot == hovered ? 1.18f : 1f);
        boolean flame = slot % 2 == 0;
        RiderRoster.Entry entry = SunriderClient.inSlot(slot);

        // Resplandor del hueco, mas intenso bajo el cursor o si es el seleccionado.
        float glow = slot == hovered ? 0.85f : slot == SunriderClient.selectedSlot() ? 0.65f : 0.40f;
        radial(graphics, x, y, size * 0.75f, flame ? SUN_CORE : GAP_TINT, glow * appear,
                flame ? SUN_EDGE : GAP_TINT, 0f, 32);

        // An empty slot shows only its key label, brighter when hovered, and skips the portrait
        // and ring.
        if (entry == null) {
            graphics.m_280653_(f_96547_, Component.m_237113_(slotLabel(slot)), x, y - 4,
                    slot == hovered ? 0xFFFFFFFF : 0x99FFFFFF);
            return;
        }

        boolean drawn = drawPortrait(graphics, entry, x, y, size, partialTick, t);
        // When no portrait could be drawn, the species name or raw id is shown instead.
        if (!drawn) {
            graphics.m_280653_(f_96547_, Component.m_237113_(speciesName(entry.species())), x, y - 4, 0xFFFFFFFF);
        }

        // Aro alrededor del retrato.
        ring(graphics, x, y, size * 0.38f, size * 0.62f, flame ? SUN_EDGE : GAP_TINT, 0f, 0.75f * appear, 32);

        graphics.m_280056_(f_96547_, slotLabel(slot),
                (int) (x - size * 0.45f), (int) (y - size * 0.50f), 0xCCFFFFFF, true);
    }

    private static String slotLabel(int slot) {
        // Matches the key bindings: key n maps to slot 2(n-1), and Shift plus key n maps to the
        // next odd slot. For example, slot 5 gives n = 3 with the odd-slot prefix, which Shift+3
        // calls.
        int n = slot / 2 + 1;
        return slot % 2 == 0 ? String.valueOf(n) : "\u21E7" + n;
    }

    /** Retrato renderizado de la montura dentro del hueco. */
    private boolean drawPortrait(GuiGraphics graphics, RiderRoster.Entry entry, int x, int y,
                                 float size, float partialTick, float t) {
        // Returns false without touching the pose when the entry has no renderable.
        RenderablePokemon rp = renderable(entry);
        if (rp == null) return false;
        PoseStack pose = graphics.m_280168_();
        int half = (int) (size / 2f);
        pose.m_85836_();
        // Clips the model to the cell square; the finally block removes this clip on both the
        // success and the failure path.
        graphics.m_280588_(x - half, y - half, x + half, y + half);
        try {
            // The model scale grows linearly with the cell; a 66 px cell gives 2.7, and a 57 px
            // cell about 2.33.
            float scale = 2.7f * size / 66f;
            // Anchors at the top of the cell at depth 200, between the sun at 120 and the rings at
            // 250.
            pose.m_252880_(x, y - half, 200f);
            pose.m_85841_(scale, scale, scale);
            pose.m_85836_();
            // Fixed 13-degree tilt and a yaw that sways ±10 degrees around 35.
            Quaternionf rotation = QuaternionUtilsKt.fromEulerXYZDegrees(new Quaternionf(), new Vector3f(13f, 35f + Mth.m_14031_(t * 0.03f) * 10f, 0f));
            PokemonGuiUtilsKt.drawProfilePokemon(rp, pose, rotation,
                    states.computeIfAbsent(entry.pokemon(), k -> new PokemonFloatingState()),
                    partialTick, 20f);
            pose.m_85849_();
            return true;
        } catch (Throwable e) {
            // Caches null so that later frames fall back to the species name instead of rethrowing
            // every frame.
            renderables.put(entry.pokemon(), null);
            // Push and pop balance: the catch pops the inner push, and finally pops the outer one
            // from the top of the method.
            pose.m_85849_(); // the inner push; finally pops the outer one
            return false;
        } finally {
            graphics.m_280618_();
            pose.m_85849_();
        }
    }

    private RenderablePokemon renderable(RiderRoster.Entry entry) {
        // containsKey rather than a null check, so a cached failure returns null immediately.
        if (renderables.containsKey(entry.pokemon())) return renderables.get(entry.pokemon());
        RenderablePokemon rp = null;
        try {
            // Looks the species up in the "cobblemon" namespace. An id that ResourceLocation
            // rejects throws and lands in the catch, which gives the same null as an unknown
            // species.
            Species species = PokemonSpecies.INSTANCE.getByIdentifier(new ResourceLocation("cobblemon", entry.species()));
            if (species != null) {
                rp = new RenderablePokemon(species, new HashSet<>(entry.aspects()));
            }
        } catch (Throwable ignored) {
            rp = null;
        }
        // Both successes and failures are stored, so each Pokémon is resolved at most once per
        // screen.
        renderables.put(entry.pokemon(), rp);
        return rp;
    }

    private static String speciesName(String id) {
        try {
            // Not cached; it resolves again on each call and falls back to the raw id when the
            // species is missing or the lookup throws.
            Species species = PokemonSpecies.INSTANCE.getByIdentifier(new ResourceLocation("cobblemon", id));
            return species == null ? id : species.getTranslatedName().getString();
        } catch (Throwable e) {
            return id;
        }
    }

    // ===== Primitivas de triangulos =====

    private static void radial(GuiGraphics graphics, float cx, float cy, float rad, int inner, float innerA,
                               int outer, float outerA, int segments) {
        // Vertices go through the current pose matrix, so any active pose translation or scale
        // applies to these shapes too.
        Matrix4f m = graphics.m_280168_().m_85850_().m_252922_();
        begin();
        BufferBuilder bb = Tesselator.m_85913_().m_85915_();
        bb.m_166779_(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.f_85815_);
        // Fan hub in the inner colour. The loop then emits segments + 1 rim points, and the last
        // repeats the first angle to close the disc.
        color(bb.m_252986_(m, cx, cy, 0), inner, innerA);
        for (int i = 0; i <= segments; i++) {
            double a = Math.PI * 2 * i / segments;
            // Rim alpha is outerA; callers pass 0, so each glow fades out toward its edge.
            color(bb.m_252986_(m, cx + (float) Math.cos(a) * rad, cy + (float) Math.sin(a) * rad, 0), outer, outerA);
        }
        BufferUploader.m_231202_(bb.m_231175_());
        end();
    }

    private static void ring(GuiGraphics graphics, float cx, float cy, float r0, float r1, int color,
                             float a0, float a1, int segments) {
        Matrix4f m = graphics.m_280168_().m_85850_().m_252922_();
        begin();
        BufferBuilder bb = Tesselator.m_85913_().m_85915_();
        bb.m_166779_(VertexFormat.Mode.TRIANGLE_STRIP, DefaultVertexFormat.f_85815_);
        // A strip that alternates inner and outer radius points: segments + 1 pairs, with the last
        // pair closing the loop.
        for (int i = 0; i <= segments; i++) {
            double a = Math.PI * 2 * i / segments;
            float c = (float) Math.cos(a);
            float s = (float) Math.sin(a);
            color(bb.m_252986_(m, cx + c * r0, cy + s * r0, 250), color, a0);
            color(bb.m_252986_(m, cx + c * r1, cy + s * r1, 250), color, a1);
        }
        BufferUploader.m_231202_(bb.m_231175_());
        end();
    }

    private static void ray(GuiGraphics graphics, float cx, float cy, double angle, float length, int color, float alpha) {
        Matrix4f m = graphics.m_280168_().m_85850_().m_252922_();
        // The base half-width is 16% of the length, laid along the perpendicular (-sin, cos) of
        // the ray angle.
        float w = length * 0.16f;
        float tx = cx + (float) Math.cos(angle) * length;
        float ty = cy + (float) Math.sin(angle) * length;
        float px = (float) -Math.sin(angle) * w;
        float py = (float) Math.cos(angle) * w;
        begin();
        BufferBuilder bb = Tesselator.m_85913_().m_85915_();
        bb.m_166779_(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
        color(bb.m_252986_(m, cx + px, cy + py, 0), color, alpha);
        // The tip has zero alpha, so the single triangle fades from the centre toward the hovered
        // slot.
        color(bb.m_252986_(m, tx, ty, 0), color, 0f);
        color(bb.m_252986_(m, cx - px, cy - py, 0), color, alpha);
        BufferUploader.m_231202_(bb.m_231175_());
        end();
    }

    private static void color(VertexConsumer v, int rgb, float alpha) {
        // Alpha is clamped to [0,1] before scaling to 0..255, so out-of-range fades such as glow ×
        // appear cannot overflow.
        v.m_6122_((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF, (int) (255 * Mth.m_14036_(alpha, 0f, 1f))).m_5752_();
    }

    private static void begin() {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // With culling off, the fans, strips and triangles draw whatever their winding under the
        // current matrix. end() restores culling and must follow every begin().
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172811_);
    }

    private static void end() {
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    // ===== Input =====

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int slot = slotAt(mouseX, mouseY);
        // Clicks inside the dead zone or outside the wheel go to the base class.
        if (slot < 0) return super.m_6375_(mouseX, mouseY, button);
        RiderRoster.Entry entry = SunriderClient.inSlot(slot);
        // Clicks on an empty slot are consumed without any action.
        if (entry == null) return true; // hueco vacio: no cerrar
        if (button == 0) {
            SunriderClient.call(entry);
            m_7379_();
        } else if (button == 1) {
            // Right click removes the entry and leaves the menu open; buttons other than 0 and 1
            // are consumed with no action.
            SunriderClient.remove(entry);
        }
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // 1-8 invocan la montura del slot correspondiente (shift = slot impar)
        if (keyCode >= GLFW.GLFW_KEY_1 && keyCode <= GLFW.GLFW_KEY_8) {
            // GLFW digit key codes are consecutive, so n runs from 0 to 7. For example, Shift+3
            // gives n = 2 and slot 5.
            int n = keyCode - GLFW.GLFW_KEY_1;
            int slot = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0 ? n * 2 + 1 : n * 2; // shift -> hueco interior
            RiderRoster.Entry entry = SunriderClient.inSlot(slot);
            if (entry != null) {
                SunriderClient.call(entry);
                m_7379_();
            }
            // Digit keys 1 to 8 are always consumed, even when their slot is empty.
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}

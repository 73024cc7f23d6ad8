/*
 * Builds a two-column toggle screen for one species config, with one button per MountEnvironment
 * on the left, one per MountAbility on the right, and a traits text box and Done button below
 * whichever column is longer. Each button press or text edit writes straight into the shared cfg
 * and then runs onChange, so there is no separate save or cancel step. Closing by either route
 * returns to the parent screen.
 */
package com.dalmedex.client;

import com.dalmedex.config.MountAbility;
import com.dalmedex.config.MountEnvironment;
import com.dalmedex.config.SpeciesFlightConfig;
import com.dalmedex.profile.AbilityToggles;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Per-species ability and environment toggle screen. Changes are written to the
 * given {@link SpeciesFlightConfig} through {@link AbilityToggles}; the caller's
 * onChange callback is run after every change.
 */
public final class AbilityEditorScreen extends Screen {

    /**
     * The screen that closeToParent reopens; both the Done button and the m_7379_ override lead
     * there.
     */
    private final Screen parent;
    private final SpeciesFlightConfig cfg;
    private final Runnable onChange;

    /**
     * Caching values() avoids building a new array each time the layout is rebuilt, and enum
     * declaration order fixes the row order.
     */
    private static final MountEnvironment[] ENVIRONMENTS = MountEnvironment.values();
    private static final MountAbility[] ABILITIES = MountAbility.values();
    /**
     * Width of each column and of every toggle button. The columns sit 10 px either side of the
     * centre, so the traits box below spans both columns plus the gap (96*2+20).
     */
    private static final int COL_W = 96;
    private static final int ROW_H = 20;

    private EditBox traitsBox;

    public AbilityEditorScreen(Screen parent, SpeciesFlightConfig cfg, Runnable onChange) {
        super(Component.m_237115_("gui.dalmedex.abilities.title"));
        this.parent = parent;
        this.cfg = cfg;
        this.onChange = onChange;
    }

    @Override
    protected void m_7856_() {
        // On a 320-wide screen the left column starts at 160-96-10=54 and the right column starts
        // at 170.
        int leftX = f_96543_ / 2 - COL_W - 10;
        int rightX = f_96543_ / 2 + 10;
        int y = 36;

        // Column headers (non-interactive).
        Button envHeader = Button.m_253074_(Component.m_237115_("gui.dalmedex.abilities.environments"), b -> {})
                .m_252987_(leftX, y, COL_W, 14).m_253136_();
        envHeader.f_93623_ = false;
        m_142416_(envHeader);

        // Rows begin 16 px below the 14-px header. Each toggle is 18 px tall inside a 20-px ROW_H,
        // which leaves a 2-px gap between rows.
        int envY = y + 16;
        for (MountEnvironment e : ENVIRONMENTS) {
            // The raw enum constant name is the key AbilityToggles uses, and toggleLabel
            // prettifies the same string for display.
            addToggle(leftX, envY, e.name());
            envY += ROW_H;
        }

        Button abHeader = Button.m_253074_(Component.m_237115_("gui.dalmedex.abilities.abilities"), b -> {})
                .m_252987_(rightX, y, COL_W, 14).m_253136_();
        abHeader.f_93623_ = false;
        m_142416_(abHeader);

        int abY = y + 16;
        for (MountAbility a : ABILITIES) {
            addToggle(rightX, abY, a.name());
            abY += ROW_H;
        }

        // Starts below whichever column is longer. Starting at 52, 4 environments end at 132 and 10
        // abilities end at 252, which gives 258.
        int bottomY = Math.max(envY, abY) + 6;

        // Free-typed traits, comma-separated; applied as the user types.
        traitsBox = new EditBox(this.f_96547_, f_96543_ / 2 - COL_W, bottomY, COL_W * 2 + 20, 18,
                Component.m_237115_("gui.dalmedex.abilities.traits"));
        traitsBox.m_94199_(128);
        traitsBox.m_94144_(String.join(", ", cfg.traits));
        // The responder is installed after the initial text is set, so filling the box does not
        // count as an edit. On each change a fresh list replaces cfg.traits, for example "fast,
        // ,Water" becomes [FAST, WATER] with blank parts dropped.
        traitsBox.m_94151_(text -> {
            List<String> traits = new ArrayList<>();
            for (String part : text.split(",")) {
                // Locale.ROOT keeps upper-casing independent of the player's language settings.
                String t = part.trim().toUpperCase(Locale.ROOT);
                if (!t.isEmpty()) traits.add(t);
            }
            cfg.traits = traits;
            cfg.profileCache = null; // invalidate the cached profile
            onChange.run();
        });
        m_142416_(traitsBox);

        // The Done button sits 28 px below the top of the 18-px traits box, leaving a 10-px gap.
        m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), b -> closeToParent())
                .m_252987_(f_96543_ / 2 - 60, bottomY + 28, 120, 20).m_253136_());
    }

    private void closeToParent() {
        Minecraft.m_91087_().m_91152_(parent);
    }

    /**
     * The handler reads the current state from cfg instead of caching it, then flips it. It
     * relabels this same button so the tick or cross matches the new state, and only then notifies
     * onChange.
     */
    private void addToggle(int x, int y, String token) {
        m_142416_(Button.m_253074_(toggleLabel(token), b -> {
            AbilityToggles.toggle(cfg, token, !AbilityToggles.isOn(cfg, token));
            b.m_93666_(toggleLabel(token));
            onChange.run();
        }).m_252987_(x, y, COL_W, 18).m_253136_());
    }

    private Component toggleLabel(String token) {
        boolean on = AbilityToggles.isOn(cfg, token);
        // Keeps the first character and lower-cases the rest with underscores turned into spaces,
        // so "ABC_DEF" becomes "Abc def".
        String pretty = token.charAt(0) + token.substring(1).toLowerCase(Locale.ROOT)
                .replace('_', ' ');
        return Component.m_237113_((on ? "✔ " : "✗ ") + pretty);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The background is drawn first and the title is centred at y=12 in opaque white. The
        // super call comes last so the widgets paint over both.
        this.m_280273_(g);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 12, 0xFFFFFFFF);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        closeToParent();
    }
}

/*
 * Runs an in-game editor for one mount's flight and seat profile. The left panel picks the scope,
 * the target and the target's anchor bone chain from a live bone catalog, the right panel lists
 * the profile fields, and mouse drags over open space orbit the camera. Every edit changes the cfg
 * object bound by retarget, and save then records the key, marks the screen dirty and pushes a
 * live preview or species bump. commitScope flushes the edits, either by saving the local config
 * or by submitting JSON through the TunerSession once it is ready and may edit. Each tick reseeds
 * cfg when server data first arrives, retries the catalog request, runs the debounced autosave and
 * spawns the marker. Render passes rebuild the hit lists that the mouse handlers read, and static
 * fields keep the mode, target, collapsed sections and tuned entity id from one screen instance to
 * the next.
 */
package com.dalmedex.client;

import com.cobblemon.mod.common.client.entity.PokemonClientDelegate;
import com.cobblemon.mod.common.client.render.MatrixWrapper;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.kopperlib.boneanchor.BoneCatalog;
import com.dalmedex.config.DalmeDexConfig;
import com.dalmedex.config.SpeciesFlightConfig;
import com.dalmedex.event.FlightLifecycle;
import com.dalmedex.flight.RiderInputFreeze;
import com.dalmedex.profile.ProfileResolver;
import com.dalmedex.tuner.BoneGroups;
import com.dalmedex.tuner.TunerFields;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * In-game tuning workbench:
 * <ul>
 *   <li>INDIVIDUAL — edits are submitted through the {@link TunerSession} as a patch for this mount
 *       (owner-tier keys; OP-tier keys for operators).</li>
 *   <li>LOCAL — plain {@link DalmeDexConfig} values, saved directly.</li>
 *   <li>GLOBAL (OP-only) — the species' global profile, submitted through the session.</li>
 * </ul>
 */
public class SeatTunerScreen extends Screen {

    // ===== scope / target =====

    public enum Scope { INDIVIDUAL, SPECIES_LOCAL, GLOBAL }

    /**
     * Each target role ties together a label key for the target button, the locator name used by
     * the marker and the diagnostics, and the field section that rebuildRows puts first in the
     * value list.
     */
    public enum Target {
        SEAT("gui.dalmedex.tuner.target_seat", "cf_seat", TunerFields.Section.SEAT),
        PASSENGER("gui.dalmedex.tuner.target_passenger", "cf_seat2", TunerFields.Section.PASSENGER),
        GRAB("gui.dalmedex.tuner.target_grab", "cf_carry", TunerFields.Section.GRAB);

        /**
         * Translated for the target button label in init; the target is cycled by ordinal, so the
         * declaration order SEAT, PASSENGER, GRAB is also the click order.
         */
        final String langKey;
        /** Native locator of this role — checked before the chain for the marker, and used for diagnostics. */
        final String locator;
        /**
         * The section listed first by rebuildRows, ahead of the fixed POSTURE, FLIGHT, GROUND and
         * WATER sections.
         */
        final TunerFields.Section section;
        Target(String langKey, String locator, TunerFields.Section section) {
            this.langKey = langKey;
            this.locator = locator;
            this.section = section;
        }
    }

    // UI-only selections persist across opens; scope always starts INDIVIDUAL.
    private static boolean advanced;
    /**
     * Static, so the chosen target survives closing and reopening; the target button advances it
     * with (ordinal + 1) % 3, so GRAB wraps back to SEAT.
     */
    private static Target target = Target.SEAT;
    /**
     * Shared by all instances: a header click toggles its section in this set, and rebuildRows
     * then emits the header alone, without its field rows.
     */
    private static final EnumSet<TunerFields.Section> COLLAPSED = EnumSet.noneOf(TunerFields.Section.class);

    // ===== open tuner tracking =====
    // The entity the open tuner targets, so other systems can recognise it. Cleared on close.
    private static int tuningEntityId = -1;

    /** True while a tuner screen for this entity is open. */
    public static boolean isTuning(Entity entity) {
        // The id recorded by the most recent constructor is compared; the close handler resets it
        // to -1, so a closed tuner or a null entity gives false.
        return entity != null && entity.m_19879_() == tuningEntityId;
    }

    // ===== palette =====
    private static final int PANEL_BG = 0xB0141B26;
    private static final int PANEL_EDGE = 0xFF2C3A4F;
    private static final int HEADER_BG = 0xD0202C3D;
    private static final int ACCENT = 0xFF5FD0FF;
    private static final int GOLD = 0xFFFFC44D;
    private static final int TEXT = 0xFFE8EEF5;
    private static final int MUTED = 0xFF8C9BB0;
    private static final int DISABLED = 0xFF5A6575;
    private static final int OK_GREEN = 0xFF6EE07A;
    private static final int BAD_RED = 0xFFFF6B6B;
    private static final int LOCATOR_BLUE = 0xFF7FB2FF;

    // ===== layout =====
    private static final int MARGIN = 6;
    /**
     * Panels are drawn from TOP - 4, and overLeft/overRight test from the same y, so clicks match
     * what is visible.
     */
    private static final int TOP = 32;
    /**
     * Height of the bottom strip kept for footer buttons and status text; panels, lists and orbit
     * dragging all stop at its top edge.
     */
    private static final int FOOTER_H = 24;
    /**
     * Used both for drawing rows and for the RowHit heights, so the hit-testing geometry matches
     * the drawn geometry exactly.
     */
    private static final int HEADER_ROW = 14;
    private static final int FIELD_ROW = 15;
    /**
     * Height of a chain row and of a bone chip; the chain editor's row budget in init is also
     * counted in these units.
     */
    private static final int CHIP_H = 12;
    /** Mouse pixels of horizontal drag per value step. */
    private static final double PIXELS_PER_STEP = 4.0;

    // ===== identity / session / state =====
    private final PokemonEntity pokemon;
    /**
     * Fixed at construction and used as the key for the local config and in the global
     * confirmation message.
     */
    private final String speciesId;
    private final TunerSession session;
    /**
     * Instances always start in INDIVIDUAL; only cycleScope (and its confirmation callback)
     * changes this through retarget.
     */
    private Scope scope = Scope.INDIVIDUAL;
    /** Personal editing target: the local config (LOCAL), the session copy (GLOBAL), or a copy of
     * the effective profile (INDIVIDUAL). */
    private SpeciesFlightConfig cfg;
    /**
     * INDIVIDUAL scope only: the session's base profile, used for override markers and per-field
     * reset. Null in the other scopes.
     */
    private SpeciesFlightConfig baseCfg;
    /** GLOBAL scope: whether the submitted global profile is enabled for everyone. */
    private boolean enableForEveryone = true;
    /** Fields edited this session — re-applied onto fresh server data when it arrives. */
    private final Set<String> touched = new HashSet<>();
    /**
     * Latches the first tick on which the session reports ready, so reseedFromServer runs once per
     * screen instance rather than on every ready tick.
     */
    private boolean wasReady;

    // ===== autosave =====
    private boolean dirty;
    /**
     * Time of the latest save; the tick submits only after TunerSession.DEBOUNCE_MS has passed
     * since it, so each new edit pushes the submit back.
     */
    private long dirtyAtMs;

    /** Guards the end-of-session cleanup against an open child screen (abilities / confirm dialog). */
    private boolean childScreenOpen;

    // ===== layout state computed in init() =====
    private int panelW, leftX, rightX, innerW;
    /**
     * Y boundaries of the left-panel regions and of the right-panel list viewport, computed in
     * init and read by the render and input code.
     */
    private int anchorInfoY, chainTop, chainRows, bonesTop, bonesBottom, listTop, listBottom;
    private EditBox filterBox, newBoneBox, valueEditor;
    /**
     * The field the shared inline editor is bound to; non-null means the editor is open and claims
     * keyboard input.
     */
    private TunerFields.Def editingDef;

    /**
     * Kept outside the text box because init recreates filterBox and restores its text from here.
     */
    private String filterText = "";

    // ===== bones =====
    private BoneCatalog.Snapshot snapshotSeen;
    private List<BoneGroups.Entry> entries = List.of();
    /**
     * Pixel offset of the bone list, clamped by the scroll handler against boneContentH from the
     * last render.
     */
    private double boneScroll;
    /**
     * Total height of the bone content measured in the last renderBones pass, used for scroll
     * clamping and the scrollbar.
     */
    private int boneContentH;

    /** Filtered bone tiles, for hit-testing, rebuilt every frame. */
    private final List<ChipHit> chipHits = new ArrayList<>();
    /** Live chain rows with their action icons, rebuilt every frame. */
    private final List<ChainHit> chainHits = new ArrayList<>();

    /** Ticks until the bone catalog is requested again while none has arrived. */
    private int catalogRetryTicks;

    // ===== right panel =====
    private final List<Row> rows = new ArrayList<>();
    /**
     * Pixel offset of the value list; clamped in the scroll handler using fieldContentH from the
     * previous frame.
     */
    private double fieldScroll;
    private int fieldContentH;
    /** Rebuilt every frame by the field renderer for hit-testing and tooltips. */
    private final List<RowHit> rowHits = new ArrayList<>();
    /** Double field currently mid-drag (precision scrubbing), or null. */
    private TunerFields.Def dragDef;
    /**
     * Horizontal drag pixels not yet turned into steps; the remainder carries over between drag
     * events so slow drags still step.
     */
    private double dragAccumulated;
    /** Whether the current drag stepped the value; if not, the release opens the inline editor. */
    private boolean dragMoved;

    // ===== hover tooltips =====
    private String hoverKey;
    /**
     * When the hovered tooltip target last changed; tooltips appear only after a delay measured
     * from here.
     */
    private long hoverSince;

    // ===== model viewer interaction =====
    private boolean orbitDragging;
    // Pose preview: button + its dropdown list.
    private boolean poseMenuOpen;
    /**
     * Height of one pose menu entry; the entry buttons are one pixel shorter, leaving a gap
     * between them.
     */
    private static final int POSE_ROW = 14;
    private static final int POSE_MENU_W = 78;

    /**
     * Counts ticks so the marker particle spawns on every second tick.
     */
    private int markerTicks;

    /**
     * The session must exist before retarget runs, since retarget reads session.baseCopy for the
     * INDIVIDUAL base.
     */
    public SeatTunerScreen(PokemonEntity pokemon) {
        super(Component.m_237110_("gui.dalmedex.tuner.title", FlightLifecycle.speciesId(pokemon)));
        this.pokemon = pokemon;
        this.speciesId = FlightLifecycle.speciesId(pokemon);
        // The session is opened once per screen instance and is closed only by the close handler
        // when no child screen has replaced this one.
        this.session = TunerSession.open(pokemon);
        // With scope already INDIVIDUAL and dirty false, commitScope inside retarget returns at
        // once, so this only binds cfg and baseCfg.
        retarget(Scope.INDIVIDUAL);
        // A later tuner overwrites this id; the close handler clears it only if it still matches
        // this mount.
        tuningEntityId = pokemon.m_19879_();
        com.kopperlib.boneanchor.BoneAnchorDiagnostics.watch(pokemon);
        // The first catalog request; the tick repeats it every 10 ticks until a snapshot arrives.
        BoneCatalog.request(pokemon);
    }

    // ===== scope targeting =====

    /** Bind the editing target for a scope, flushing any pending edit on the PREVIOUS scope first. */
    private void retarget(Scope next) {
        // Must run before this.scope changes: commitScope reads the current scope, so flushing
        // afterwards would send the old edits to the new target.
        commitScope();
        this.scope = next;
        // Touched keys belong to the previous target; keeping them would make reseedFromServer
        // copy them onto an unrelated profile.
        touched.clear();
        switch (next) {
            // Edits go straight to the object returned for the species; DalmeDexConfig.saveNow
            // persists them on flush.
            case SPECIES_LOCAL -> cfg = DalmeDexConfig.forSpeciesOrCreate(speciesId);
            // A copy of the session base, so GLOBAL edits never change the base object held by the
            // session.
            case GLOBAL -> cfg = session.baseCopy();
            // A serialised copy of the resolved profile, so edits here leave the resolver's own
            // object untouched until they are submitted.
            default -> cfg = copyOf(ProfileResolver.effective(pokemon));
        }
        // Only INDIVIDUAL has a base to compare against; isOverridden, resetField and the base
        // tooltip line all check for null.
        baseCfg = (next == Scope.INDIVIDUAL) ? session.baseCopy() : null;
    }

    /**
     * Session data arrived: reseed the editing target from it, re-apply this session's edits on
     * top and mark them for saving again.
     */
    private void reseedFromServer() {
        // The local config has no server data to reseed from.
        if (scope == Scope.SPECIES_LOCAL) return;
        // The pre-reply target is kept so the keys edited while waiting can be copied onto the
        // fresh profile.
        SpeciesFlightConfig old = cfg;
        if (scope == Scope.GLOBAL) {
            cfg = session.baseCopy();
        } else { // INDIVIDUAL
            // The preview is cleared before the effective profile is read; when touched edits
            // exist, save below sets it again from the reseeded cfg.
            ProfileResolver.setPreview(pokemon.m_19879_(), null);
            cfg = copyOf(ProfileResolver.effective(pokemon));
            baseCfg = session.baseCopy();
        }
        // For example, if a field was nudged before the server answered, its key is in touched and
        // its edited value replaces the server value on the new cfg.
        for (String key : touched) copyField(old, cfg, key);
        // A null key marks the reseeded cfg dirty and restarts the debounce without adding a key,
        // so the re-applied edits get submitted.
        if (!touched.isEmpty()) save(null);
        // Rows hold Defs rather than values, but are rebuilt so the list reflects the new cfg.
        rebuildRows();
    }

    /**
     * Deep copy by a Gson round trip, so nested lists are not shared with src; normalize is
     * applied to the copy only.
     */
    private static SpeciesFlightConfig copyOf(SpeciesFlightConfig src) {
        SpeciesFlightConfig copy = DalmeDexConfig.gson()
                .fromJson(DalmeDexConfig.gson().toJson(src), SpeciesFlightConfig.class);
        com.dalmedex.config.MountProfile.normalize(copy);
        return copy;
    }

    /**
     * Copies one public field by name using reflection; a list is copied into a new ArrayList so
     * the two configs never share it, and other values are assigned as they are.
     */
    private static void copyField(SpeciesFlightConfig from, SpeciesFlightConfig to, String key) {
        try {
            java.lang.reflect.Field f = SpeciesFlightConfig.class.getField(key);
            Object v = f.get(from);
            if (v instanceof List<?> list) v = new ArrayList<>(list);
            f.set(to, v);
        } catch (ReflectiveOperationException | IllegalArgumentException ignored) {
            // Keys that are not public config fields are skipped.
        }
    }

    // ===== save plumbing =====

    /**
     * Flush pending edits for the current scope: a local config save, or a session submit once
     * the session is ready and may edit.
     */
    private void commitScope() {
        // Nothing is done unless an edit is pending since the last flush.
        if (!dirty || scope == null) return;
        if (scope == Scope.SPECIES_LOCAL) {
            // dirty is cleared before the save, and any Throwable from saveNow is caught, so a
            // local flush counts as done whatever the save does.
            dirty = false;
            try {
                DalmeDexConfig.saveNow();
            } catch (Throwable ignored) {
            }
            // Signals the resolver that species data changed, after the save.
            ProfileResolver.bumpSpecies();
            return;
        }
        // Server-backed scopes only flush once the session is ready and may edit.
        if (!session.isReady() || !session.canEdit()) return;
        dirty = false;
        if (scope == Scope.GLOBAL) {
            // GLOBAL submits the whole profile with the global flag and the everyone toggle;
            // INDIVIDUAL submits only a patch, with both flags false.
            session.submit(session.buildGlobalJson(cfg), true, enableForEveryone);
        } else {
            session.submit(session.buildPatchJson(cfg), false, false);
        }
    }

    /** Record an edit and (re)start the autosave clock. */
    private void save(String key) {
        // save(null) comes from reseedFromServer, which re-marks existing edits without naming a
        // new key.
        if (key != null) touched.add(key);
        dirty = true;
        // Restarts the debounce window: the autosave fires only once DEBOUNCE_MS passes with no
        // further edit.
        dirtyAtMs = System.currentTimeMillis();
        if (scope != Scope.SPECIES_LOCAL) {
            session.markDirty();
            // Live-preview the edit locally so handling reacts instantly.
            ProfileResolver.setPreview(pokemon.m_19879_(), cfg);
        } else {
            // Local scope has no preview; bumping the species lets the resolver see the in-place
            // config change.
            ProfileResolver.bumpSpecies();
        }
    }

    /** Drop this mount's individual edits and return to the session base. */
    private void resetIndividual() {
        // If the session refuses the reset, cfg and the pending edits are left unchanged.
        if (!session.reset()) return;
        // Clearing dirty and touched drops any unsent patch and stops a later reseed from
        // restoring the discarded values.
        dirty = false;
        touched.clear();
        // cfg becomes the base copy, and the preview is set to it at once, so handling reverts
        // without waiting for a reply.
        cfg = session.baseCopy();
        ProfileResolver.setPreview(pokemon.m_19879_(), cfg);
        rebuildRows();
    }

    // ===== editability / target access =====

    /** Can the current scope write this key? */
    private boolean editable(String key) {
        // Local config edits need no permission.
        if (scope == Scope.SPECIES_LOCAL) return true;
        // GLOBAL is OP-only on top of the session's edit permission.
        if (scope == Scope.GLOBAL) return session.isOp() && session.canEdit();
        // In INDIVIDUAL, permission is decided per key by its tier, after the session-wide edit
        // check.
        if (!session.canEdit()) return false;
        com.dalmedex.profile.IndividualProfile.Tier t =
                com.dalmedex.profile.IndividualProfile.tierOf(key);
        // OWNER keys are open to any permitted editor, OP keys also require operator status, and
        // any other tier is refused.
        if (t == com.dalmedex.profile.IndividualProfile.Tier.OWNER) return true;
        return t == com.dalmedex.profile.IndividualProfile.Tier.OP && session.isOp();
    }

    /** Config key of the currently targeted chain list (for editability checks). */
    private String chainKey() {
        // Each name matches the cfg field that chain() returns for the same target, so editability
        // is checked on the list actually edited.
        return switch (target) {
            case SEAT -> "seatAnchorChain";
            case PASSENGER -> "passengerSeatAnchorChain";
            case GRAB -> "carryAnchorChain";
        };
    }

    /**
     * Returns the live list on cfg; anything other than an ArrayList, including null, is replaced
     * by an ArrayList copy stored back on cfg, so later add/remove calls change cfg directly.
     */
    private List<String> chain() {
        List<String> list = switch (target) {
            case SEAT -> cfg.seatAnchorChain;
            case PASSENGER -> cfg.passengerSeatAnchorChain;
            case GRAB -> cfg.carryAnchorChain;
        };
        if (list instanceof ArrayList) return list;
        ArrayList<String> copy = (list == null) ? new ArrayList<>() : new ArrayList<>(list);
        switch (target) {
            case SEAT -> cfg.seatAnchorChain = copy;
            case PASSENGER -> cfg.passengerSeatAnchorChain = copy;
            case GRAB -> cfg.carryAnchorChain = copy;
        }
        return copy;
    }

    // ===== init / layout =====

    @Override
    protected void m_7856_() {
        // Returning from a child screen runs this setup again, so the flag set when the child was
        // opened is cleared here.
        childScreenOpen = false;
        TunerCamera.activate();
        // Hold the rider seated while the tuner is open.
        RiderInputFreeze.set(true);

        // The panel is 27% of the screen width, clamped to 136..212; a width of 480 gives 129,
        // raised to 136, and a width of 854 gives 230, capped at 212.
        panelW = Mth.m_14045_((int) (f_96543_ * 0.27), 136, 212);
        leftX = MARGIN;
        rightX = f_96543_ - MARGIN - panelW;
        // Leaves 4 px of padding on each side of the panel for widgets.
        innerW = panelW - 8;
        int x = leftX + 4;
        int y = TOP;
        int h = 16;

        // Left panel: mode controls.
        m_142416_(Button.m_253074_(scopeLabel(), b -> cycleScope())
                .m_252987_(x, y, innerW, h)
                .m_257505_(Tooltip.m_257550_(Component.m_237115_("gui.dalmedex.tuner.scope.tip")))
                .m_253136_());
        y += h + 2;
        // Splits the row into two buttons with a 2 px gap; an innerW of 128 gives 63 and 63.
        int half = (innerW - 2) / 2;
        m_142416_(Button.m_253074_(modeLabel(), b -> {
            advanced = !advanced;
            poseMenuOpen = false;
            rebuild();
        }).m_252987_(x, y, half, h).m_257505_(Tooltip.m_257550_(Component.m_237115_("gui.dalmedex.tuner.mode.tip"))).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_(target.langKey), b -> {
            // Cycles through the targets by ordinal; rebuild then relabels this button and
            // rebuilds the rows for the new target's section.
            target = Target.values()[(target.ordinal() + 1) % Target.values().length];
            rebuild();
        }).m_252987_(x + half + 2, y, innerW - half - 2, h)
          .m_257505_(Tooltip.m_257550_(Component.m_237115_("gui.dalmedex.tuner.target.tip"))).m_253136_());
        y += h + 4;

        // Anchor info rows, then the chain area for the current mode.
        anchorInfoY = y;
        // Room for the two anchor diagnostic lines, which renderAnchorInfo draws at y and at y +
        // 10.
        y += 22;
        chainTop = y;
        if (advanced) {
            // The chain editor gets what is left after reserving 190px, 2..5 rows.
            int chainBudget = (f_96544_ - TOP - FOOTER_H - 190) / CHIP_H;
            chainRows = Mth.m_14045_(chainBudget, 2, 5);
            // 10 px for the chain heading that renderChainEditor draws at chainTop, then the rows,
            // then a 2 px gap.
            y += 10 + chainRows * CHIP_H + 2;
            newBoneBox = new EditBox(f_96547_, x, y, innerW - 18, 14, Component.m_237115_("gui.dalmedex.tuner.new_bone"));
            newBoneBox.m_257771_(Component.m_237115_("gui.dalmedex.tuner.new_bone"));
            // Typed bone names are limited to 64 characters.
            newBoneBox.m_94199_(64);
            m_142416_(newBoneBox);
            m_142416_(Button.m_253074_(Component.m_237113_("+"), b -> addTypedBone())
                    .m_252987_(x + innerW - 16, y, 16, 14).m_253136_());
            y += 18;
        } else {
            // Basic mode shows the chain as a one-line summary; reorder/typing is advanced only.
            chainRows = 0;
            newBoneBox = null;
            // Room for the single summary line drawn by renderChainSummary.
            y += 12;
        }
        filterBox = new EditBox(f_96547_, x, y, innerW, 14, Component.m_237115_("gui.dalmedex.tuner.filter"));
        filterBox.m_257771_(Component.m_237115_("gui.dalmedex.tuner.filter"));
        filterBox.m_94144_(filterText);
        // Each keystroke stores the filter text and jumps the bone list back to the top, since the
        // old offset may exceed the new content.
        filterBox.m_94151_(text -> {
            filterText = text;
            boneScroll = 0;
        });
        m_142416_(filterBox);
        y += 18;
        bonesTop = y;
        // Advanced reserves a button row at the bottom for the pose preview selector.
        int leftBottom = f_96544_ - FOOTER_H - 4;
        if (advanced) {
            // The pose button row is taken from the bottom of the bone area, so the bone list ends
            // above it.
            leftBottom -= POSE_ROW + 4;
            int poseY = leftBottom + 2;
            m_142416_(Button.m_253074_(poseLabel(), b -> {
                poseMenuOpen = !poseMenuOpen;
                rebuild();
            }).m_252987_(x, poseY, innerW, 16).m_253136_());
            // The menu entries are widgets created only here, so opening or closing the menu goes
            // through rebuild.
            if (poseMenuOpen) buildPoseMenu(poseY);
        }
        bonesBottom = leftBottom;

        // Right panel: value list (viewport bounds; rows render inside the scissor).
        listTop = TOP + 14;
        listBottom = f_96544_ - FOOTER_H - 4;

        // One reusable inline value editor, positioned per clicked row.
        valueEditor = new EditBox(f_96547_, 0, 0, 40, 12, Component.m_237119_());
        valueEditor.f_93624_ = false;
        valueEditor.m_94199_(16);
        m_142416_(valueEditor);
        // The editor widget was just recreated, so no field is bound to it.
        editingDef = null;

        // Rows depend on the advanced mode and the target, both of which may have changed before a
        // rebuild.
        rebuildRows();
        buildFooter();
    }

    /** Footer buttons depend on the scope: abilities for server-backed scopes, reset only for INDIVIDUAL. */
    private void buildFooter() {
        // Evenly distributed footer row. Order: context actions, visual tools, Done LAST.
        java.util.List<Button.Builder> builders = new java.util.ArrayList<>();
        java.util.List<Boolean> active = new java.util.ArrayList<>();
        if (scope != Scope.SPECIES_LOCAL) {
            builders.add(Button.m_253074_(Component.m_237115_("gui.dalmedex.tuner.abilities_button"),
                            b -> {
                                // Marks that a child screen is replacing this one, so the close
                                // handler skips the session teardown.
                                childScreenOpen = true;
                                Minecraft.m_91087_().m_91152_(
                                        new AbilityEditorScreen(this, cfg, this::onAbilitiesChanged));
                            })
                    .m_257505_(Tooltip.m_257550_(Component.m_237115_("gui.dalmedex.tuner.abilities.tip"))));
            // The ability editor is available to operators only.
            active.add(session.isOp());
            // INDIVIDUAL gets the reset button; GLOBAL gets the everyone toggle instead.
            if (scope == Scope.INDIVIDUAL) {
                builders.add(Button.m_253074_(Component.m_237115_("gui.dalmedex.tuner.reset_individual"),
                                b -> resetIndividual())
                        .m_257505_(Tooltip.m_257550_(Component.m_237115_("gui.dalmedex.tuner.reset_individual.tip"))));
            } else {
                builders.add(Button.m_253074_(globalEnableLabel(), b -> {
                            // The toggle is saved like a field edit, so the next global submit
                            // carries the new flag.
                            enableForEveryone = !enableForEveryone;
                            b.m_93666_(globalEnableLabel());
                            save("enableForEveryone");
                        })
                        .m_257505_(Tooltip.m_257550_(Component.m_237115_("gui.dalmedex.tuner.global_enable_all.tip"))));
            }
            // The reset or toggle button is always clickable; refusals are left to the session and
            // the scope logic.
            active.add(true);
        }
        builders.add(Button.m_253074_(orbitLabel(), b -> {
            TunerCamera.setAutoRotate(!TunerCamera.isAutoRotate());
            b.m_93666_(orbitLabel());
        }).m_257505_(Tooltip.m_257550_(Component.m_237115_("gui.dalmedex.tuner.orbit.tip"))));
        active.add(true);
        builders.add(Button.m_253074_(Component.m_237115_("gui.dalmedex.tuner.view_reset"), b -> {
            TunerCamera.resetView();
            TunerCamera.setAutoRotate(false);
        }).m_257505_(Tooltip.m_257550_(Component.m_237115_("gui.dalmedex.tuner.view_reset.tip"))));
        active.add(true);
        builders.add(Button.m_253074_(Component.m_237115_("gui.done"), b -> m_7379_()));
        active.add(true);

        int gap = 4;
        int n = builders.size();
        // Buttons share the width evenly, capped at 96; with a width of 427 and 5 buttons, (427 -
        // 12 - 16) / 5 = 79, for a total of 411 starting at x = 8.
        int bw = Math.min(96, (f_96543_ - MARGIN * 2 - gap * (n - 1)) / n);
        int total = bw * n + gap * (n - 1);
        int bx = (f_96543_ - total) / 2;
        // Sits 3 px into the footer strip, with 18 px tall buttons.
        int by = f_96544_ - FOOTER_H + 3;
        for (int i = 0; i < n; i++) {
            Button b = builders.get(i).m_252987_(bx, by, bw, 18).m_253136_();
            b.f_93623_ = active.get(i);
            m_142416_(b);
            bx += bw + gap;
        }
    }

    /** The ability editor mutated the profile on our cfg — flush through the scope plumbing. */
    private void onAbilitiesChanged() {
        // The ability editor may have changed the environments and traits lists on cfg, so both
        // are marked for a reseed; copyField ignores the abilities key when it is not a public
        // field.
        touched.add("environments");
        touched.add("traits");
        save("abilities");
    }

    /** Rebuild after a mode/scope/target flip. */
    private void rebuild() {
        // A pending inline edit is applied before its widget is discarded by the rebuild.
        commitValueEditor();
        // All widgets are cleared and the setup runs again, so everything is recreated from the
        // current static and instance state.
        this.m_169413_();
        m_7856_();
    }

    /**
     * The target's section comes first, then four fixed sections; a section with no defs in the
     * current mode gets no header, and a collapsed one keeps only its header row.
     */
    private void rebuildRows() {
        rows.clear();
        List<TunerFields.Section> sections = new ArrayList<>();
        sections.add(target.section);
        sections.add(TunerFields.Section.POSTURE);
        sections.add(TunerFields.Section.FLIGHT);
        sections.add(TunerFields.Section.GROUND);
        sections.add(TunerFields.Section.WATER);
        for (TunerFields.Section section : sections) {
            List<TunerFields.Def> defs = TunerFields.of(section, advanced);
            if (defs.isEmpty()) continue;
            rows.add(new Row(section, null));
            if (COLLAPSED.contains(section)) continue;
            for (TunerFields.Def def : defs) rows.add(new Row(section, def));
        }
    }

    // ===== labels =====

    private Component scopeLabel() {
        String key = switch (scope) {
            case INDIVIDUAL -> "gui.dalmedex.tuner.scope_individual";
            case SPECIES_LOCAL -> "gui.dalmedex.tuner.scope_species";
            case GLOBAL -> "gui.dalmedex.tuner.scope_global";
        };
        return Component.m_237110_("gui.dalmedex.tuner.scope", Component.m_237115_(key));
    }

    private Component modeLabel() {
        return Component.m_237115_(advanced
                ? "gui.dalmedex.tuner.mode_advanced"
                : "gui.dalmedex.tuner.mode_basic");
    }

    private Component globalEnableLabel() {
        return Component.m_237110_("gui.dalmedex.tuner.global_enable_all",
                Component.m_237115_(enableForEveryone ? "options.on" : "options.off"));
    }

    private Component orbitLabel() {
        return Component.m_237115_(TunerCamera.isAutoRotate()
                ? "gui.dalmedex.tuner.orbit_auto"
                : "gui.dalmedex.tuner.orbit_manual");
    }

    private Component poseLabel() {
        PoseType forced = PosePreview.forced();
        return Component.m_237110_("gui.dalmedex.tuner.anim", forced == null
                ? Component.m_237115_("gui.dalmedex.tuner.anim_auto").getString() : poseName(forced));
    }

    /**
     * Only the first letter stays upper case and underscores are kept, so an enum name A_B becomes
     * A_b.
     */
    private static String poseName(PoseType pose) {
        String s = pose.name().toLowerCase(java.util.Locale.ROOT);
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * Order: INDIVIDUAL, then the local scope, then GLOBAL for operators only (others wrap back to
     * INDIVIDUAL), then INDIVIDUAL again.
     */
    private void cycleScope() {
        Scope next = switch (scope) {
            case INDIVIDUAL -> Scope.SPECIES_LOCAL;
            case SPECIES_LOCAL -> session.isOp() ? Scope.GLOBAL : Scope.INDIVIDUAL;
            case GLOBAL -> Scope.INDIVIDUAL;
        };
        // GLOBAL needs confirmation: the scope changes only on yes, and either answer returns to
        // this screen, whose setup then runs again.
        if (next == Scope.GLOBAL) {
            Minecraft mc = Minecraft.m_91087_();
            // The confirmation screen replaces this one, so the flag stops the close handler from
            // closing the session.
            childScreenOpen = true;
            mc.m_91152_(new ConfirmScreen(yes -> {
                if (yes) retarget(Scope.GLOBAL);
                mc.m_91152_(SeatTunerScreen.this);
            }, Component.m_237115_("gui.dalmedex.tuner.global_confirm_title"),
                    Component.m_237110_("gui.dalmedex.tuner.global_confirm_message", speciesId)));
            return;
        }
        retarget(next);
        // Only INDIVIDUAL passes this check, and the preview left from earlier edits is dropped.
        if (next != Scope.SPECIES_LOCAL) {
            ProfileResolver.setPreview(pokemon.m_19879_(), null);
        }
        rebuild();
    }

    // ===== pose preview menu =====

    /** Dropdown of the preview poses; the chosen one is forced through PosePreview. */
    private void buildPoseMenu(int anchorY) {
        // One extra row for the Auto entry, listed above the poses.
        int count = PosePreview.OPTIONS.length + 1;
        // The menu opens to the right of the left panel.
        int listX = leftX + panelW + 4;
        // The list is placed so its last entry sits near the pose button, then clamped to stay 4
        // px below the top and above the footer; an anchorY of 300 with 6 entries gives 300 - 84 +
        // 16 = 232.
        int listY = Mth.m_14045_(anchorY - count * POSE_ROW + 16, 4, Math.max(4, f_96544_ - FOOTER_H - count * POSE_ROW));
        m_142416_(Button.m_253074_(Component.m_237115_("gui.dalmedex.tuner.anim_auto"), b -> selectPose(null))
                .m_252987_(listX, listY, POSE_MENU_W, POSE_ROW - 1).m_253136_());
        for (int i = 0; i < PosePreview.OPTIONS.length; i++) {
            PoseType pose = PosePreview.OPTIONS[i];
            m_142416_(Button.m_253074_(Component.m_237113_(poseName(pose)), b -> selectPose(pose))
                    .m_252987_(listX, listY + (i + 1) * POSE_ROW, POSE_MENU_W, POSE_ROW - 1).m_253136_());
        }
    }

    private void selectPose(PoseType pose) {
        // A null pose returns the preview to automatic posing; rebuild then relabels the pose
        // button and removes the menu entries.
        PosePreview.setForced(pose);
        poseMenuOpen = false;
        rebuild();
    }

    // ===== bone catalog =====

    private void refreshCatalog() {
        BoneCatalog.Snapshot snap = BoneCatalog.get(pokemon);
        // Same object as last time (including null twice): nothing to reclassify.
        if (snap == snapshotSeen) return;
        snapshotSeen = snap;
        if (snap == null) {
            // A missing snapshot empties the list; renderBones then shows the loading text, since
            // snapshotSeen is null.
            entries = List.of();
            return;
        }
        List<String> names = new ArrayList<>();
        List<Integer> depths = new ArrayList<>();
        for (BoneCatalog.BoneInfo b : snap.bones()) {
            names.add(b.name());
            depths.add(b.depth());
        }
        // Names and depths are passed as parallel lists in snapshot order, together with the
        // native locators.
        entries = BoneGroups.classify(names, depths, snap.nativeLocators());
    }

    // ===== chain editing =====

    /** USE = make this bone the top candidate (dedupe + insert at index 0). */
    private void useBone(String name) {
        if (!editable(chainKey())) return;
        List<String> chain = chain();
        // Remove then insert gives a move to the front without duplicates: [a, b, c] with c used
        // becomes [c, a, b], and an unknown name is simply added at the front.
        chain.remove(name);
        chain.add(0, name);
        save(chainKey());
    }

    /** ADD/REMOVE to the candidate list; removing the last candidate is refused (never empty). */
    private void toggleBone(String name) {
        if (!editable(chainKey())) return;
        List<String> chain = chain();
        if (chain.contains(name)) {
            // The last remaining candidate cannot be removed, so the chain never becomes empty.
            if (chain.size() <= 1) return;
            chain.remove(name);
        } else {
            chain.add(name);
        }
        save(chainKey());
    }

    private void addTypedBone() {
        if (newBoneBox == null) return;
        // Surrounding spaces are trimmed, and blank input is ignored.
        String name = newBoneBox.m_94155_().trim();
        if (name.isEmpty()) return;
        // A typed name becomes the first candidate, exactly like clicking a catalog chip.
        useBone(name);
        newBoneBox.m_94144_("");
    }

    /**
     * The index comes from a ChainHit recorded in the last frame, so it is range-checked against
     * the chain as it is now.
     */
    private void chainAction(int index, int action) {
        if (!editable(chainKey())) return;
        List<String> chain = chain();
        if (index < 0 || index >= chain.size()) return;
        switch (action) {
            case ChainHit.UP -> {
                if (index == 0) return;
                // The element is swapped with its neighbour: [a, b, c] with UP at index 2 becomes
                // [a, c, b]; DOWN mirrors this and refuses the last index.
                chain.add(index - 1, chain.remove(index));
            }
            case ChainHit.DOWN -> {
                if (index >= chain.size() - 1) return;
                chain.add(index + 1, chain.remove(index));
            }
            case ChainHit.REMOVE -> {
                if (chain.size() <= 1) return;
                chain.remove(index);
            }
            // Unknown action codes change nothing and skip the save.
            default -> { return; }
        }
        save(chainKey());
    }

    // ===== value editing (steppers, drag, click input) =====

    private static String format(double v) {
        // Three decimals in the root locale, then trailing zeros and a bare dot are stripped:
        // 1.500 shows as 1.5, 2.000 as 2, and 0.125 stays 0.125.
        String s = String.format(java.util.Locale.ROOT, "%.3f", v);
        s = s.replaceAll("0+$", "");
        return s.endsWith(".") ? s.substring(0, s.length() - 1) : s;
    }

    private void nudge(TunerFields.Def def, double delta) {
        if (!editable(def.key())) return;
        double v = TunerFields.getDouble(cfg, def) + delta;
        // Rounding to three decimals removes binary drift, so 0.1 + 0.2 is stored as 0.3 rather
        // than 0.30000000000000004.
        v = Math.round(v * 1000.0) / 1000.0; // kill float drift
        // Clamped after rounding, so the stored value always lies within the def's min..max.
        v = Mth.m_14008_(v, def.min(), def.max());
        TunerFields.setDouble(cfg, def, v);
        save(def.key());
    }

    /** Ctrl = fine, Shift = coarse. */
    private double stepFor(TunerFields.Def def) {
        // Shift is tested first, so Shift+Ctrl gives the coarse step; a step of 0.05 becomes 0.5
        // coarse and 0.005 fine.
        if (Screen.m_96638_()) return def.step() * 10;
        if (Screen.m_96637_()) return def.step() / 10;
        return def.step();
    }

    private void toggleBool(TunerFields.Def def) {
        if (!editable(def.key())) return;
        TunerFields.setBool(cfg, def, !TunerFields.getBool(cfg, def));
        save(def.key());
    }

    /** INDIVIDUAL only: drop one override back to the base value. */
    private void resetField(TunerFields.Def def) {
        // Only INDIVIDUAL has a base; the base value is copied over the field and saved like any
        // other edit.
        if (scope != Scope.INDIVIDUAL || baseCfg == null || !editable(def.key())) return;
        copyField(baseCfg, cfg, def.key());
        save(def.key());
    }

    private boolean isOverridden(TunerFields.Def def) {
        if (scope != Scope.INDIVIDUAL || baseCfg == null) return false;
        // Booleans are compared directly; doubles use a 1e-6 tolerance, so values rounded to three
        // decimals do not show a false override marker.
        if (def.kind() == TunerFields.Kind.BOOLEAN) {
            return TunerFields.getBool(cfg, def) != TunerFields.getBool(baseCfg, def);
        }
        return Math.abs(TunerFields.getDouble(cfg, def) - TunerFields.getDouble(baseCfg, def)) > 1e-6;
    }

    // ===== inline editor =====

    private void startEdit(TunerFields.Def def, int x, int y, int w) {
        // Any field already being edited is applied first, since the single editor box is about to
        // be reused.
        commitValueEditor();
        editingDef = def;
        valueEditor.m_252865_(x);
        valueEditor.m_253211_(y);
        valueEditor.m_93674_(w);
        // The editor starts with the formatted current value, the same text the row shows.
        valueEditor.m_94144_(format(TunerFields.getDouble(cfg, def)));
        valueEditor.f_93624_ = true;
        valueEditor.m_93692_(true);
        // Focus goes to the editor so key and char input reach it.
        this.m_7522_(valueEditor);
        valueEditor.m_94201_(); // select-all so typing replaces
        valueEditor.m_94208_(0);
    }

    private void commitValueEditor() {
        if (editingDef == null || valueEditor == null) return;
        TunerFields.Def def = editingDef;
        // The editor closes before parsing, so unparsable text simply discards the edit with
        // nothing saved.
        editingDef = null;
        valueEditor.f_93624_ = false;
        valueEditor.m_93692_(false);
        try {
            // A comma counts as the decimal point, so "1,5" → 1.5. The value is rounded to three
            // decimals and clamped to the field's range, as the steppers do; NaN or infinite input
            // is dropped.
            double v = Double.parseDouble(valueEditor.m_94155_().trim().replace(',', '.'));
            if (editable(def.key()) && Double.isFinite(v)) {
                TunerFields.setDouble(cfg, def, Mth.m_14008_(Math.round(v * 1000.0) / 1000.0, def.min(), def.max()));
                save(def.key());
            }
        } catch (NumberFormatException ignored) {
        }
    }

    /**
     * Closes the editor without applying its text; cfg keeps its previous value.
     */
    private void cancelValueEditor() {
        editingDef = null;
        if (valueEditor != null) {
            valueEditor.f_93624_ = false;
            valueEditor.m_93692_(false);
        }
    }

    // ===== per-frame =====

    @Override
    public void m_86600_() {
        super.m_86600_();
        // The first ready tick seeds the target from server data and re-applies edits made while
        // waiting.
        if (!wasReady && session.isReady()) {
            wasReady = true;
            reseedFromServer();
        }
        // Re-request the bone catalog every 10 ticks until it arrives.
        if (BoneCatalog.get(pokemon) == null && --catalogRetryTicks <= 0) {
            catalogRetryTicks = 10;
            BoneCatalog.request(pokemon);
        }
        // Debounced autosave.
        if (dirty && scope != Scope.SPECIES_LOCAL && System.currentTimeMillis() - dirtyAtMs >= TunerSession.DEBOUNCE_MS) {
            commitScope();
        }
        // Each text box is ticked only if it exists in the current layout, and the value editor
        // only while it is shown.
        if (filterBox != null) filterBox.m_94120_();
        if (newBoneBox != null) newBoneBox.m_94120_();
        if (valueEditor != null && valueEditor.f_93624_) valueEditor.m_94120_();
        if (++markerTicks % 2 == 0) spawnMarker();
    }

    /** Dust at the live work-position of the edited frame (native locator, else the first resolvable chain bone). */
    private void spawnMarker() {
        // The main seat gets no particle marker; only the passenger and grab targets do.
        if (target == Target.SEAT) return;
        // Locator states are read from the client delegate, so any other delegate type shows no
        // marker.
        if (!(pokemon.getDelegate() instanceof PokemonClientDelegate delegate)) return;
        Map<String, MatrixWrapper> locators = delegate.getLocatorStates();
        MatrixWrapper wrapper = locators.get(target.locator);
        // Without the role's own locator, the first chain bone found in the locator map is used,
        // in chain order.
        if (wrapper == null) for (String name : chain()) {
            wrapper = locators.get(name);
            if (wrapper != null) break;
        }
        if (wrapper == null) return;
        // The role's offsets are turned into a world position through the locator matrix, so the
        // dust shows where the offset currently lands.
        Vec3 local = (target == Target.GRAB)
                ? new Vec3(cfg.carryOffsetX, cfg.carryOffsetY, cfg.carryOffsetZ)
                : new Vec3(cfg.passengerSeatOffsetX, cfg.passengerSeatOffsetY, cfg.passengerSeatOffsetZ);
        // The locator matrix gives a world position.
        Vec3 at = wrapper.transformPosition(local);
        // Amber for GRAB, blue for PASSENGER, roughly matching the GOLD and ACCENT palette.
        Vector3f color = (target == Target.GRAB) ? new Vector3f(1.0f, 0.77f, 0.30f) : new Vector3f(0.37f, 0.82f, 1.0f);
        // Spawned with zero velocity, so the dust stays at the computed point.
        pokemon.m_9236_().m_7106_(new DustParticleOptions(color, 0.7f), at.f_82479_, at.f_82480_, at.f_82481_, 0, 0, 0);
    }

    // ===== close =====

    @Override
    public void m_7861_() {
        // The inline value is applied before the final flush, so it is included in the last
        // submit.
        commitValueEditor();
        TunerCamera.deactivate();
        PosePreview.clear();
        commitScope(); // final flush before the session detaches from this target
        // When a child screen replaced this one, the session, rider freeze and catalog watch are
        // kept for when it returns.
        if (!childScreenOpen) {
            // dirty can still be true here only if commitScope could not submit (session not ready
            // or not allowed to edit).
            if (dirty && scope != Scope.SPECIES_LOCAL) {
                // Edits could not be submitted: tell the player and drop the local preview.
                net.minecraft.client.player.LocalPlayer player = Minecraft.m_91087_().f_91074_;
                if (player != null) {
                    player.m_5661_(Component.m_237115_("message.dalmedex.profile_no_reply"), true);
                }
                ProfileResolver.setPreview(pokemon.m_19879_(), null);
            }
            session.close();
            RiderInputFreeze.set(false);
            com.kopperlib.boneanchor.BoneAnchorDiagnostics.unwatch(pokemon);
            BoneCatalog.forget(pokemon);
            // Only this mount's id is cleared, so a newer tuner for another entity keeps being
            // recognised.
            if (tuningEntityId == pokemon.m_19879_()) tuningEntityId = -1;
        }
        super.m_7861_();
    }

    // ===== input =====

    @Override
    public boolean m_7043_() {
        return false; // the game keeps running while tuning
    }

    /**
     * Same bounds as the drawn panel, from TOP - 4 down to the top of the footer.
     */
    private boolean overLeft(double mx, double my) {
        return mx >= leftX && mx < leftX + panelW && my >= TOP - 4 && my < f_96544_ - FOOTER_H;
    }

    private boolean overRight(double mx, double my) {
        return mx >= rightX && mx < rightX + panelW && my >= TOP - 4 && my < f_96544_ - FOOTER_H;
    }

    /** A text box has keyboard focus (filter/new-bone/value editor). */
    private boolean textFocused() {
        // True only for a focused, visible EditBox, so the hidden value editor never blocks the
        // hotkeys.
        return m_7222_() instanceof EditBox box && box.m_93696_() && box.f_93624_;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // A click outside the value editor commits it first.
        if (editingDef != null && !valueEditor.m_5953_(mx, my)) {
            commitValueEditor();
        }
        // Widgets (buttons, text boxes) get the click first; only unclaimed clicks reach the panel
        // logic.
        if (super.m_6375_(mx, my, button)) return true;
        m_7522_(null); // clicks elsewhere release keyboard focus from text boxes

        // Chain action icons.
        for (ChainHit hit : chainHits) {
            if (hit.contains(mx, my)) {
                if (button == 0) chainAction(hit.index(), hit.action());
                return true;
            }
        }

        // Bone tiles: click promotes to first choice, RMB or Shift+click toggles membership.
        if (my >= bonesTop && my < bonesBottom) {
            for (ChipHit hit : chipHits) {
                if (hit.contains(mx, my)) {
                    String name = hit.entry().name();
                    // Right click or Shift+left click toggles membership; a plain left click moves
                    // the bone to the front; other buttons are consumed without effect.
                    if (button == 1 || (button == 0 && Screen.m_96638_())) toggleBone(name);
                    else if (button == 0) useBone(name);
                    return true;
                }
            }
        }

        // Right panel: headers toggle, fields edit.
        if (overRight(mx, my) && my >= listTop && my < listBottom) {
            for (RowHit hit : rowHits) {
                // Rows span the whole list width, so only the y range picks the row; x decides the
                // part within it.
                if (my < hit.y() || my >= hit.y() + hit.h()) continue;
                Row row = hit.row();
                if (row.isHeader()) {
                    // remove returns false when the section was not collapsed, so one line toggles
                    // it either way.
                    if (!COLLAPSED.remove(row.section())) COLLAPSED.add(row.section());
                    rebuildRows();
                    return true;
                }
                TunerFields.Def def = row.def();
                // Right click resets the override; resetField ignores it outside INDIVIDUAL.
                if (button == 1) {
                    resetField(def);
                    return true;
                }
                // Other mouse buttons are consumed without effect.
                if (button != 0) return true;
                if (def.kind() == TunerFields.Kind.BOOLEAN) {
                    toggleBool(def);
                    return true;
                }
                if (mx >= hit.minusX() && mx < hit.minusX() + hit.btnW()) {
                    nudge(def, -stepFor(def));
                } else if (mx >= hit.plusX() && mx < hit.plusX() + hit.btnW()) {
                    nudge(def, stepFor(def));
                } else if (mx >= hit.valueX() && mx < hit.valueX() + hit.valueW() && editable(def.key())) {
                    // Press arms a drag; the release decides click (edit box) vs drag (scrub).
                    dragDef = def;
                    dragAccumulated = 0;
                    dragMoved = false;
                }
                return true;
            }
            // Clicks between rows or past the last row are consumed too.
            return true;
        }
        if (overLeft(mx, my) || overRight(mx, my)) return true; // swallow dead panel clicks
        // A left click in open space above the footer starts orbiting the camera; the release
        // handler ends it.
        if (button == 0 && my < f_96544_ - FOOTER_H) {
            orbitDragging = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        if (dragDef != null) {
            // One step per PIXELS_PER_STEP pixels of horizontal travel; Ctrl = finer, Shift = coarser.
            dragAccumulated += dx;
            double step = stepFor(dragDef);
            while (dragAccumulated >= PIXELS_PER_STEP) {
                dragAccumulated -= PIXELS_PER_STEP;
                nudge(dragDef, step);
                dragMoved = true;
            }
            while (dragAccumulated <= -PIXELS_PER_STEP) {
                dragAccumulated += PIXELS_PER_STEP;
                nudge(dragDef, -step);
                dragMoved = true;
            }
            return true;
        }
        if (orbitDragging) {
            // Horizontal drag turns yaw at 0.6 per pixel, vertical drag turns pitch at 0.5.
            TunerCamera.addYaw((float) dx * 0.6f);
            TunerCamera.addPitch((float) dy * 0.5f);
            return true;
        }
        return super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        if (dragDef != null) {
            TunerFields.Def def = dragDef;
            dragDef = null;
            if (!dragMoved) { // a tap, not a scrub → open the inline editor
                for (RowHit hit : rowHits) {
                    // The editor is placed at the def's last rendered row; if that row is not in
                    // rowHits, no editor opens.
                    if (hit.row().def() == def) {
                        startEdit(def, hit.valueX(), hit.y() + 1, hit.valueW());
                        break;
                    }
                }
            }
            return true;
        }
        if (orbitDragging) {
            orbitDragging = false;
            return true;
        }
        return super.m_6348_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        if (overRight(mx, my)) {
            commitValueEditor();
            // 18 px per wheel notch, clamped to 0..(content - viewport); a 400 px list in a 250 px
            // viewport scrolls 0..150.
            fieldScroll = Mth.m_14008_(fieldScroll - delta * 18, 0, Math.max(0, fieldContentH - (listBottom - listTop)));
            return true;
        }
        if (overLeft(mx, my) && my >= bonesTop && my < bonesBottom) {
            // The bone list scrolls 14 px per notch, and only while the pointer is inside the bone
            // area.
            boneScroll = Mth.m_14008_(boneScroll - delta * 14, 0, Math.max(0, boneContentH - (bonesBottom - bonesTop)));
            return true;
        }
        // The wheel zooms outside the panels; over the left panel but outside the bone area it
        // goes to the default handler.
        if (!overLeft(mx, my)) {
            TunerCamera.zoomBy(delta);
            return true;
        }
        return super.m_6050_(mx, my, delta);
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // While the value editor is open, every key is sent to it, and Escape closes only the
        // editor, not the screen.
        if (editingDef != null) {
            if (key == 257 || key == 335) { // Enter
                commitValueEditor();
                return true;
            }
            if (key == 256) { // Escape cancels the edit only
                cancelValueEditor();
                return true;
            }
            valueEditor.m_7933_(key, scan, mods);
            return true;
        }
        // Enter in the new-bone box adds the typed name, same as its + button.
        if (newBoneBox != null && newBoneBox.m_93696_() && (key == 257 || key == 335)) {
            addTypedBone();
            return true;
        }
        // Hotkeys apply only when no text box has focus, so typing O or R into the filter does not
        // trigger them.
        if (!textFocused()) {
            switch (key) {
                case 79 -> { // O — orbit
                    TunerCamera.setAutoRotate(!TunerCamera.isAutoRotate());
                    // A rebuild is needed because the orbit button's label is set only when the
                    // button is built.
                    rebuild();
                    return true;
                }
                case 82 -> { // R — reset camera
                    TunerCamera.resetView();
                    return true;
                }
                case 258 -> { // Tab — expert mode
                    advanced = !advanced;
                    poseMenuOpen = false;
                    rebuild();
                    return true;
                }
                default -> {
                }
            }
        }
        return super.m_7933_(key, scan, mods);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // While editing, typed characters go only to the value editor, even if another widget
        // holds focus.
        if (editingDef != null) return valueEditor.m_5534_(codePoint, modifiers);
        return super.m_5534_(codePoint, modifiers);
    }

    // ===== rendering =====

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partialTick) {
        // The catalog is polled each frame; a new snapshot is classified before the bone list is
        // drawn.
        refreshCatalog();

        panel(g, leftX, TOP - 4, panelW, f_96544_ - FOOTER_H - TOP + 2);
        panel(g, rightX, TOP - 4, panelW, f_96544_ - FOOTER_H - TOP + 2);
        // The footer strip is drawn across the full width, below the panels.
        g.m_280509_(0, f_96544_ - FOOTER_H, f_96543_, f_96544_, 0x90101620);
        g.m_280653_(f_96547_, Component.m_237115_("gui.dalmedex.tuner.brand"), f_96543_ / 2, 6, GOLD);
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 17, ACCENT);

        // Chain, bone and field renderers also rebuild chainHits, chipHits and rowHits, so the
        // input handlers always see the geometry of the latest frame.
        renderAnchorInfo(g);
        if (advanced) renderChainEditor(g, mx, my);
        else renderChainSummary(g);
        renderBones(g, mx, my);
        renderFields(g, mx, my);

        // Widgets are drawn after the panels so buttons and text boxes appear above their
        // backgrounds.
        super.m_88315_(g, mx, my, partialTick); // footer + pose-menu widgets

        // Status (or the local scope's label).
        if (scope != Scope.SPECIES_LOCAL) {
            Component status = session.statusLine();
            // An empty status line is not drawn at all.
            if (!status.getString().isEmpty()) {
                g.m_280653_(f_96547_, status, f_96543_ / 2, f_96544_ - FOOTER_H - 22, 0xFFFFFFFF);
            }
        } else {
            g.m_280653_(f_96547_, Component.m_237115_("gui.dalmedex.tuner.status.local"),
                    f_96543_ / 2, f_96544_ - FOOTER_H - 22, MUTED);
        }
        // Ride animations currently applied to this mount, trimmed to the screen width.
        java.util.Set<String> packRide = PackRideAnimations.appliedLabels(pokemon);
        String packRideText = Component.m_237115_("gui.dalmedex.tuner.packride").getString() + " "
                + (packRide.isEmpty() ? Component.m_237115_("gui.dalmedex.tuner.packride.none").getString()
                : String.join(", ", packRide));
        // The ride animation line is trimmed to the screen width minus 16 px and turns green when
        // any animation is applied.
        g.m_280137_(f_96547_, f_96547_.m_92834_(packRideText, f_96543_ - 16),
                f_96543_ / 2, f_96544_ - FOOTER_H - 33, packRide.isEmpty() ? MUTED : OK_GREEN);
        g.m_280653_(f_96547_, Component.m_237115_("gui.dalmedex.tuner.hint2"),
                f_96543_ / 2, f_96544_ - FOOTER_H - 11, MUTED);

        // Drawn last so tooltips sit above panels and widgets.
        renderTooltips(g, mx, my);
    }

    /** Filled panel with a one-pixel edge. */
    private static void panel(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + h, PANEL_BG);
        g.m_280509_(x, y, x + w, y + 1, PANEL_EDGE);
        g.m_280509_(x, y + h - 1, x + w, y + h, PANEL_EDGE);
        g.m_280509_(x, y, x + 1, y + h, PANEL_EDGE);
        g.m_280509_(x + w - 1, y, x + w, y + h, PANEL_EDGE);
    }

    /** Live work-position diagnostics for the SELECTED anchor target. */
    private void renderAnchorInfo(GuiGraphics g) {
        int x = leftX + 4;
        int y = anchorInfoY;
        // Diagnostics are looked up by the target's native locator name; null means nothing has
        // been reported yet.
        com.kopperlib.boneanchor.BoneAnchorDiagnostics.Info info =
                com.kopperlib.boneanchor.BoneAnchorDiagnostics.get(pokemon, target.locator);

        String label = Component.m_237115_("gui.dalmedex.tuner.anchor").getString();
        g.m_280056_(f_96547_, label, x, y, MUTED, false);
        // The resolved name starts 4 px after the label and is trimmed to the remaining panel
        // width.
        int lx = x + f_96547_.m_92895_(label) + 4;
        String resolved;
        int color;
        String detail;
        if (info == null) {
            resolved = Component.m_237115_("gui.dalmedex.tuner.anchor.none_yet").getString();
            color = MUTED;
            detail = Component.m_237115_(target == Target.SEAT
                    ? "gui.dalmedex.tuner.anchor.waiting" : "gui.dalmedex.tuner.anchor.inactive").getString();
        } else {
            switch (info.kind()) {
                case BONE -> {
                    resolved = info.boneName();
                    color = OK_GREEN;
                    // A chainIndex of 0 or less means the first candidate won; otherwise it is
                    // shown 1-based, so an index of 2 reads as candidate 3.
                    detail = info.chainIndex() <= 0
                            ? Component.m_237115_("gui.dalmedex.tuner.anchor.first").getString()
                            : Component.m_237110_("gui.dalmedex.tuner.anchor.fallback", info.chainIndex() + 1).getString();
                }
                case NATIVE_LOCATOR -> {
                    resolved = info.boneName();
                    color = LOCATOR_BLUE;
                    detail = Component.m_237115_("gui.dalmedex.tuner.anchor.native").getString();
                }
                default -> {
                    // Any other kind means no anchor was found; the fixed text is shown in red.
                    resolved = "middle";
                    color = BAD_RED;
                    detail = Component.m_237115_("gui.dalmedex.tuner.anchor.not_found").getString();
                }
            }
        }
        g.m_280056_(f_96547_, f_96547_.m_92834_(resolved, leftX + panelW - 4 - lx), lx, y, color, false);
        g.m_280056_(f_96547_, f_96547_.m_92834_(detail, innerW), x, y + 10, MUTED, false);
    }

    /** Basic mode: the chain as a single readable line; expert mode has the full editor. */
    private void renderChainSummary(GuiGraphics g) {
        int x = leftX + 4;
        int y = chainTop;
        // The whole chain on one line, trimmed after the prefix to fit the panel.
        String joined = String.join(" › ", chain());
        String prefix = Component.m_237115_("gui.dalmedex.tuner.chain_short").getString() + " ";
        g.m_280056_(f_96547_, prefix, x, y, MUTED, false);
        g.m_280056_(f_96547_, f_96547_.m_92834_(joined, innerW - f_96547_.m_92895_(prefix)),
                x + f_96547_.m_92895_(prefix), y, TEXT, false);
        // Cleared so clicks in basic mode cannot hit icons left from the last expert-mode frame.
        chainHits.clear();
    }

    /** Expert mode: the candidate list with right-aligned action icons. */
    private void renderChainEditor(GuiGraphics g, int mx, int my) {
        chainHits.clear();
        int x = leftX + 4;
        int y = chainTop;
        g.m_280056_(f_96547_, Component.m_237115_("gui.dalmedex.tuner.chain").getString(), x, y, GOLD, false);
        y += 10;
        List<String> chain = chain();
        com.kopperlib.boneanchor.BoneAnchorDiagnostics.Info info =
                com.kopperlib.boneanchor.BoneAnchorDiagnostics.get(pokemon, target.locator);
        // Checked once per frame; icons are drawn greyed out when the chain key is not editable.
        boolean canEdit = editable(chainKey());

        for (int i = 0; i < chainRows; i++) {
            int ry = y + i * CHIP_H;
            if (i >= chain.size()) break;
            // When the chain is longer than the visible rows, the last slot becomes a count note:
            // with 3 rows and 5 candidates, two rows are shown and the note counts 5 - 3 + 1 = 3
            // more.
            if (i == chainRows - 1 && chain.size() > chainRows) {
                g.m_280056_(f_96547_, Component.m_237110_("gui.dalmedex.tuner.chain_more",
                        chain.size() - chainRows + 1).getString(), x, ry + 2, MUTED, false);
                break;
            }
            String name = chain.get(i);
            // The candidate the diagnostics report as resolved is highlighted green; a NOT_FOUND
            // result highlights none.
            boolean winner = info != null && info.kind() != com.kopperlib.boneanchor.BoneAnchorDiagnostics.Kind.NOT_FOUND
                    && name.equals(info.boneName());
            g.m_280509_(x, ry, x + innerW, ry + CHIP_H - 1, winner ? 0x502E7D32 : 0x30000000);
            // Room for three 11 px icons at the right edge of the row.
            int iconsW = 33;
            g.m_280056_(f_96547_, (i + 1) + ".", x + 2, ry + 2, MUTED, false);
            g.m_280056_(f_96547_, f_96547_.m_92834_(name, innerW - iconsW - 16), x + 14, ry + 2,
                    winner ? OK_GREEN : TEXT, false);
            // Action icons (UP / DOWN / REMOVE).
            int ix = x + innerW - iconsW;
            icon(g, ix, ry, "▲", canEdit && i > 0, mx, my);
            // Hits are recorded even for greyed icons; chainAction then refuses moves past either
            // end and removal of the last candidate.
            chainHits.add(new ChainHit(ix, ry, 11, 11, i, ChainHit.UP));
            icon(g, ix + 11, ry, "▼", canEdit && i < chain.size() - 1, mx, my);
            chainHits.add(new ChainHit(ix + 11, ry, 11, 11, i, ChainHit.DOWN));
            icon(g, ix + 22, ry, "✕", canEdit && chain.size() > 1, mx, my);
            chainHits.add(new ChainHit(ix + 22, ry, 11, 11, i, ChainHit.REMOVE));
        }
    }

    private void icon(GuiGraphics g, int x, int y, String glyph, boolean enabled, int mx, int my) {
        // Disabled icons never show hover.
        boolean hover = enabled && mx >= x && mx < x + 11 && my >= y && my < y + 11;
        if (hover) g.m_280509_(x, y, x + 11, y + 11, 0x605FD0FF);
        g.m_280137_(f_96547_, glyph, x + 6, y + 2, !enabled ? DISABLED : (hover ? 0xFFFFFFFF : TEXT));
    }

    /** Scrollable, filterable bone catalog as grouped wrapped chips. */
    private void renderBones(GuiGraphics g, int mx, int my) {
        chipHits.clear();
        int x0 = leftX + 4;
        int x1 = leftX + panelW - 4;
        int top = bonesTop;
        int bottom = bonesBottom;
        // A bone area under 16 px draws nothing and leaves chipHits empty.
        if (bottom - top < 16) return;

        if (snapshotSeen == null) {
            g.m_280056_(f_96547_, Component.m_237115_("gui.dalmedex.tuner.bones.loading").getString(),
                    x0, top + 2, MUTED, false);
            return;
        }
        // Grouping and filtering are done by BoneGroups from the current mode and filter text;
        // empty groups mean no bones or no match.
        Map<BoneGroups.Group, List<BoneGroups.Entry>> groups = BoneGroups.grouped(entries, advanced, filterText);
        if (groups.isEmpty()) {
            g.m_280056_(f_96547_, Component.m_237115_(entries.isEmpty()
                            ? "gui.dalmedex.tuner.bones.empty"
                            : "gui.dalmedex.tuner.bones.no_match").getString(),
                    x0, top + 2, MUTED, false);
            return;
        }

        List<String> chain = chain();
        com.kopperlib.boneanchor.BoneAnchorDiagnostics.Info info =
                com.kopperlib.boneanchor.BoneAnchorDiagnostics.get(pokemon, target.locator);
        String winner = (info != null && info.kind() != com.kopperlib.boneanchor.BoneAnchorDiagnostics.Kind.NOT_FOUND)
                ? info.boneName() : null;

        // Chips and headers are clipped to the bone area, with 2 px of slack for the scrollbar.
        g.m_280588_(x0 - 2, top, x1 + 2, bottom);
        // Content is laid out from the scrolled origin; rows above the top are skipped by the
        // visibility checks.
        int y = top - (int) boneScroll;
        for (var e : groups.entrySet()) {
            String header = Component.m_237115_(e.getKey().langKey).getString() + "  " + e.getValue().size();
            if (y + 10 > top && y < bottom) g.m_280056_(f_96547_, header, x0, y + 1, GOLD, false);
            y += 11;
            int cx = x0;
            for (BoneGroups.Entry entry : e.getValue()) {
                String label = (entry.locator() ? "◆ " : "") + entry.name();
                int idx = chain.indexOf(entry.name());
                String badge = idx >= 0 ? String.valueOf(idx + 1) : null;
                // A chip is the label plus 6 px padding, plus the badge and 4 px when the bone is
                // in the chain, capped at the row width.
                int w = Math.min(x1 - x0, f_96547_.m_92895_(label) + 6
                        + (badge != null ? f_96547_.m_92895_(badge) + 4 : 0));
                // Wraps to a new line when the chip would overflow, except for the first chip on a
                // line, so an over-wide chip still gets a line of its own.
                if (cx + w > x1 && cx > x0) {
                    cx = x0;
                    y += CHIP_H + 2;
                }
                boolean visible = y + CHIP_H > top && y < bottom;
                if (visible) {
                    boolean hover = mx >= cx && mx < cx + w && my >= Math.max(y, top) && my < Math.min(y + CHIP_H, bottom);
                    boolean isWinner = entry.name().equals(winner);
                    // Colour priority: resolved bone green, chain member blue, hovered light,
                    // everything else dark.
                    int bg = isWinner ? 0xC02E7D32 : (idx >= 0 ? 0x904A6FA5 : (hover ? 0x70FFFFFF : 0x60000000));
                    g.m_280509_(cx, y, cx + w, y + CHIP_H, bg);
                    if (idx >= 0 || isWinner) {
                        int edge = isWinner ? OK_GREEN : ACCENT;
                        g.m_280509_(cx, y + CHIP_H - 1, cx + w, y + CHIP_H, edge);
                    }
                    int tx = cx + 3;
                    if (badge != null) {
                        g.m_280056_(f_96547_, badge, tx, y + 2, GOLD, false);
                        tx += f_96547_.m_92895_(badge) + 4;
                    }
                    int color = entry.locator() ? LOCATOR_BLUE : (entry.relevant() ? TEXT : MUTED);
                    g.m_280056_(f_96547_, f_96547_.m_92834_(label, cx + w - tx - 2), tx, y + 2, color, false);
                    // The hit box is clipped to the viewport, so a half-hidden chip responds only
                    // in its visible part.
                    chipHits.add(new ChipHit(cx, Math.max(y, top), w, Math.min(y + CHIP_H, bottom) - Math.max(y, top), entry));
                }
                cx += w + 2;
            }
            y += CHIP_H + 5;
        }
        g.m_280618_();
        // Adding the scroll back gives the total content height regardless of the current offset.
        boneContentH = y + (int) boneScroll - top;
        scrollbar(g, x1 + 1, top, bottom, boneScroll, boneContentH);
    }

    private void scrollbar(GuiGraphics g, int x, int top, int bottom, double scroll, int contentH) {
        int viewH = bottom - top;
        // No bar when the content fits; this also keeps the division below from reaching a zero
        // denominator.
        if (contentH <= viewH) return;
        // The thumb is proportional but at least 12 px: a 200 px view over 400 px of content gives
        // 100 px, and it moves over the remaining 100 px as the scroll goes 0..200.
        int barH = Math.max(12, viewH * viewH / contentH);
        int barY = top + (int) ((viewH - barH) * (scroll / (contentH - viewH)));
        g.m_280509_(x, top, x + 2, bottom, 0x40FFFFFF);
        g.m_280509_(x, barY, x + 2, barY + barH, ACCENT);
    }

    /** The value list. */
    private void renderFields(GuiGraphics g, int mx, int my) {
        rowHits.clear();
        int x0 = rightX + 4;
        int x1 = rightX + panelW - 6;
        g.m_280056_(f_96547_, Component.m_237115_("gui.dalmedex.tuner.values").getString(), x0, TOP, GOLD, false);

        // Widgets are aligned from the right: plus at the edge, minus 1 px to its left, and the 40
        // px value box 2 px left of minus.
        int btnW = 11;
        int valueW = 40;
        int plusX = x1 - btnW;
        int minusX = plusX - btnW - 1;
        int valueX = minusX - valueW - 2;

        g.m_280588_(rightX + 1, listTop, rightX + panelW - 1, listBottom);
        int y = listTop - (int) fieldScroll;
        for (Row row : rows) {
            int h = row.isHeader() ? HEADER_ROW : FIELD_ROW;
            boolean visible = y + h > listTop && y < listBottom;
            if (visible) {
                if (row.isHeader()) {
                    g.m_280509_(x0 - 2, y + 1, x1 + 2, y + h - 1, HEADER_BG);
                    String arrow = COLLAPSED.contains(row.section()) ? "▸ " : "▾ ";
                    g.m_280056_(f_96547_, arrow + Component.m_237115_(row.section().langKey).getString(),
                            x0, y + 4, GOLD, false);
                } else {
                    renderFieldRow(g, row.def(), x0, y, valueX, valueW, minusX, plusX, btnW, mx, my);
                }
            }
            // Hits are recorded for every row, visible or not; the click handler also checks the
            // viewport, so off-screen rows can't be clicked.
            rowHits.add(new RowHit(row, y, h, valueX, valueW, minusX, plusX, btnW));
            y += h;
        }
        g.m_280618_();
        fieldContentH = y + (int) fieldScroll - listTop;
        scrollbar(g, x1 + 3, listTop, listBottom, fieldScroll, fieldContentH);
    }

    private void renderFieldRow(GuiGraphics g, TunerFields.Def def, int x0, int y, int valueX, int valueW,
                                int minusX, int plusX, int btnW, int mx, int my) {
        boolean can = editable(def.key());
        // The viewport test keeps rows clipped at the edges from highlighting outside the visible
        // list.
        boolean rowHover = my >= y && my < y + FIELD_ROW && mx >= x0 && mx < plusX + btnW && my >= listTop && my < listBottom;
        if (rowHover) g.m_280509_(x0 - 2, y, plusX + btnW + 2, y + FIELD_ROW, 0x20FFFFFF);

        String label = I18n.m_118938_(def.labelKey(), new Object[0]);
        boolean overridden = isOverridden(def);
        int labelColor = !can ? DISABLED : (def == dragDef ? ACCENT : TEXT);
        // Boolean rows let the label run up to the switch; numeric rows stop 4 px before the value
        // box.
        int labelMax = (def.kind() == TunerFields.Kind.BOOLEAN ? plusX + btnW - 26 : valueX - 4) - x0 - 6;
        if (overridden) g.m_280509_(x0, y + 6, x0 + 3, y + FIELD_ROW - 6, GOLD); // override marker
        g.m_280056_(f_96547_, f_96547_.m_92834_(label, labelMax), x0 + 6, y + 4, labelColor, false);

        if (def.kind() == TunerFields.Kind.BOOLEAN) {
            boolean on = TunerFields.getBool(cfg, def);
            // A 22 x 9 switch at the right edge; the knob sits on the right when on and on the
            // left when off.
            int sx = plusX + btnW - 22;
            int sy = y + 3;
            int track = !can ? 0xFF3A4350 : (on ? 0xFF2F9E5A : 0xFF4A5566);
            g.m_280509_(sx, sy, sx + 22, sy + 9, track);
            int knobX = on ? sx + 12 : sx + 1;
            g.m_280509_(knobX, sy + 1, knobX + 9, sy + 8, can ? 0xFFF2F5F8 : 0xFF8090A0);
            return;
        }

        boolean editing = (def == editingDef);
        // Value display box.
        boolean overValue = can && mx >= valueX && mx < valueX + valueW && my >= y && my < y + FIELD_ROW;
        g.m_280509_(valueX, y + 2, valueX + valueW, y + FIELD_ROW - 2, (overValue || def == dragDef) ? 0xFF24405A : 0xFF1A2230);
        // While editing, the EditBox widget draws the text, so the stored value is not drawn under
        // it.
        if (!editing) {
            String v = format(TunerFields.getDouble(cfg, def));
            g.m_280137_(f_96547_, f_96547_.m_92834_(v, valueW - 2), valueX + valueW / 2, y + 4, can ? 0xFFFFFFFF : DISABLED);
        }
        smallButton(g, minusX, y + 2, btnW, "-", can, mx, my);
        smallButton(g, plusX, y + 2, btnW, "+", can, mx, my);
    }

    private void smallButton(GuiGraphics g, int x, int y, int w, String glyph, boolean enabled, int mx, int my) {
        // The hover test spans the button's own height, FIELD_ROW - 4.
        boolean hover = enabled && mx >= x && mx < x + w && my >= y && my < y + FIELD_ROW - 4;
        g.m_280509_(x, y, x + w, y + FIELD_ROW - 4, hover ? 0xFF3C6E99 : 0xFF2A3546);
        g.m_280137_(f_96547_, glyph, x + w / 2 + 1, y + 2, enabled ? 0xFFFFFFFF : DISABLED);
    }

    /** Tooltips after a short hover delay (field labels + bone chips). */
    private void renderTooltips(GuiGraphics g, int mx, int my) {
        String key = null;
        List<Component> lines = new ArrayList<>();
        // Field tooltips are suppressed during a drag or inline edit so they do not cover the
        // value.
        if (overRight(mx, my) && my >= listTop && my < listBottom && dragDef == null && editingDef == null) {
            for (RowHit hit : rowHits) {
                if (my < hit.y() || my >= hit.y() + hit.h() || hit.row().isHeader()) continue;
                TunerFields.Def def = hit.row().def();
                key = def.key();
                lines.add(Component.m_237115_(def.labelKey()).m_130938_(s -> s.m_178520_(0x5FD0FF)));
                // The tooltip line is added only when its translation key exists.
                if (I18n.m_118936_(def.tooltipKey())) lines.add(Component.m_237115_(def.tooltipKey()));
                if (!editable(def.key())) {
                    lines.add(Component.m_237115_("gui.dalmedex.tuner.tip.locked").m_130938_(s -> s.m_178520_(0xFF6B6B)));
                } else if (def.kind() == TunerFields.Kind.DOUBLE) {
                    lines.add(Component.m_237115_("gui.dalmedex.tuner.tip.drag").m_130938_(s -> s.m_178520_(0x8C9BB0)));
                }
                // In INDIVIDUAL, editable fields also show the base value, formatted as On/Off or
                // by format.
                if (scope == Scope.INDIVIDUAL && baseCfg != null && editable(def.key())) {
                    String base = (def.kind() == TunerFields.Kind.BOOLEAN)
                            ? I18n.m_118938_(TunerFields.getBool(baseCfg, def) ? "options.on" : "options.off", new Object[0])
                            : format(TunerFields.getDouble(baseCfg, def));
                    lines.add(Component.m_237110_("gui.dalmedex.tuner.tip.base", base).m_130938_(s -> s.m_178520_(0x8C9BB0)));
                }
                break;
            }
        } else if (my >= bonesTop && my < bonesBottom) {
            for (ChipHit hit : chipHits) {
                if (!hit.contains(mx, my)) continue;
                BoneGroups.Entry e = hit.entry();
                // The bone: prefix keeps a bone name from matching a field key, so moving between
                // them restarts the hover delay.
                key = "bone:" + e.name();
                lines.add(Component.m_237113_(e.name()).m_130938_(s -> s.m_178520_(0x5FD0FF)));
                lines.add(Component.m_237110_(e.locator() ? "gui.dalmedex.tuner.tip.locator"
                                : "gui.dalmedex.tuner.tip.bone",
                        Component.m_237115_(e.group().langKey), e.depth()));
                lines.add(Component.m_237115_("gui.dalmedex.tuner.tip.bone_click")
                        .m_130938_(s -> s.m_178520_(0x8C9BB0)));
                break;
            }
        }
        // Leaving every target resets the key, so coming back starts the delay again.
        if (key == null) {
            hoverKey = null;
            return;
        }
        if (!key.equals(hoverKey)) {
            hoverKey = key;
            hoverSince = System.currentTimeMillis();
        }
        // 350 ms must pass on the same target before the tooltip shows.
        if (System.currentTimeMillis() - hoverSince < 350) return;

        List<FormattedCharSequence> wrapped = new ArrayList<>();
        // Lines are wrapped at 220 px before drawing.
        for (Component c : lines) wrapped.addAll(f_96547_.m_92923_(c, 220));
        g.m_280245_(f_96547_, wrapped, mx, my);
    }

    // ===== row / hit records =====

    private record Row(TunerFields.Section section, TunerFields.Def def) {
        /**
         * Header rows carry only a section; field rows carry a def as well.
         */
        boolean isHeader() { return def == null; }
    }

    /**
     * Geometry of one row as drawn in the last frame, used for clicks, the drag release and
     * tooltips.
     */
    private record RowHit(Row row, int y, int h, int valueX, int valueW, int minusX, int plusX, int btnW) {}

    private record ChipHit(int x, int y, int w, int h, BoneGroups.Entry entry) {
        boolean contains(double mx, double my) { return mx >= x && mx < x + w && my >= y && my < y + h; }
    }

    /**
     * Position and size of one chain icon plus the chain index and action code that chainAction
     * applies.
     */
    private record ChainHit(int x, int y, int w, int h, int index, int action) {
        static final int UP = 0;
        static final int DOWN = 1;
        static final int REMOVE = 2;
        static final int SELECT = 3;

        boolean contains(double mx, double my) { return mx >= x && mx < x + w && my >= y && my < y + h; }
    }
}

/*
 * Builds a scrollable settings editor over the shared DalmeDexConfig root. buildRows calls RowList
 * helpers in display order. Each helper reads the current value once, wraps a widget whose
 * callback writes straight into root and raises dirty, then appends a FieldRow; SectionRow entries
 * only draw headings. dirty is the one flag all editors share, and it is cleared before
 * DalmeDexConfig.saveNow runs, either when the tuner button leaves for SeatTunerScreen or in
 * m_7861_. The mount check is repeated at press time, so a rider who dismounted after the screen
 * was built cannot open the tuner.
 */
package com.dalmedex.client;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.capability.FlightData;
import com.dalmedex.capability.FlightDataProvider;
import com.dalmedex.config.DalmeDexConfig;

import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.ContainerObjectSelectionList;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Editor grafico de DalmeDexConfig: filas en dos columnas (etiqueta a la izquierda,
 * control a la derecha), agrupadas con encabezados de seccion.
 *
 * Los cambios se marcan como pendientes y se guardan con [DalmeDexConfig.saveNow] al
 * cerrar el screen o al abrir el tuner de asiento.
 */
public final class DalmeDexConfigScreen extends Screen {

    /**
     * Vertical layout in pixels. The list starts 46 below the top, or 58 when the remote-server
     * warning needs its extra 12. It stops 30 above the bottom, and every row, headings included,
     * is 22 tall. The widths below are the right-aligned control widths used by FieldRow.
     */
    private static final int LIST_TOP = 46;
    private static final int LIST_BOTTOM_MARGIN = 30;
    private static final int ROW_HEIGHT = 22;
    private static final int NUMBER_WIDTH = 70;
    private static final int CHOICE_WIDTH = 120;
    private static final int CHECKBOX_WIDTH = 20;

    /**
     * Text colours for the title, section headings, row labels and the remote-server warning,
     * passed unchanged to the draw calls.
     */
    private static final int TITLE_COLOR = 0xFF5FD0FF;
    private static final int SECTION_COLOR = 0xFFFFC44D;
    private static final int LABEL_COLOR = 0xFFFFFFFF;
    private static final int WARN_COLOR = 0xFFFF8080;

    /**
     * The five values each Leawind choice row cycles through. The selected string is stored
     * verbatim in leawindRotateModeA or leawindRotateModeB.
     */
    private static final String[] LEAWIND_MODES = new String[]{
        "NONE", "CAMERA_CROSSHAIR", "INTEREST_POINT", "MOVING_DIRECTION", "PARALLEL_WITH_CAMERA"
    };

    /**
     * Screen that m_7379_ switches back to when the user leaves.
     */
    private final Screen parent;
    /**
     * Fetched once at construction. Every getter and setter lambda in buildRows reads and writes
     * this same object, so edits land here as they are made, and only writing them out waits for
     * saveNow.
     */
    private final DalmeDexConfig.Root root = DalmeDexConfig.root();

    /**
     * Created anew each time m_7856_ runs, then filled by buildRows.
     */
    private RowList list;
    /**
     * Set by every widget callback after a value is accepted. Checked and cleared right before
     * each saveNow, so one batch of edits is saved once.
     */
    private boolean dirty;
    /**
     * Computed in m_7856_. It shifts the list down 12 pixels and makes m_88315_ draw the warning
     * line.
     */
    private boolean remoteServerWarning;

    /**
     * The title text is fixed. parent is kept only so m_7379_ can return to it.
     */
    public DalmeDexConfigScreen(Screen parent) {
        super(Component.m_237113_("DalmeDex"));
        this.parent = parent;
    }

    /**
     * Rebuilds everything on each call: it picks the list top, creates and fills a fresh RowList,
     * then adds the two buttons. Because the list is recreated, every widget starts from root's
     * current values.
     */
    @Override
    protected void m_7856_() {
        // True when f_91073_ is non-null and m_91090_() is false. This is the case the warning
        // text describes as another server, whose own config governs the [servidor] rows.
        remoteServerWarning = f_96541_.f_91073_ != null && !f_96541_.m_91090_();
        // With the warning, the list starts at 58 instead of 46, leaving room for the line drawn
        // at y 22.
        int top = remoteServerWarning ? LIST_TOP + 12 : LIST_TOP;
        // The list spans from top down to 30 pixels above the screen bottom; on a 240-tall screen
        // that is 46 to 210. The gap below holds the two buttons placed at f_96544_ - 24.
        list = new RowList(f_96541_, f_96543_, f_96544_, top, f_96544_ - LIST_BOTTOM_MARGIN, ROW_HEIGHT);
        buildRows();
        m_142416_(list);

        // Leaving goes through m_7379_, which only switches back to parent; pending edits are
        // saved in m_7861_. The button sits right of centre: on a 400-wide screen it spans x 204
        // to 324.
        Button done = Button.m_253074_(Component.m_237113_("Listo"), b -> m_7379_())
            .m_252987_(f_96543_ / 2 + 4, f_96544_ - 24, 120, 20)
            .m_253136_();
        m_142416_(done);

        // Checked once while building. It picks the tooltip key and the f_93623_ flag, so both
        // reflect the mount state at the moment the screen was built.
        PokemonEntity mount = mountedPokemon();
        // Placed left of centre, from f_96543_ / 2 - 124 to f_96543_ / 2 - 4. That leaves an
        // 8-pixel gap before the Listo button, so the pair is centred.
        Button tuner = Button.m_253074_(Component.m_237115_("gui.dalmedex.config.open_tuner"), b -> {
            // Re-checked at press time, since the rider may have dismounted after the screen was
            // built. With no mount, the press does nothing at all, not even a save.
            PokemonEntity m = mountedPokemon();
            if (m != null) {
                // guardar los cambios pendientes antes de cambiar de pantalla.
                if (dirty) {
                    dirty = false;
                    DalmeDexConfig.saveNow();
                }
                // SeatTunerScreen receives only the mount. Nothing here links it back to this
                // screen or to parent.
                f_96541_.m_91152_(new SeatTunerScreen(m));
            }
        }).m_252987_(f_96543_ / 2 - 124, f_96544_ - 24, 120, 20)
         .m_257505_(Tooltip.m_257550_(
             Component.m_237115_(mount != null
                 ? "gui.dalmedex.config.open_tuner.tooltip"
                 : "gui.dalmedex.config.open_tuner.need_mount")))
         .m_253136_();
        // Uses the same null test as the tooltip choice above, so the flag and the tooltip always
        // agree.
        tuner.f_93623_ = mount != null;
        m_142416_(tuner);
    }

    /** El Pokemon del que sea jinete cliente ahora mismo, o null. Para el acceso al tuner. */
    private PokemonEntity mountedPokemon() {
        // Guards both f_96541_ and its f_91074_ before dereferencing, returning null instead of
        // failing.
        if (f_96541_ == null || f_96541_.f_91074_ == null) {
            return null;
        }
        // Only a PokemonEntity returned by m_20202_ qualifies. Any other value, including null,
        // falls through to the final return null.
        if (f_96541_.f_91074_.m_20202_() instanceof PokemonEntity p) {
            // The entity also needs FlightData with mounted set. Missing data or mounted false
            // both yield null.
            FlightData data = FlightDataProvider.getOrNull(p);
            return (data != null && data.mounted) ? p : null;
        }
        return null;
    }

    /**
     * Rows appear in the order of these calls. Each call binds one root field through a getter,
     * read once for the widget's starting value, and a setter run on every accepted edit. Number
     * rows accept any double and integer rows any int; text rows take the raw string. The ranges
     * given in tooltips are advice only, since nothing here clamps or validates them.
     */
    private void buildRows() {
        // === General de montura ===
        list.section("General");
        // Boolean rows use a Checkbox whose press writes the new state into root at once.
        list.bool("Cualquier voladora nativa",
            "Cualquier especie cuyo FlyBehaviour de Cobblemon declare canFly=true es montable "
                + "con valores por defecto, aunque no tenga entrada propia en \"species\".",
            () -> root.allowAnyNativeFlyer, v -> root.allowAnyNativeFlyer = v);
        list.bool("Deducir Surf/Buceo",
            "Solo para especies SIN entrada propia: deducir Surf y Buceo de "
                + "canWalkOnWater/canBreatheUnderwater de Cobblemon.",
            () -> root.autoDetectWaterAbilities, v -> root.autoDetectWaterAbilities = v);
        list.bool("Bloquear si esta ocupado",
            "Impide montar cuando otro sistema tiene ocupado al Pokemon (batalla, pokeball, otro mod).",
            () -> root.blockMountWhenBusy, v -> root.blockMountWhenBusy = v);
        // The stored value is shown through formatDouble. Replacing the text with 0.3 one key at a
        // time writes 0.0 after "0" and again after "0.", then 0.3, because each of those strings
        // parses.
        list.number("Suavizado de raton montado",
            "0 = desactivado, 1 = maximo. Deliberadamente sutil: bastante menos que el de Minecraft.",
            () -> root.mountedMouseSmoothing, v -> root.mountedMouseSmoothing = v);
        list.bool("Lineas de velocidad",
            "Haces de luz en pantalla al acelerar en vuelo.",
            () -> root.speedLinesEnabled, v -> root.speedLinesEnabled = v);
        list.number("Opacidad lineas velocidad", "0 = invisible, 1 = opaco.",
            () -> root.speedLinesOpacity, v -> root.speedLinesOpacity = v);
        list.number("Inclinacion de camara",
            "Cuanto se inclina la camara con el alabeo del Pokemon. 1.0 = igual que el modelo, 0 = camara siempre horizontal.",
            () -> root.cameraRollFactor, v -> root.cameraRollFactor = v);
        list.number("Tolerancia camara 1ra persona",
            "A cuantos bloques de los ojos puede estar la camara y seguir contando como primera persona (para decidir si se inclina).",
            () -> root.firstPersonCameraTolerance, v -> root.firstPersonCameraTolerance = v);
        list.bool("Debug inclinacion camara",
            "Escribe en el log, una vez por segundo, por que el alabeo de camara vale lo que vale.",
            () -> root.debugCameraRoll, v -> root.debugCameraRoll = v);
        // The tooltip asks for 1.0 or -1.0, but the field stores any double that parses, such as
        // 0.5.
        list.number("Sentido de viraje",
            "1.0 o -1.0. Cambialo si el Pokemon se inclina hacia el lado equivocado al virar.",
            () -> root.rollDirection, v -> root.rollDirection = v);
        list.number("Sentido de tonel",
            "1.0 o -1.0, independiente del de viraje (W + A/D).",
            () -> root.barrelRollDirection, v -> root.barrelRollDirection = v);
        list.number("Sentido de cabeceo",
            "1.0 o -1.0. Cambialo si el cabeceo visual al subir/bajar sale invertido.",
            () -> root.pitchDirection, v -> root.pitchDirection = v);
        list.number("Fuerza zoom sprint",
            "Cuanto se abre el campo de vision al acelerar (0.12 = 12%). 0 lo desactiva.",
            () -> root.sprintZoomStrength, v -> root.sprintZoomStrength = v);
        // The CycleButton starts at the current root value. Each click advances through
        // LEAWIND_MODES and writes the chosen string.
        list.choice("Modo Leawind (tecla V, A)",
            "Primer modo entre los que alterna la tecla V con Leawind's Third Person instalado.",
            LEAWIND_MODES, () -> root.leawindRotateModeA, v -> root.leawindRotateModeA = v);
        list.choice("Modo Leawind (tecla V, B)",
            "Segundo modo entre los que alterna la tecla V con Leawind's Third Person instalado.",
            LEAWIND_MODES, () -> root.leawindRotateModeB, v -> root.leawindRotateModeB = v);

        // === Impulso de cohete (servidor) ===
        list.section("Impulso de cohete  [servidor]");
        // From here on, sections tagged [servidor] are the ones the warning drawn in m_88315_
        // refers to.
        list.bool("Activado",
            "Usar un cohete en vuelo da un empujon, como con los elitros.",
            () -> root.fireworkBoostEnabled, v -> root.fireworkBoostEnabled = v);
        list.number("Fuerza", "Multiplicador de velocidad al arrancar el impulso. Decae hasta 1.",
            () -> root.fireworkBoostStrength, v -> root.fireworkBoostStrength = v);
        // Integer rows use Integer.parseInt. Typing "40" stores 40, while "2.5" or an empty box
        // leaves the previous value untouched.
        list.integer("Duracion (ticks)", "Cuanto dura el impulso. 40 = 2 segundos.",
            () -> root.fireworkBoostTicks, v -> root.fireworkBoostTicks = v);
        list.number("Apertura de FOV", "Cuanto se abre el campo de vision durante el impulso (0.28 = 28%).",
            () -> root.fireworkBoostFov, v -> root.fireworkBoostFov = v);
        list.number("Sacudida de camara", "Amplitud de la sacudida de camara, en grados. 0 la desactiva.",
            () -> root.fireworkBoostShake, v -> root.fireworkBoostShake = v);

        // === Embestida y pisoton al aterrizar (servidor) ===
        list.section("Embestida  [servidor]");
        list.bool("Activada",
            "Picar (dive) o llevar el impulso de cohete activo puede embestir a otras entidades.",
            () -> root.ramAttackEnabled, v -> root.ramAttackEnabled = v);
        list.number("Intensidad minima de picado",
            "0..1. Por debajo de esto, picar no cuenta como suficiente velocidad para embestir.",
            () -> root.ramMinDiveIntensity, v -> root.ramMinDiveIntensity = v);
        list.number("Dano minimo", "Dano al golpear a intensidad minima.",
            () -> root.ramDamageMin, v -> root.ramDamageMin = v);
        list.number("Dano maximo",
            "Dano al golpear a maxima intensidad (picado a tope o cohete recien usado).",
            () -> root.ramDamageMax, v -> root.ramDamageMax = v);
        list.number("Empuje", "Fuerza del empujon aplicado al objetivo golpeado.",
            () -> root.ramKnockback, v -> root.ramKnockback = v);
        list.integer("Espera entre golpes (ticks)", "Antes de poder volver a embestir al MISMO objetivo.",
            () -> root.ramHitCooldownTicks, v -> root.ramHitCooldownTicks = v);

        list.section("Pisoton al aterrizar  [servidor]");
        list.bool("Activado",
            "Aterrizar picando (dive) o con el cohete activo genera un impacto en el suelo.",
            () -> root.landingStompEnabled, v -> root.landingStompEnabled = v);
        list.number("Angulo minimo de picado",
            "En GRADOS (65 = bastante picado, 90 = solo vertical). Es tambien la frontera con el "
                + "blocksmash: por encima manda el pisoton, por debajo el blocksmash.",
            () -> root.landingStompMinAngleDegrees, v -> root.landingStompMinAngleDegrees = v);
        list.number("Dano minimo", "Dano en el centro del area a intensidad minima.",
            () -> root.landingStompDamageMin, v -> root.landingStompDamageMin = v);
        list.number("Dano maximo", "Dano en el centro del area a maxima intensidad.",
            () -> root.landingStompDamageMax, v -> root.landingStompDamageMax = v);
        list.number("Empuje", "Fuerza del empuje hacia fuera. Cae linealmente con la distancia al centro.",
            () -> root.landingStompKnockback, v -> root.landingStompKnockback = v);
        list.number("Radio (bloques)", "Radio base del area. Se escala con el tamano del Pokemon.",
            () -> root.landingStompRadius, v -> root.landingStompRadius = v);

        list.section("Efecto elemental del pisoton  [servidor]");
        list.bool("Activado",
            "El tipo del Pokemon anade su propio efecto: Fuego quema, Veneno deja nube toxica, "
                + "Volador lanza por los aires, Electrico invoca rayos, Dragon hace fuego azul sin "
                + "quemar, Fantasma ciega.",
            () -> root.stompElementalEnabled, v -> root.stompElementalEnabled = v);
        list.number("Dano elemental base",
            "Dano extra a intensidad maxima, antes de escalar por nivel y Ataque Especial.",
            () -> root.stompElementalDamageBase, v -> root.stompElementalDamageBase = v);
        list.bool("Colocar bloques de fuego",
            "Dejar que Fuego y Dragon prendan bloques. Respeta ademas la gamerule mobGriefing.",
            () -> root.stompFireBlocksEnabled, v -> root.stompFireBlocksEnabled = v);
        list.number("Segundos ardiendo (Fuego)", "Cuanto arden los alcanzados por un pisoton de tipo Fuego.",
            () -> root.stompBurnSeconds, v -> root.stompBurnSeconds = v);
        list.number("Segundos nube toxica (Veneno)", "Duracion de la nube de veneno.",
            () -> root.stompPoisonCloudSeconds, v -> root.stompPoisonCloudSeconds = v);
        list.number("Segundos de ceguera (Fantasma)", "Duracion de la ceguera.",
            () -> root.stompBlindnessSeconds, v -> root.stompBlindnessSeconds = v);
        list.number("Fuerza de lanzamiento (Volador)", "Cuanto se lanza por los aires a los alcanzados.",
            () -> root.stompWindLaunchStrength, v -> root.stompWindLaunchStrength = v);
        list.integer("Numero de rayos (Electrico)",
            "Cuantos rayos caen a intensidad maxima. Son visuales: el dano sale de la formula del pisoton.",
            () -> root.stompLightningCount, v -> root.stompLightningCount = v);

        list.section("Escalado de dano por stats  [servidor]");
        list.number("Influencia de stats",
            "0 = dano fijo de config, 1 = escalado completo por nivel y Ataque Especial.",
            () -> root.impactStatInfluence, v -> root.impactStatInfluence = v);
        list.number("Nivel de referencia", "Nivel que corresponde al multiplicador 1.0.",
            () -> root.impactLevelReference, v -> root.impactLevelReference = v);
        list.number("Ataque Esp. de referencia", "Ataque Especial que corresponde al multiplicador 1.0.",
            () -> root.impactSpecialAttackReference, v -> root.impactSpecialAttackReference = v);
        list.number("Multiplicador minimo", "Suelo del escalado por stats.",
            () -> root.impactStatMinMultiplier, v -> root.impactStatMinMultiplier = v);
        list.number("Multiplicador maximo", "Techo del escalado por stats.",
            () -> root.impactStatMaxMultiplier, v -> root.impactStatMaxMultiplier = v);
        list.number("Influencia de velocidad",
            "0 = el dano no depende de la velocidad, 1 = escalado completo. Se multiplica sobre el de stats.",
            () -> root.impactSpeedInfluence, v -> root.impactSpeedInfluence = v);
        list.number("Velocidad de referencia", "Velocidad (bloques/tick) que corresponde al multiplicador 1.0.",
            () -> root.impactSpeedReference, v -> root.impactSpeedReference = v);
        list.number("Mult. velocidad minimo", "Suelo del escalado por velocidad.",
            () -> root.impactSpeedMinMultiplier, v -> root.impactSpeedMinMultiplier = v);
        list.number("Mult. velocidad maximo", "Techo del escalado por velocidad.",
            () -> root.impactSpeedMaxMultiplier, v -> root.impactSpeedMaxMultiplier = v);

        // === Blocksmash (servidor) ===
        list.section("Blocksmash (romper bloques)  [servidor]");
        list.bool("Activado",
            "Volar rapido contra bloques los revienta (lados y cara inferior). Respeta la gamerule mobGriefing.",
            () -> root.blockSmashEnabled, v -> root.blockSmashEnabled = v);
        list.number("Ancho minimo del Pokemon",
            "Por debajo de esto solo atraviesa HOJAS, por rapido que vaya.",
            () -> root.blockSmashMinWidth, v -> root.blockSmashMinWidth = v);
        list.number("Velocidad minima",
            "Velocidad REAL medida (bloques/tick) para que el choque rompa algo. Subelo si rompe demasiado facil.",
            () -> root.blockSmashMinSpeed, v -> root.blockSmashMinSpeed = v);
        list.bool("Exigir sprint",
            "Solo romper llevando sprint pulsado: embestir un muro debe ser deliberado.",
            () -> root.blockSmashRequireSprint, v -> root.blockSmashRequireSprint = v);
        list.number("Angulo de bajada maximo",
            "En GRADOS. Bajando mas que esto no se rompe nada: el suelo es del pisoton (que no rompe bloques).",
            () -> root.blockSmashMaxDownAngleDegrees, v -> root.blockSmashMaxDownAngleDegrees = v);
        list.integer("Bloqueo entre choques (ticks)",
            "Espera tras romper antes de poder volver a romper. Evita encadenar explosiones y los "
                + "tirones de movimiento.",
            () -> root.blockSmashCooldownTicks, v -> root.blockSmashCooldownTicks = v);
        list.number("Radio de destruccion", "Radio de la explosion al reventar. Se escala con el tamano.",
            () -> root.blockSmashRadius, v -> root.blockSmashRadius = v);
        list.number("Dureza maxima",
            "Piedra 1.5, deepslate 3, obsidiana 50. Lo irrompible (bedrock) nunca se toca.",
            () -> root.blockSmashMaxHardness, v -> root.blockSmashMaxHardness = v);
        list.integer("Duracion del frenazo (ticks)", "Cuanto dura la desaceleracion tras romper.",
            () -> root.blockSmashSlowdownTicks, v -> root.blockSmashSlowdownTicks = v);
        list.number("Factor de frenazo", "Velocidad justo despues de romper (0.45 = 45% de la normal).",
            () -> root.blockSmashSlowdownFactor, v -> root.blockSmashSlowdownFactor = v);
        list.bool("Proteger cofres y similares",
            "No romper nada con inventario o datos propios (cofres, spawners, shulkers).",
            () -> root.blockSmashProtectBlockEntities, v -> root.blockSmashProtectBlockEntities = v);
        list.bool("Soltar objetos", "Los bloques rotos sueltan sus drops.",
            () -> root.blockSmashDropItems, v -> root.blockSmashDropItems = v);

        // === TP-Fly / Auto-Fly ===
        list.section("TP-Fly y Auto-Fly  [servidor]");
        list.bool("/tpfly activado",
            "Escena cinematica: tu Pokemon te recoge y el viaje ocurre tras un fundido a negro. Dura lo mismo vaya donde vaya.",
            () -> root.tpFlyEnabled, v -> root.tpFlyEnabled = v);
        list.bool("/autofly activado",
            "Vuelo automatico REAL hasta el destino, en modo crucero (despegue, arco de subida, crucero, arco de bajada y llegada suave).",
            () -> root.autoFlyEnabled, v -> root.autoFlyEnabled = v);
        list.number("Angulo de subida/bajada",
            "Autofly: angulo maximo (grados) de los arcos de subida y bajada. Mas bajo = arcos mas largos y suaves.",
            () -> root.autoFlyClimbAngleDegrees, v -> root.autoFlyClimbAngleDegrees = v);
        list.number("Aceleracion de salida", "Autofly: aceleracion maxima al arrancar (bloques/tick por tick).",
            () -> root.autoFlyAccel, v -> root.autoFlyAccel = v);
        list.number("Frenado de llegada",
            "Autofly: deceleracion al llegar (bloques/tick por tick). Decide a que distancia empieza a frenar.",
            () -> root.autoFlyBrakeDecel, v -> root.autoFlyBrakeDecel = v);
        list.number("Altura de despegue",
            "Autofly: subida vertical inicial desde el suelo, en bloques, antes de empezar el arco.",
            () -> root.autoFlyLiftoffHeight, v -> root.autoFlyLiftoffHeight = v);
        list.bool("Menu de Xaero's World Map  [cliente]",
            "Anade 'TP-Fly aqui' y 'Auto-Fly aqui' al menu de clic derecho del mapa.",
            () -> root.xaeroMapIntegration, v -> root.xaeroMapIntegration = v);
        list.number("Multiplicador crucero",
            "Velocidad de crucero = velocidad de sprint x esto. OJO: a 5x se generan chunks mas "
                + "rapido de lo que el servidor los envia en muchos mundos.",
            () -> root.cruiseSpeedMultiplier, v -> root.cruiseSpeedMultiplier = v);
        list.number("Aceleracion crucero",
            "Cuanto sube o baja la velocidad por tick al acelerar hasta crucero y al frenar para aterrizar (bloques/tick).",
            () -> root.cruiseAcceleration, v -> root.cruiseAcceleration = v);
        list.number("Altitud de crucero", "Altura de crucero deseada. Se recorta al limite de construccion.",
            () -> root.cruiseAltitude, v -> root.cruiseAltitude = v);
        list.number("Margen de altitud", "Margen sobre el terreno mas alto de la ruta.",
            () -> root.altitudeClearance, v -> root.altitudeClearance = v);
        list.number("Velocidad vertical maxima",
            "Bloques por tick, tope de la velocidad vertical en el vuelo automatico.",
            () -> root.ascendSpeed, v -> root.ascendSpeed = v);
        list.number("Distancia de descenso", "A que distancia del destino empieza la bajada.",
            () -> root.descentDistance, v -> root.descentDistance = v);
        list.number("Picado de camara crucero", "Picado de la camara durante el crucero, en grados.",
            () -> root.cruisePitchDegrees, v -> root.cruisePitchDegrees = v);
        list.integer("Paso de muestreo terreno", "Cada cuantos bloques se muestrea el terreno para la altura segura.",
            () -> root.terrainSampleStep, v -> root.terrainSampleStep = v);
        list.number("Distancia camara cinematica",
            "Base para calcular los planos de camara en tripode de la escena cinematica.",
            () -> root.cinematicCameraDistance, v -> root.cinematicCameraDistance = v);

        // === Riendas (aparcadas por defecto) ===
        list.section("Riendas (aparcadas)");
        // This row keeps the reins toggle editable here even though it ships switched off.
        list.bool("Activadas", "APARCADO por defecto: el codigo funciona entero pero viene apagado.",
            () -> root.reinsEnabled, v -> root.reinsEnabled = v);
        // Text rows store every change unparsed. A partial entry such as "FF8" is written to root
        // as typed, and no six-digit hex check is made here.
        list.text("Color (RRGGBB)", "Color de la cuerda en hexadecimal, sin '#'.",
            () -> root.reinsColor, v -> root.reinsColor = v);
        list.number("Grosor", "Grosor de la cuerda en bloques.",
            () -> root.reinsWidth, v -> root.reinsWidth = v);
        list.number("Combadura", "Cuanto cuelga la cuerda por el peso, en bloques, en su punto medio.",
            () -> root.reinsSag, v -> root.reinsSag = v);
        list.number("Movimiento de brazos",
            "0 (quietos) a 1 (completo). Escala las tres animaciones de riendas a la vez.",
            () -> root.reinsArmMotion, v -> root.reinsArmMotion = v);

        // === Esquiva (experimental) ===
        list.section("Esquiva (experimental)");
        list.bool("Activada",
            "Esquiva en vuelo (Alt izquierdo + direccion). EXPERIMENTAL: sigue en fase de prueba.",
            () -> root.dodgeEnabled, v -> root.dodgeEnabled = v);
        list.number("Impulso", "Desplazamiento extra por tick durante el esquive, en bloques.",
            () -> root.dodgeImpulse, v -> root.dodgeImpulse = v);
        list.integer("Duracion (ticks)", "Cuantos ticks dura el empujon del esquive.",
            () -> root.dodgeDurationTicks, v -> root.dodgeDurationTicks = v);
        list.integer("Enfriamiento (ticks)", "Ticks de espera antes de poder volver a esquivar.",
            () -> root.dodgeCooldownTicks, v -> root.dodgeCooldownTicks = v);

        // === Estela de alas ===
        list.section("Estela de alas");
        list.bool("Activada", "Interruptor general. Por especie: species.<id>.wingTrailEnabled.",
            () -> root.wingTrailEnabled, v -> root.wingTrailEnabled = v);
        list.text("Color (RRGGBB)", "Color de la estela en hexadecimal, sin '#'.",
            () -> root.wingTrailColor, v -> root.wingTrailColor = v);
        list.number("Grosor", "Grosor de la cinta en bloques, en su parte mas ancha (la punta del ala).",
            () -> root.wingTrailWidth, v -> root.wingTrailWidth = v);
        list.number("Opacidad", "Opacidad maxima de la cinta (0 a 1), en la punta del ala.",
            () -> root.wingTrailAlpha, v -> root.wingTrailAlpha = v);
        list.integer("Longitud", "Cuantos puntos guarda la cola. Mas puntos = estela mas larga.",
            () -> root.wingTrailLength, v -> root.wingTrailLength = v);
        list.integer("Suavizado", "Subdivisiones por tramo (Catmull-Rom). Mas alto = curva mas lisa; 1 la deja recta.",
            () -> root.wingTrailSmoothing, v -> root.wingTrailSmoothing = v);
        list.bool("Solo al esprintar", "Mostrar la estela solo al acelerar (Ctrl) en vez de en todo vuelo.",
            () -> root.wingTrailOnlyWhenSprinting, v -> root.wingTrailOnlyWhenSprinting = v);
        list.number("Velocidad minima",
            "Bloques/tick minimos para que aparezca la estela. Referencia: crucero ~0.5, sprint ~0.85, picado ~1.5.",
            () -> root.wingTrailMinSpeed, v -> root.wingTrailMinSpeed = v);
        list.number("Rango de aparicion",
            "Margen (bloques/tick) por encima del minimo en el que la estela gana opacidad y grosor en vez de aparecer de golpe.",
            () -> root.wingTrailFadeInRange, v -> root.wingTrailFadeInRange = v);

        // === Vision bajo el agua ===
        list.section("Vision bajo el agua");
        list.bool("Activada", "Al bucear montado, aleja la niebla del agua para ver mucho mas lejos.",
            () -> root.underwaterVisionEnabled, v -> root.underwaterVisionEnabled = v);
        list.number("Distancia", "Distancia de vision bajo el agua montado, en bloques.",
            () -> root.underwaterVisionDistance, v -> root.underwaterVisionDistance = v);

        // === CatchMe ===
        list.section("CatchMe  [servidor]");
        list.bool("Activado",
            "Llamada en marcha con shift + tecla de CatchMe: tu Pokemon viene a recogerte y te monta.",
            () -> root.pickupEnabled, v -> root.pickupEnabled = v);
        list.bool("Sacar desde la party",
            "Si no hay ningun Pokemon tuyo fuera, sacar el seleccionado de la party (o el primero que sirva).",
            () -> root.catchMeSummonFromParty, v -> root.catchMeSummonFromParty = v);
        list.bool("Rescate en caida",
            "Cayendo sin montura, la llamada saca a un VOLADOR para que te recoja en el aire. Solo especies con vuelo.",
            () -> root.catchMeRescueEnabled, v -> root.catchMeRescueEnabled = v);
        list.integer("Duracion de la llegada (ticks)",
            "El Pokemon llega en este tiempo, te muevas o no (20 = 1 segundo).",
            () -> root.catchMeApproachTicks, v -> root.catchMeApproachTicks = v);
        list.bool("Cambiar de montura en marcha",
            "Llamar a otro Pokemon estando montado cambia de montura conservando la inercia.",
            () -> root.catchMeAllowRideSwitch, v -> root.catchMeAllowRideSwitch = v);
        list.number("Distancia de aparicion", "A que distancia del jugador aparece el Pokemon antes de venir a por el.",
            () -> root.pickupSpawnDistance, v -> root.pickupSpawnDistance = v);
        list.integer("Tiempo maximo (ticks)", "Ticks maximos de una recogida antes de reintentar.",
            () -> root.pickupTimeoutTicks, v -> root.pickupTimeoutTicks = v);
        list.number("Distancia de contacto", "Distancia a la que se considera que te ha alcanzado y te monta.",
            () -> root.pickupContactDistance, v -> root.pickupContactDistance = v);
        list.number("Multiplicador de velocidad",
            "Cuanto mas rapido va durante la recogida respecto a su sprint de vuelo.",
            () -> root.pickupSpeedMultiplier, v -> root.pickupSpeedMultiplier = v);
        list.bool("Auto-montar al caer encima", "Montar automaticamente al caer encima de tu propio Pokemon.",
            () -> root.pickupAutoMountOnFall, v -> root.pickupAutoMountOnFall = v);

        // === Sunrider ===
        list.section("Sunrider (cetro)  [servidor]");
        list.bool("Activado",
            "Cetro con forma de sol: efectos segun el tipo de la montura, registro de monturas "
                + "y foco de ataque para Cobble Strike.",
            () -> root.sunriderEnabled, v -> root.sunriderEnabled = v);
        list.bool("Efectos solo montado",
            "Los efectos por tipo (resistencia al fuego, respiracion acuatica...) solo mientras vas montado.",
            () -> root.sunriderEffectsRequireMounted, v -> root.sunriderEffectsRequireMounted = v);
        list.integer("Duracion de efectos (ticks)",
            "Duracion de cada efecto; se renueva solo mientras se cumplan las condiciones.",
            () -> root.sunriderEffectDurationTicks, v -> root.sunriderEffectDurationTicks = v);
        // The 16-slot maximum in the tooltip is not applied by this field; any int that parses is
        // stored.
        list.integer("Huecos del registro",
            "Monturas que se pueden registrar en el cetro (maximo 16: 8 llamas y 8 huecos).",
            () -> root.sunriderRosterSize, v -> root.sunriderRosterSize = v);
        list.bool("Llamar desde el PC", "Permite llamar monturas registradas que esten guardadas en el PC.",
            () -> root.sunriderAllowPcSummon, v -> root.sunriderAllowPcSummon = v);
        list.integer("Vuelta al PC (ticks)",
            "Tras desmontar, una montura llamada desde el PC vuelve sola a su bola pasado este tiempo.",
            () -> root.sunriderPcRecallDelayTicks, v -> root.sunriderPcRecallDelayTicks = v);

        // === Sonido (cliente) ===
        list.section("Sonido  [cliente]");
        list.bool("Silbido de planeo", "Viento continuo al planear sin aletear, segun la velocidad.",
            () -> root.glideWhooshEnabled, v -> root.glideWhooshEnabled = v);
        list.number("Volumen del silbido", "0 a 1.",
            () -> root.glideWhooshVolume, v -> root.glideWhooshVolume = v);
    }

    /**
     * Only switches back to parent; saving is left to m_7861_.
     */
    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }

    @Override
    public void m_7861_() {
        // Guardar al cerrar si hubo cambios; un fallo al escribir se ignora.
        if (dirty) {
            // Cleared before writing. A write that throws is therefore swallowed and not retried
            // by a later call, and the edits remain only in root.
            dirty = false;
            try {
                DalmeDexConfig.saveNow();
            } catch (Throwable ignored) {
            }
        }
        // The superclass step runs whether or not a save was attempted.
        super.m_7861_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // m_280273_ paints first. The widgets from super, then the title and warning, are drawn
        // over it in that order.
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // Title centred at y 8. The warning below it sits at y 22, above a list that then starts
        // at 58.
        graphics.m_280137_(f_96547_, "DalmeDex", f_96543_ / 2, 8, TITLE_COLOR);
        if (remoteServerWarning) {
            graphics.m_280137_(f_96547_,
                "[servidor] no aplica en un server ajeno: usa su config/dalmedex.json",
                f_96543_ / 2, 22, WARN_COLOR);
        }
    }

    /** Numero sin notacion cientifica ni ceros de mas ("18.4" en vez de "18.400000000000002"). */
    private static String formatDouble(double v) {
        // Locale.ROOT keeps '.' as the decimal mark, which Double.parseDouble in number() needs to
        // read the text back. %.3f also avoids exponent notation and rounds to three places, so
        // 0.12345 shows as "0.123".
        String s = String.format(Locale.ROOT, "%.3f", v);
        // Strips trailing zeros, then a dangling dot. 18.400000000000002 becomes "18.400" and then
        // "18.4". 5.0 goes "5.000", "5.", "5". 100.0 keeps "100" because the dot stops the first
        // match, and 0.0 ends as "0".
        return s.replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    // ====================================================================================
    // Lista de filas

    private final class RowList extends ContainerObjectSelectionList<Row> {

        /**
         * y0 and y1 are the top and bottom edges computed in m_7856_. itemHeight is ROW_HEIGHT for
         * every row.
         */
        RowList(Minecraft mc, int width, int height, int y0, int y1, int itemHeight) {
            super(mc, width, height, y0, y1, itemHeight);
        }

        @Override
        public int m_5759_() {
            // Row width is capped at 360 and is otherwise 60 less than f_93388_: a value of 300
            // gives 240, and 500 gives 360.
            return Math.min(360, f_93388_ - 60);
        }

        @Override
        protected int m_5756_() {
            // Sitio para la barra de scroll a la derecha.
            return m_93520_() + 14;
        }

        /**
         * A heading occupies a full ROW_HEIGHT slot like any field row.
         */
        void section(String text) {
            m_7085_(new SectionRow(text));
        }

        /**
         * The getter is read only once, for the starting checked state. A change to root made
         * elsewhere shows only after m_7856_ rebuilds the list.
         */
        void bool(String label, String tooltip, BooleanSupplier getter, Consumer<Boolean> setter) {
            // Created at 0,0 with an empty message because FieldRow draws the label and moves the
            // box every frame.
            Checkbox box = new Checkbox(0, 0, CHECKBOX_WIDTH, 20, Component.m_237119_(), getter.getAsBoolean()) {
                @Override
                public void m_5691_() {
                    // super runs first so m_93840_() returns the state after the toggle; reading
                    // it earlier would store the old value.
                    super.m_5691_();
                    setter.accept(m_93840_());
                    dirty = true;
                }
            };
            m_7085_(new FieldRow(label, box, CHECKBOX_WIDTH, tooltip));
        }

        void number(String label, String tooltip, DoubleSupplier getter, DoubleConsumer setter) {
            // The label is also given to the box as its message, while the visible label is drawn
            // by FieldRow.
            EditBox box = new EditBox(f_96547_, 0, 0, NUMBER_WIDTH, 16, Component.m_237113_(label));
            box.m_94144_(formatDouble(getter.getAsDouble()));
            // The responder is attached after the starting text is set, so filling the box cannot
            // reach the setter or set dirty. A value rounded for display, such as 0.12345 shown as
            // "0.123", stays unrounded in root until the user edits the box.
            box.m_94151_(text -> {
                try {
                    // trim() lets " 1.5 " parse. Text that fails to parse leaves root and dirty as
                    // they were, keeping the last good value.
                    setter.accept(Double.parseDouble(text.trim()));
                    dirty = true;
                } catch (NumberFormatException ignored) {
                    // a mitad de escribir no hay numero: no se toca la config
                }
            });
            m_7085_(new FieldRow(label, box, NUMBER_WIDTH, tooltip));
        }

        void integer(String label, String tooltip, IntSupplier getter, IntConsumer setter) {
            EditBox box = new EditBox(f_96547_, 0, 0, NUMBER_WIDTH, 16, Component.m_237113_(label));
            // Same pattern as number(), but the starting text is the plain int. Integer.parseInt
            // rejects decimals, exponents and anything past the int range, such as "2147483648",
            // and the previous value is kept.
            box.m_94144_(String.valueOf(getter.getAsInt()));
            box.m_94151_(text -> {
                try {
                    setter.accept(Integer.parseInt(text.trim()));
                    dirty = true;
                } catch (NumberFormatException ignored) {
                }
            });
            m_7085_(new FieldRow(label, box, NUMBER_WIDTH, tooltip));
        }

        void text(String label, String tooltip, Supplier<String> getter, Consumer<String> setter) {
            EditBox box = new EditBox(f_96547_, 0, 0, NUMBER_WIDTH, 16, Component.m_237113_(label));
            box.m_94144_(getter.get());
            // No parsing here: each change, including an emptied box, is handed to the setter
            // unchanged and marks dirty.
            box.m_94151_(value -> {
                setter.accept(value);
                dirty = true;
            });
            m_7085_(new FieldRow(label, box, NUMBER_WIDTH, tooltip));
        }

        void choice(String label, String tooltip, String[] options,
                    Supplier<String> getter, Consumer<String> setter) {
            // Options come from the array passed in, and getter.get() selects the starting entry.
            CycleButton<String> button = CycleButton.m_168894_(Component::m_237113_)
                .m_168961_(options)
                .m_168948_(getter.get())
                .m_168929_() // the row's label is drawn beside it: the button shows the value alone
                .m_168936_(0, 0, CHOICE_WIDTH, 20, Component.m_237113_(label),
                    (cycleButton, value) -> {
                        // Runs each time the button moves to a new value. The value comes from
                        // options, so only entries of that array are written.
                        setter.accept(value);
                        dirty = true;
                    });
            m_7085_(new FieldRow(label, button, CHOICE_WIDTH, tooltip));
        }
    }

    /**
     * Common base so one list can hold both headings and field rows.
     */
    private abstract class Row extends ContainerObjectSelectionList.Entry<Row> {
    }

    private final class SectionRow extends Row {

        private final String text;

        SectionRow(String text) {
            this.text = text;
        }

        @Override
        public void m_6311_(GuiGraphics g, int index, int top, int left, int width, int height,
                         int mouseX, int mouseY, boolean hovering, float partialTick) {
            // Heading text is drawn at the row's left edge, (height - 9) / 2 below top, which is 6
            // pixels for a 22-pixel row.
            g.m_280056_(f_96547_, text, left, top + (height - 9) / 2, SECTION_COLOR, false);
        }

        /**
         * Empty child lists mean a heading takes no clicks, focus or narration of its own.
         */
        @Override
        public List<? extends GuiEventListener> m_6702_() {
            return List.of();
        }

        @Override
        public List<? extends NarratableEntry> m_142437_() {
            return List.of();
        }
    }

    /** Etiqueta a la izquierda, control a la derecha. Delega en el widget real para no perder nada. */
    private final class FieldRow extends Row {

        /**
         * The widget is built by a RowList helper and used by this row alone. Its width and
         * position are overwritten on every frame.
         */
        private final String label;
        private final AbstractWidget widget;
        private final int controlWidth;

        FieldRow(String label, AbstractWidget widget, int controlWidth, String tooltip) {
            this.label = label;
            this.widget = widget;
            this.controlWidth = controlWidth;
            // Every call in buildRows passes a tooltip; a null one would just leave the widget
            // without one.
            if (tooltip != null) {
                widget.m_257544_(Tooltip.m_257550_(
                    Component.m_237113_(tooltip)));
            }
        }

        @Override
        public void m_6311_(GuiGraphics g, int index, int top, int left, int width, int height,
                         int mouseX, int mouseY, boolean hovering, float partialTick) {
            // Uses the same vertical offset as SectionRow, so labels and headings line up.
            g.m_280056_(f_96547_, label, left, top + (height - 9) / 2, LABEL_COLOR, false);
            // Width and position are reapplied every frame because the widget was created at 0,0
            // and the row's top and left change as the list scrolls.
            widget.m_93674_(controlWidth);
            // Right-aligned within the row: with left 50 and width 300, a number box (70) starts
            // at x 280 and a checkbox (20) at x 330.
            widget.m_252865_(left + width - controlWidth);
            // Centred using the widget's own height. A 16-tall EditBox in a 22-pixel row sits 3
            // below top; a 20-tall checkbox or cycle button sits 1 below.
            widget.m_253211_(top + (height - widget.m_93694_()) / 2);
            // Drawn only after positioning, so it appears at this frame's coordinates.
            widget.m_88315_(g, mouseX, mouseY, partialTick);
        }

        @Override
        public List<? extends GuiEventListener> m_6702_() {
            // Returning the widget is what lets clicks, focus and typing reach the control. The
            // same widget also supplies the narration below.
            return List.of(widget);
        }

        @Override
        public List<? extends NarratableEntry> m_142437_() {
            return List.of(widget);
        }
    }
}

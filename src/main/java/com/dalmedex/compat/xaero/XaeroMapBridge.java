package com.dalmedex.compat.xaero;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.dalmedex.config.DalmeDexConfig;
import com.dalmedex.network.MessageFlyTo;
import com.dalmedex.network.PRNetwork;

import java.lang.reflect.Field;
import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;

import xaero.map.gui.IRightClickableElement;
import xaero.map.gui.dropdown.rightclick.RightClickOption;

/**
 * Enlace opcional con Xaero's World Map. Añade al menú click-derecho del mapa dos opciones
 * PokéRider que envían {@code MessageFlyTo}: el viaje directo ({@code tpfly}) y {@code autofly}.
 * <p>
 * Los campos del estado de clic derecho ({@code GuiMap.rightClickX/Z/Dim/CoordinateScale})
 * se leen por reflexión. Ante cualquier fallo la integración se desactiva y el mapa queda
 * sin las opciones PokéRider. Control global en el config ({@code xaeroMapIntegration}).
 */
public final class XaeroMapBridge {

    private XaeroMapBridge() {}

    /** Tras un primer fallo, la integración queda apagada para no reintentar la reflexión. */
    private static boolean failed = false;

    /**
     * Resolved on the first successful call and reused afterwards. fx also serves as the "already
     * resolved" marker checked below.
     */
    private static Field fx, fz, fDim, fScale;

    /**
     * Añade las dos entradas PokéRider al final de la lista de opciones.
     *
     * @param guiMap  instancia de {@code xaero.map.gui.GuiMap}
     * @param options lista {@code ArrayList<RightClickOption>} que se está construyendo
     */
    public static void addOptions(Object guiMap, ArrayList<RightClickOption> options) {
        // Once failed is set, every later call returns here. Fields left half-resolved by a throw
        // are therefore never read.
        if (failed || options == null || !DalmeDexConfig.xaeroMapIntegration()) return;
        // Throwable rather than Exception is caught, so linkage errors from the Xaero classes and
        // a failed cast of guiMap also switch the integration off.
        try {
            if (fx == null) {
                Class<?> gm = Class.forName("xaero.map.gui.GuiMap");
                fx = field(gm, "rightClickX");
                fz = field(gm, "rightClickZ");
                fDim = field(gm, "rightClickDim");
                fScale = field(gm, "rightClickCoordinateScale");
            }
            int px = fx.getInt(guiMap);
            int pz = fz.getInt(guiMap);
            Object pDim = fDim.get(guiMap);
            double pScale = fScale.getDouble(guiMap);
            LocalPlayer me = Minecraft.m_91087_().f_91074_;
            if (me == null) return; // sin jugador aún nada que ofrecer
            // El punto clicado debe estar en la dimensión actual y a escala 1.
            boolean inWorld = me.m_9236_().m_46472_().equals(pDim)
                    && Math.abs(pScale - 1.0) < 1.0E-6;

            // The scale is a double, so it is compared with a tolerance. Any other scale, e.g.
            // 2.0, or another dimension leaves both options inactive.
            IRightClickableElement gui = (IRightClickableElement) guiMap;
            // Ids continue from the current list size, so the two entries take the next two ids
            // after the existing options.
            int id = options.size();
            options.add(new FlyHereOption("gui.dalmedex.map.tpfly", id, gui, px, pz, true).setActive(inWorld));
            // autofly also needs the player to be riding a PokemonEntity; tpfly does not.
            boolean mounted = me.m_20202_() instanceof PokemonEntity;
            options.add(new FlyHereOption("gui.dalmedex.map.autofly", id + 1, gui, px, pz, false)
                    .setActive(inWorld && mounted));
        } catch (Throwable t) {
            failed = true; // API de Xaero inesperada: apagado limpio.
        }
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Opción propia del mapa: pide al servidor volar al punto clicado. */
    static final class FlyHereOption extends RightClickOption {
        /**
         * Block coordinates from the click. The half-block offset is added only when sending.
         */
        private final int x, z;
        private final boolean directFly;

        FlyHereOption(String nameKey, int id, IRightClickableElement el, int x, int z, boolean directFly) {
            super(nameKey, id, el);
            this.x = x;
            this.z = z;
            this.directFly = directFly;
        }

        @Override
        public void onAction(Screen screen) {
            // +0.5 en ambos ejes: destino en el centro del bloque.
            PRNetwork.sendToServer(new MessageFlyTo(x + 0.5, z + 0.5, directFly));
            Minecraft.m_91087_().m_91152_(null);
        }
    }
}

// Stand-in for Forge: GuiOverlayManager, the overlays mods registered, in draw order (the HUD renders them in turn).
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.fml.ModLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GuiOverlayManager {
    private static List<NamedGuiOverlay> overlays = List.of();

    private GuiOverlayManager() {}

    public static List<NamedGuiOverlay> getOverlays() {
        return overlays;
    }

    /**
     * The list holds only overlays that mods register, in registration order, whereas Forge's list
     * also holds vanilla overlays and honours above/below placement.
     */
    public static void init() {
        Map<ResourceLocation, IGuiOverlay> registered = new LinkedHashMap<>();
        ModLoader.postEvent(new RegisterGuiOverlaysEvent(registered));
        List<NamedGuiOverlay> list = new ArrayList<>();
        registered.forEach((id, overlay) -> list.add(new NamedGuiOverlay(id, overlay)));
        overlays = List.copyOf(list);
    }
}

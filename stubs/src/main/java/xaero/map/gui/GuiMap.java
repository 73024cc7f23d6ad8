// Stand-in for Xaero's World Map: GuiMap (the map screen; a right click picks the block under the cursor for its menu).
package xaero.map.gui;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import xaero.map.gui.dropdown.rightclick.RightClickOption;

public class GuiMap extends Screen implements IRightClickableElement {
    private int rightClickX;
    private int rightClickZ;
    private ResourceKey<Level> rightClickDim;
    private double rightClickCoordinateScale;
    /** Block at the centre of the screen, and screen pixels per block. */
    private double cameraX;
    private double cameraZ;
    private double scale = 1.0;

    public GuiMap() {
        super(Component.m_237113_("World Map"));
    }

    /** The map opens centred on the player. */
    @Override
    protected void m_7856_() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null) {
            cameraX = player.m_20185_();
            cameraZ = player.m_20189_();
        }
    }

    /** A right click remembers the clicked block of the shown dimension (shown at its own scale) for the menu. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (button != 1 || player == null) return super.m_6375_(mouseX, mouseY, button);
        rightClickX = (int) Math.floor(cameraX + (mouseX - f_96543_ / 2.0) / scale);
        rightClickZ = (int) Math.floor(cameraZ + (mouseY - f_96544_ / 2.0) / scale);
        rightClickDim = player.m_9236_().m_46472_();
        rightClickCoordinateScale = 1.0;
        return true;
    }

    @Override
    public ArrayList<RightClickOption> getRightClickOptions() {
        return new ArrayList<>();
    }
}

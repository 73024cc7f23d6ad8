// Stand-in for Xaero's World Map: RightClickOption (one entry of a right-click menu).
package xaero.map.gui.dropdown.rightclick;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;

import xaero.map.gui.IRightClickableElement;

public abstract class RightClickOption {
    protected final String name;
    protected final int index;
    protected final IRightClickableElement target;
    private boolean active = true;

    public RightClickOption(String name, int index, IRightClickableElement target) {
        this.name = name;
        this.index = index;
        this.target = target;
    }

    public abstract void onAction(Screen screen);

    /** The text the menu shows for this entry. */
    public String getDisplayName() {
        return I18n.m_118938_(name);
    }

    /** What the menu runs when the entry is clicked: nothing for an inactive entry. */
    public void onSelected(Screen screen) {
        if (active) onAction(screen);
    }

    public RightClickOption setActive(boolean active) {
        this.active = active;
        return this;
    }

    public boolean isActive() {
        return active;
    }
}

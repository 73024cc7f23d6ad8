// Stand-in for Minecraft: ContainerObjectSelectionList, a list whose entries hold their own widgets.
package net.minecraft.client.gui.components;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;

/**
 * Entries track focus and dragging as in the game, but the game's keyboard focus navigation
 * between an entry's widgets is absent here, so focus moves only through clicks or m_7522_.
 */
public abstract class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>> extends AbstractSelectionList<E> {
    public ContainerObjectSelectionList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
        super(minecraft, width, height, y0, y1, itemHeight);
    }

    public abstract static class Entry<E extends Entry<E>> extends AbstractSelectionList.Entry<E> implements ContainerEventHandler {
        private GuiEventListener focused;
        private boolean dragging;

        @Override
        public boolean m_7282_() {
            return dragging;
        }

        @Override
        public void m_7897_(boolean dragging) {
            this.dragging = dragging;
        }

        @Override
        public GuiEventListener m_7222_() {
            return focused;
        }

        @Override
        public void m_7522_(GuiEventListener listener) {
            if (focused != null) focused.m_93692_(false);
            if (listener != null) listener.m_93692_(true);
            focused = listener;
        }

        public abstract List<? extends NarratableEntry> m_142437_();
    }
}

// Stand-in for Minecraft: AbstractSelectionList, a scrolling vertical list of equal-height entries.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.AbstractContainerEventHandler;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;

public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractContainerEventHandler
        implements Renderable, NarratableEntry {
    protected final Minecraft f_93386_;
    protected final int f_93387_;
    private final List<E> children = new ArrayList<>();
    protected int f_93388_;
    protected int f_93389_;
    protected int f_93390_;
    protected int f_93391_;
    protected int f_93392_;
    protected int f_93393_;
    private double scrollAmount;

    public AbstractSelectionList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
        this.f_93386_ = minecraft;
        this.f_93388_ = width;
        this.f_93389_ = height;
        this.f_93390_ = y0;
        this.f_93391_ = y1;
        this.f_93387_ = itemHeight;
        this.f_93393_ = 0;
        this.f_93392_ = width;
    }

    @Override
    public List<E> m_6702_() {
        return children;
    }

    protected int m_7085_(E entry) {
        children.add(entry);
        entry.f_93521_ = this;
        return children.size() - 1;
    }

    public int m_5759_() {
        return 220;
    }

    protected int m_5756_() {
        return f_93388_ / 2 + 124;
    }

    public int m_5747_() {
        return f_93393_ + f_93388_ / 2 - m_5759_() / 2 + 2;
    }

    public int m_93520_() {
        return m_5747_() + m_5759_();
    }

    protected int m_7610_(int index) {
        // No header height is added here or in m_93518_. Minecraft adds it for lists that draw a
        // header.
        return f_93390_ + 4 - (int) scrollAmount + index * f_93387_;
    }

    public int m_93518_() {
        return Math.max(0, children.size() * f_93387_ - (f_93391_ - f_93390_ - 4));
    }

    public void m_93410_(double amount) {
        scrollAmount = Math.max(0, Math.min(amount, m_93518_()));
    }

    protected final E m_93412_(double x, double y) {
        int half = m_5759_() / 2;
        int center = f_93393_ + f_93388_ / 2;
        int dy = (int) Math.floor(y - f_93390_) + (int) scrollAmount - 4;
        int index = dy / f_93387_;
        return x < m_5756_() && x >= center - half && x <= center + half && dy >= 0 && index < children.size()
                ? children.get(index) : null;
    }

    @Override
    public boolean m_5953_(double x, double y) {
        return y >= f_93390_ && y <= f_93391_ && x >= f_93393_ && x <= f_93392_;
    }

    @Override
    public boolean m_6375_(double x, double y, int button) {
        if (!m_5953_(x, y)) return false;
        // Scroll-bar dragging and header clicks are not handled. Minecraft starts a drag on the
        // scroll bar and reports header clicks, while a miss here simply returns false.
        E entry = m_93412_(x, y);
        if (entry != null && entry.m_6375_(x, y, button)) {
            GuiEventListener old = m_7222_();
            if (old != entry && old instanceof ContainerEventHandler c) c.m_7522_(null);
            m_7522_(entry);
            m_7897_(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6050_(double x, double y, double delta) {
        m_93410_(scrollAmount - delta * f_93387_ / 2.0);
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Only the rows in view are drawn. Minecraft also draws a background, a scroll bar and a
        // selection outline, and clips rows to the list's bounds.
        E hovered = m_5953_(mouseX, mouseY) ? m_93412_(mouseX, mouseY) : null;
        int left = m_5747_();
        int width = m_5759_();
        for (int i = 0; i < children.size(); i++) {
            int top = m_7610_(i);
            if (top + f_93387_ - 4 >= f_93390_ && top <= f_93391_) {
                E e = children.get(i);
                e.m_6311_(graphics, i, top, left, width, f_93387_ - 4, mouseX, mouseY, e == hovered, partialTick);
            }
        }
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        AbstractSelectionList<E> f_93521_;

        public abstract void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height,
                                     int mouseX, int mouseY, boolean hovering, float partialTick);

        @Override
        public void m_93692_(boolean focused) {
        }

        @Override
        public boolean m_93696_() {
            return f_93521_.m_7222_() == this;
        }

        @Override
        public boolean m_5953_(double x, double y) {
            return f_93521_.m_93412_(x, y) == this;
        }
    }
}

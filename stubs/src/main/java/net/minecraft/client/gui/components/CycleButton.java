// Stand-in for Minecraft: CycleButton, steps through a list of values on each press.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Unlike Minecraft's CycleButton, which also steps through its values when the mouse wheel turns
 * over it, this stub changes value only when pressed.
 */
public class CycleButton<T> extends AbstractButton {
    private final Component name;
    private final List<T> values;
    private final Function<T, Component> valueStringifier;
    private final OnValueChange<T> onValueChange;
    private final boolean onlyValue;
    private int index;
    private T value;

    CycleButton(int x, int y, int width, int height, Component name, List<T> values, int index, T value,
                Function<T, Component> valueStringifier, OnValueChange<T> onValueChange, boolean onlyValue) {
        super(x, y, width, height, message(name, valueStringifier, value, onlyValue));
        this.name = name;
        this.onlyValue = onlyValue;
        this.values = values;
        this.index = index;
        this.value = value;
        this.valueStringifier = valueStringifier;
        this.onValueChange = onValueChange;
    }

    public static <T> Builder<T> m_168894_(Function<T, Component> valueStringifier) {
        return new Builder<>(valueStringifier);
    }

    @Override
    public void m_5691_() {
        index = Math.floorMod(index + (Screen.m_96638_() ? -1 : 1), values.size());
        m_168892_(values.get(index));
        onValueChange.m_168965_(this, value);
    }

    public void m_168892_(T value) {
        int i = values.indexOf(value);
        if (i >= 0) index = i;
        this.value = value;
        m_93666_(message(name, valueStringifier, value, onlyValue));
    }

    /** "Name: value", or the value alone. */
    private static <T> Component message(Component name, Function<T, Component> valueStringifier, T value,
                                         boolean onlyValue) {
        Component shown = valueStringifier.apply(value);
        return onlyValue ? shown : Component.m_237110_("options.generic_value", name, shown);
    }

    public interface OnValueChange<T> {
        void m_168965_(CycleButton<T> button, T value);
    }

    public static class Builder<T> {
        private final Function<T, Component> valueStringifier;
        private List<T> values = List.of();
        private T initialValue;
        private boolean onlyValue;

        public Builder(Function<T, Component> valueStringifier) {
            this.valueStringifier = valueStringifier;
        }

        @SafeVarargs
        public final Builder<T> m_168961_(T... values) {
            this.values = List.of(values);
            return this;
        }

        public Builder<T> m_168948_(T value) {
            this.initialValue = value;
            return this;
        }

        /** The button shows the value alone, without its name. */
        public Builder<T> m_168929_() {
            this.onlyValue = true;
            return this;
        }

        public CycleButton<T> m_168936_(int x, int y, int width, int height, Component name,
                                        OnValueChange<T> onValueChange) {
            if (values.isEmpty()) throw new IllegalStateException("No values for cycle button");
            T start = initialValue != null ? initialValue : values.get(0);
            int i = values.indexOf(start);
            return new CycleButton<>(x, y, width, height, name, values, Math.max(0, i), start,
                    valueStringifier, onValueChange, onlyValue);
        }
    }
}

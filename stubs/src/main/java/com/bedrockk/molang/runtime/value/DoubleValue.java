// Stand-in for Cobblemon's bundled MoLang library: DoubleValue.
package com.bedrockk.molang.runtime.value;

public class DoubleValue implements MoValue {
    public static final DoubleValue ZERO = new DoubleValue(0.0);
    public static final DoubleValue ONE = new DoubleValue(1.0);

    private final double value;

    public DoubleValue(double value) {
        this.value = value;
    }

    public DoubleValue(boolean value) {
        this(value ? 1.0 : 0.0);
    }

    @Override
    public Double value() {
        return value;
    }

    @Override
    public double asDouble() {
        return value;
    }
}

// Stand-in for Cobblemon's bundled MoLang library: MoValue.
package com.bedrockk.molang.runtime.value;

public interface MoValue {
    Object value();

    default double asDouble() {
        return value() instanceof Number n ? n.doubleValue() : 0.0;
    }

    static MoValue of(Object value) {
        if (value instanceof MoValue mo) return mo;
        if (value instanceof Number n) return new DoubleValue(n.doubleValue());
        if (value instanceof Boolean b) return new DoubleValue(b);
        return value == null ? DoubleValue.ZERO : new StringValue(value.toString());
    }
}

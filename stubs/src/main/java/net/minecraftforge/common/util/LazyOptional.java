// Stand-in for Forge: LazyOptional, a capability value resolved on first use.
package net.minecraftforge.common.util;

import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);
    private final NonNullSupplier<T> supplier;
    private T resolved;
    /**
     * This flag stays true in this stub, whereas Forge's invalidate() clears it.
     */
    private boolean valid = true;

    private LazyOptional(@Nullable NonNullSupplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(@Nullable NonNullSupplier<T> instanceSupplier) {
        return instanceSupplier == null ? empty() : new LazyOptional<>(instanceSupplier);
    }

    public static <T> LazyOptional<T> empty() {
        return EMPTY.cast();
    }

    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    private @Nullable T getValue() {
        if (!isPresent()) return null;
        // A null supplier result throws NullPointerException here, where Forge throws
        // IllegalStateException.
        if (resolved == null) resolved = Objects.requireNonNull(supplier.get(), "LazyOptional supplier returned null");
        return resolved;
    }

    public boolean isPresent() {
        return supplier != null && valid;
    }

    public T orElse(T other) {
        T value = getValue();
        return value != null ? value : other;
    }
}

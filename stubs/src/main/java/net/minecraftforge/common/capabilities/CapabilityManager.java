// Stand-in for Forge: CapabilityManager, one Capability per type name; registration marks it registered.
package net.minecraftforge.common.capabilities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public enum CapabilityManager {
    INSTANCE;

    private final Map<String, Capability<?>> providers = new ConcurrentHashMap<>();

    public static <T> Capability<T> get(CapabilityToken<T> type) {
        return INSTANCE.get(type.getType(), false);
    }

    @SuppressWarnings("unchecked")
    <T> Capability<T> get(String realName, boolean registering) {
        Capability<T> cap = (Capability<T>) providers.computeIfAbsent(realName, Capability::new);
        // Registering the same type twice just stays registered here; Forge throws
        // IllegalArgumentException.
        if (registering) cap.registered = true;
        return cap;
    }
}

// Stand-in for KopperLib: BoneAnchorDiagnostics (how each anchor of a watched entity was last resolved).
package com.kopperlib.boneanchor;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;

public final class BoneAnchorDiagnostics {
    public enum Kind { BONE, NATIVE_LOCATOR, NOT_FOUND }

    /** @param chainIndex index of the winning chain name; the chain's size when a tip-token search found it */
    public record Info(Kind kind, String boneName, int chainIndex) {
    }

    private static final Map<Entity, Map<String, Info>> WATCHED = new WeakHashMap<>();

    private BoneAnchorDiagnostics() {
    }

    public static synchronized void watch(Entity entity) {
        WATCHED.putIfAbsent(entity, new HashMap<>());
    }

    public static synchronized void unwatch(Entity entity) {
        WATCHED.remove(entity);
    }

    /** The last resolution of the anchor, or null when the entity is not watched or it was not resolved yet. */
    public static synchronized Info get(Entity entity, String locator) {
        Map<String, Info> infos = WATCHED.get(entity);
        return infos == null ? null : infos.get(locator);
    }

    static synchronized void record(Entity entity, String locator, Info info) {
        Map<String, Info> infos = WATCHED.get(entity);
        if (infos != null) infos.put(locator, info);
    }
}

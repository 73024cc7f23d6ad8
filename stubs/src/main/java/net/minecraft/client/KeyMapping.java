// Stand-in for Minecraft: KeyMapping, a named binding with a held flag and a count of unconsumed presses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();
    private final String name;
    private final String category;
    private final InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = type.m_84895_(keyCode);
        this.category = category;
        // A mapping made again under the same name (a new Options) replaces the old one.
        KeyMapping old = ALL.put(name, this);
        if (old != null) MAP.get(old.key).remove(old);
        MAP.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
    }

    /** A press of the key: every mapping bound to it counts one more click. */
    public static void m_90835_(InputConstants.Key key) {
        for (KeyMapping m : MAP.getOrDefault(key, List.of())) m.clickCount++;
    }

    /** The key goes down or up: every mapping bound to it is held or released. */
    public static void m_90837_(InputConstants.Key key, boolean down) {
        for (KeyMapping m : MAP.getOrDefault(key, List.of())) m.m_7249_(down);
    }

    public static void m_90847_() {
        for (KeyMapping m : ALL.values()) m.m_90866_();
    }

    public boolean m_90857_() {
        return isDown;
    }

    public void m_7249_(boolean down) {
        this.isDown = down;
    }

    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    private void m_90866_() {
        clickCount = 0;
        m_7249_(false);
    }

    public InputConstants.Key getKey() {
        return key;
    }
}

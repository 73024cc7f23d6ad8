/*
 * Reaches another loaded mod's configuration through reflection to toggle its player rotate mode,
 * switch its enabled flag, and check whether the MOVING_DIRECTION mode is active. Each public
 * method fetches the config object from a static getConfig call on the mod's main class, locates
 * the field with findField and then reads or writes it. toggleRotateMode alternates between two
 * mode names from DalmeDexConfig and then asks the mod to save. Any failure in toggleRotateMode
 * marks the mod unavailable for the rest of the session. isMovingDirectionActive caches its fields
 * per config instance and latches readFailed, so after one failure it stops reflecting altogether.
 */
package com.dalmedex.client;

import com.dalmedex.config.DalmeDexConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.ModList;

public final class LeawindBridge {

    private static final String MOD_ID = "leawind_third_person";
    private static final String THIRD_PERSON = "com.github.leawind.thirdperson.ThirdPerson";
    private static final String ROTATE_MODE_ENUM = "com.github.leawind.thirdperson.config.AbstractConfig$PlayerRotateMode";
    private static final String MODE_FIELD = "normal_rotate_mode";
    private static final String ENABLED_FIELD = "is_mod_enabled";

    /**
     * Null means the mod list has not been consulted yet; once set, it is only ever changed to
     * false by a failed toggle.
     */
    private static Boolean available;
    private static Field cachedModeField;
    private static Field cachedEnabledField;
    private static Object cachedConfig;
    /**
     * Only ever set to true in this class, so after one failed read isMovingDirectionActive
     * returns false for the rest of the session.
     */
    private static boolean readFailed;

    private LeawindBridge() {
    }

    public static boolean isAvailable() {
        if (available == null) {
            available = ModList.get().isLoaded(MOD_ID);
        }
        return available;
    }

    public static Component toggleRotateMode() {
        if (!isAvailable()) {
            return Component.m_237115_("message.dalmedex.leawind_absent");
        }
        try {
            Object config = Class.forName(THIRD_PERSON).getMethod("getConfig").invoke(null);
            Field field = findField(config.getClass(), MODE_FIELD);
            if (field == null) {
                return Component.m_237115_("message.dalmedex.leawind_failed");
            }
            field.setAccessible(true);
            @SuppressWarnings({"rawtypes", "unchecked"})
            Class<? extends Enum> enumClass = (Class<? extends Enum>) Class.forName(ROTATE_MODE_ENUM);

            // Mode names are upper-cased so config values in any case can match enum constant
            // names.
            String firstMode = DalmeDexConfig.leawindRotateModeA().toUpperCase(Locale.ROOT);
            String secondMode = DalmeDexConfig.leawindRotateModeB().toUpperCase(Locale.ROOT);
            Object current = field.get(config);
            String currentName = (current instanceof Enum<?> e) ? e.name() : "";
            // If the current mode equals the first name, the second is chosen; any other value,
            // including a non-enum or null, resets to the first.
            String next = currentName.equals(firstMode) ? secondMode : firstMode;
            // An unknown name throws here, which falls into the catch and disables the bridge.
            Object value = Enum.valueOf(enumClass, next);
            field.set(config, value);

            trySave();
            // The shown name is lower-cased with underscores turned into spaces, so
            // MOVING_DIRECTION reads "moving direction".
            return Component.m_237110_("message.dalmedex.leawind_mode",
                    new Object[]{next.toLowerCase(Locale.ROOT).replace('_', ' ')});
        } catch (Throwable t) {
            available = false;
            return Component.m_237115_("message.dalmedex.leawind_failed");
        }
    }

    /**
     * Returns the value the flag held before the write, or null when the mod is absent, the field
     * is missing, the old value is not a Boolean, or reflection fails; nothing is saved to disk.
     */
    public static Boolean setEnabled(boolean enabled) {
        if (!isAvailable()) {
            return null;
        }
        try {
            Object config = Class.forName(THIRD_PERSON).getMethod("getConfig").invoke(null);
            Field field = findField(config.getClass(), ENABLED_FIELD);
            if (field == null) {
                return null;
            }
            field.setAccessible(true);
            Object previous = field.get(config);
            field.setBoolean(config, enabled);
            return previous instanceof Boolean b ? b : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static boolean isMovingDirectionActive() {
        if (readFailed || !isAvailable()) {
            return false;
        }
        try {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91066_ == null || mc.f_91066_.m_92176_().m_90612_()) {
                return false;
            }
            Object config = Class.forName(THIRD_PERSON).getMethod("getConfig").invoke(null);
            // Re-resolve the reflected fields whenever the config instance changes
            if (config != cachedConfig || cachedModeField == null) {
                cachedConfig = config;
                cachedModeField = findField(config.getClass(), MODE_FIELD);
                cachedEnabledField = findField(config.getClass(), ENABLED_FIELD);
                if (cachedModeField == null) {
                    readFailed = true;
                    return false;
                }
                cachedModeField.setAccessible(true);
                if (cachedEnabledField != null) {
                    cachedEnabledField.setAccessible(true);
                }
            }
            // A disabled mod counts as inactive whatever its mode; a missing enabled field skips
            // this check.
            if (cachedEnabledField != null && !cachedEnabledField.getBoolean(config)) {
                return false;
            }
            Object mode = cachedModeField.get(config);
            return mode instanceof Enum<?> e && "MOVING_DIRECTION".equals(e.name());
        } catch (Throwable t) {
            readFailed = true;
            return false;
        }
    }

    /**
     * Best effort only: any failure is ignored, so the new mode still applies in memory without
     * being saved.
     */
    private static void trySave() {
        try {
            Field managerField = Class.forName(THIRD_PERSON).getField("CONFIG_MANAGER");
            Object manager = managerField.get(null);
            Method save = manager.getClass().getMethod("trySave");
            save.invoke(manager);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Walks declared fields up the superclass chain, stopping before Object, so private and
     * inherited fields are found; returns null when no class declares the name.
     */
    private static Field findField(Class<?> type, String name) {
        Class<?> c = type;
        while (c != null && c != Object.class) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                c = c.getSuperclass();
            }
        }
        return null;
    }
}

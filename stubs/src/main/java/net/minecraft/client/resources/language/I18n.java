// Stand-in for Minecraft: I18n, client-side translation through the loaded language.
package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;

public class I18n {
    public static String m_118938_(String key, Object... args) {
        String pattern = Language.m_128107_().m_6834_(key);
        try {
            return String.format(pattern, args);
        } catch (java.util.IllegalFormatException e) {
            return "Format error: " + pattern;
        }
    }

    public static boolean m_118936_(String key) {
        return Language.m_128107_().m_6722_(key);
    }
}

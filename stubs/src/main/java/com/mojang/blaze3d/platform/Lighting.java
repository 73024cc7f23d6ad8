// Stand-in for Minecraft: Lighting, which light setup item/GUI rendering uses.
package com.mojang.blaze3d.platform;

public class Lighting {
    private static boolean flatItems = true;

    public static void m_84930_() {
        flatItems = true;
    }

    public static void m_84931_() {
        flatItems = false;
    }
}

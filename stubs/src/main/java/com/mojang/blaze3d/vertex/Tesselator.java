// Stand-in for Minecraft: Tesselator.
package com.mojang.blaze3d.vertex;

public class Tesselator {
}

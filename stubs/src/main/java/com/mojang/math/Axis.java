// Stand-in for Minecraft: Axis.
package com.mojang.math;

public interface Axis {
}

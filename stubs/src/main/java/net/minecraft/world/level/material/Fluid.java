// Stand-in for Minecraft: Fluid; here only the element type of fluid tags (fluids live in block states).
package net.minecraft.world.level.material;

public abstract class Fluid {
}

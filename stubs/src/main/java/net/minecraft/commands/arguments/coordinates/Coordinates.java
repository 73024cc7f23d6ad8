// Stand-in for Minecraft: Coordinates, a parsed position that may be relative to the source.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

@FunctionalInterface
public interface Coordinates {
    Vec3 m_119568_(CommandSourceStack source);
}

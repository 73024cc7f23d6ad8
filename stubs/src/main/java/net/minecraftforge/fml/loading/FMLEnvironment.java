// Stand-in for Forge: FMLEnvironment; this process plays the integrated game, so it is the physical client.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static final Dist dist = Dist.CLIENT;
}

// Stand-in for Forge: ModList.
package net.minecraftforge.fml;

public class ModList {
}

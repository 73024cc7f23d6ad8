// Stand-in for Forge: IModInfo, a mod's entry in mods.toml (the version's toString is the mods.toml version).
package net.minecraftforge.forgespi.language;

public interface IModInfo {
    String getModId();

    String getVersion();
}

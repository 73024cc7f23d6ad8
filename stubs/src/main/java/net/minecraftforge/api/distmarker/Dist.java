// Stand-in for Forge: Dist.
package net.minecraftforge.api.distmarker;

public enum Dist {
    ;
}

// Stand-in for Forge: IExtensionPoint, a record type a mod offers to the loader (e.g. its config screen).
package net.minecraftforge.fml;

public interface IExtensionPoint<T extends Record> {
}

// Stand-in for Forge: DeferredRegister.
package net.minecraftforge.registries;

public class DeferredRegister<T> {
}

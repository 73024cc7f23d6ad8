// Stand-in for Minecraft: BuiltInRegistries, the game's static registries.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.sounds.SoundEvent;

public class BuiltInRegistries {
    public static final Registry<SoundEvent> f_256894_ = new MappedRegistry<>();

    static {
        // As the host's bootstrap does: the vanilla sound events are in the registry once it exists.
        try {
            Class.forName("net.minecraft.sounds.SoundEvents", true, BuiltInRegistries.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        }
    }
}

// Stand-in for Forge: FMLCommonSetupEvent, the common setup stage on the mod bus.
package net.minecraftforge.fml.event.lifecycle;

import java.util.List;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
    public FMLCommonSetupEvent(List<Runnable> deferredWork) {
        super(deferredWork);
    }
}

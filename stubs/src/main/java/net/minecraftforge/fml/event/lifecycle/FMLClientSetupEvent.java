// Stand-in for Forge: FMLClientSetupEvent, the client setup stage on the mod bus.
package net.minecraftforge.fml.event.lifecycle;

import java.util.List;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
    public FMLClientSetupEvent(List<Runnable> deferredWork) {
        super(deferredWork);
    }
}

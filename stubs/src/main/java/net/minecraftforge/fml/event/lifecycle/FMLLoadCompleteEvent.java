// Stand-in for Forge: FMLLoadCompleteEvent, the load complete stage on the mod bus.
package net.minecraftforge.fml.event.lifecycle;

import java.util.List;

public class FMLLoadCompleteEvent extends ParallelDispatchEvent {
    public FMLLoadCompleteEvent(List<Runnable> deferredWork) {
        super(deferredWork);
    }
}

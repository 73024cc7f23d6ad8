// Stand-in for Forge: ParallelDispatchEvent, a lifecycle event whose enqueueWork runs on the main thread after dispatch.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class ParallelDispatchEvent extends Event {
    private final List<Runnable> deferredWork;

    // The loader owns the queue and runs it once every mod has seen the event.
    public ParallelDispatchEvent(List<Runnable> deferredWork) {
        this.deferredWork = deferredWork;
    }

    public CompletableFuture<Void> enqueueWork(Runnable work) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        deferredWork.add(() -> {
            work.run();
            done.complete(null);
        });
        return done;
    }
}

// Stand-in for Forge: NetworkEvent; its Context goes with each received packet.
package net.minecraftforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.CompletableFuture;

public class NetworkEvent {
    public static class Context {
        private final @Nullable ServerPlayer sender;
        private boolean packetHandled;

        public Context(@Nullable ServerPlayer sender) {
            this.sender = sender;
        }

        // The server receives on the game's one thread here, so its work runs at once, as Forge does on the main thread;
        // a client receives on the network thread, so Forge queues the work for the client's next tick.
        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
            if (sender == null) return CompletableFuture.runAsync(runnable, Minecraft.m_91087_()::tell);
            runnable.run();
            return CompletableFuture.completedFuture(null);
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }

        // The player who sent a client-to-server packet; null on the client.
        public @Nullable ServerPlayer getSender() {
            return sender;
        }
    }
}

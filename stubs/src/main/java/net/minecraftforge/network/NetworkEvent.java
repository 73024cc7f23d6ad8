// Stand-in for Forge: NetworkEvent; its Context goes with each received packet.
package net.minecraftforge.network;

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

        // Packets are received on the game's one thread here, so the work runs at once, as Forge does on the main thread.
        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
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

package com.dalmedex.flight;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Secuencia de despegue de una montura: activa takeoff, tras el retardo del host da el impulso
 * hacia arriba y al terminar la secuencia pasa a vuelo. Lo avanza el tick del servidor.
 */
public final class MountTakeoff {

    /** The mount and its flight flags, as FlightData exposes them. */
    public interface Host {
        Level level();
        boolean isFlying();
        void setFlying(boolean value);
        void setTakeoff(boolean value);
        void setHovering(boolean value);
        void setLanding(boolean value);
        Vec3 getDeltaMovement();
        void setDeltaMovement(Vec3 vec3);
        /** Makes the server send the new velocity to clients. */
        void markImpulse();
        int getTakeoffLiftDelayTicks();
    }

    private final Host host;
    private boolean active;
    private boolean lifted;
    private int elapsedTicks;
    private int sequenceTicks;
    private double minUpwardVelocity;

    public MountTakeoff(Host host) {
        this.host = host;
    }

    public void startTakeoff(int sequenceTicks, double minUpwardVelocity) {
        // A sequence of at least one tick, so the mount always reaches the flying state.
        this.sequenceTicks = Math.max(1, sequenceTicks);
        this.minUpwardVelocity = minUpwardVelocity;
        this.elapsedTicks = 0;
        this.lifted = false;
        this.active = true;
        host.setTakeoff(true);
        host.setHovering(false);
        host.setLanding(false);
    }

    /** Un paso de la secuencia; sin despegue en curso no hace nada. */
    public void tick() {
        // Server-authoritative: the client learns the result from the flight state sync.
        if (!active || host.level().f_46443_) return;
        if (host.isFlying()) {
            // Another path (auto flight, catch-me) already put the mount in flight: nothing left
            // to do but end the takeoff.
            active = false;
            host.setTakeoff(false);
            return;
        }
        elapsedTicks++;
        // The lift waits for the host's delay, so the crouch before the jump plays first; a
        // sequence shorter than the delay still lifts on its last tick.
        if (!lifted && (elapsedTicks >= host.getTakeoffLiftDelayTicks() || elapsedTicks >= sequenceTicks)) {
            lifted = true;
            Vec3 v = host.getDeltaMovement();
            // Only raised, never lowered: a mount already rising faster keeps its speed.
            host.setDeltaMovement(new Vec3(v.f_82479_, Math.max(v.f_82480_, minUpwardVelocity), v.f_82481_));
            host.markImpulse();
        }
        if (elapsedTicks >= sequenceTicks) {
            active = false;
            host.setTakeoff(false);
            host.setFlying(true);
        }
    }

    /** Cancela el despegue sin tocar las banderas del host (el llamador ya las limpia). */
    public void clear() {
        active = false;
        lifted = false;
        elapsedTicks = 0;
    }
}

/*
 * Rewrites the vanilla third-person camera each frame while TunerCamera is active and the player
 * rides a PokemonEntity. It rotates the camera's offset from the mount's centre around the
 * vertical axis by TunerCamera's orbit angle. When pitch or zoom are set, it also rebuilds that
 * offset's elevation and length. It then moves the camera through the mixin invoker and adjusts
 * the event's yaw and pitch to match. All of its state is read from TunerCamera, whose tick()
 * advances the automatic orbit.
 */
package com.dalmedex.client;

import com.dalmedex.mixin.client.CameraPositionInvoker;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dalmedex", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TunerCameraOrbit {
    private TunerCameraOrbit() {
    }

    /**
     * Lowest priority, so this listener sees yaw and pitch after higher-priority listeners have
     * changed them.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (!TunerCamera.isActive()) return;
        Camera camera = event.getCamera();
        // En primera persona no se orbita.
        if (!camera.m_90594_()) return;
        // Durante un cinematico la camara no es nuestra.
        if (CameraModsBridge.cinematicActive()) return;

        float pt = (float) event.getPartialTick();
        Vec3 center = TunerCamera.orbitCenter(pt);
        if (center == null) return;

        float angle = TunerCamera.orbitDegrees(pt);
        float pitchOff = TunerCamera.pitchOffset();
        float zoom = TunerCamera.zoom();
        // Sin giro ni ajustes el vector del jugador ya es correcto: nada que tocar.
        if (Math.abs(angle % 360f) < 0.01f && Math.abs(pitchOff) < 0.01f && Math.abs(zoom - 1f) < 0.001f) return;

        double radians = Math.toRadians(angle);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        Vec3 offset = camera.m_90583_().m_82546_(center);
        // Rotates the horizontal offset by angle. For example, an offset of (0, y, -4) at 90
        // degrees becomes (4, y, 0).
        double offX = offset.f_82479_ * cos - offset.f_82481_ * sin;
        double offZ = offset.f_82479_ * sin + offset.f_82481_ * cos;
        double offY = offset.f_82480_;

        Vec3 finalOffset;
        float finalPitch;
        if (Math.abs(pitchOff) < 0.01f && Math.abs(zoom - 1f) < 0.001f) {
            finalOffset = new Vec3(offX, offY, offZ);
            finalPitch = event.getPitch();
        } else {
            // Elevacion: reconstruir el vector con el pitch pedido, con clamp vertical
            // para no atravesar el polo. El zoom escala el radio del mismo rayo.
            double horizontal = Math.sqrt(offX * offX + offZ * offZ);
            double radius = Math.sqrt(horizontal * horizontal + offY * offY) * zoom;
            // For example, with horizontal 4, height 0 and pitchOff 30, the elevation is 30
            // degrees, giving a new horizontal distance of 3.46 and a height of 2.
            double elevation = Math.atan2(offY, Math.max(0.0001, horizontal)) + Math.toRadians(pitchOff);
            // Elevation is clamped to between -70 and 80 degrees.
            elevation = Math.max(Math.toRadians(-70.0), Math.min(Math.toRadians(80.0), elevation));
            double newHorizontal = radius * Math.cos(elevation);
            double newY = radius * Math.sin(elevation);
            double dirX = horizontal > 0.0001 ? offX / horizontal : 0.0;
            // When the camera sits straight above the centre, it defaults to the +Z direction.
            double dirZ = horizontal > 0.0001 ? offZ / horizontal : 1.0;
            finalOffset = new Vec3(dirX * newHorizontal, newY, dirZ * newHorizontal);
            finalPitch = (float) Math.toDegrees(Math.atan2(finalOffset.f_82480_, Math.max(0.0001, newHorizontal)));
        }

        // Non-finite values leave the camera as vanilla placed it.
        if (!Double.isFinite(finalOffset.f_82479_) || !Double.isFinite(finalOffset.f_82480_)
                || !Double.isFinite(finalOffset.f_82481_)) {
            return;
        }

        ((CameraPositionInvoker) camera).dalmedex$setPosition(center.m_82549_(finalOffset));
        // Adds the same angle to the yaw so the camera keeps facing the mount while it orbits.
        event.setYaw(event.getYaw() + angle);
        event.setPitch(finalPitch);
    }
}

// Stand-in for Minecraft: ProjectileUtil, the nearest entity a segment passes through.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class ProjectileUtil {
    public static EntityHitResult m_37304_(Level level, Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter) {
        double best = Double.MAX_VALUE;
        Entity hit = null;
        Vec3 at = null;
        for (Entity e : level.m_6443_(Entity.class, box, e -> e != shooter && filter.test(e))) {
            Optional<Vec3> clip = e.m_20191_().m_82400_(0.3).m_82371_(from, to);
            if (clip.isEmpty()) continue;
            double d = from.m_82557_(clip.get());
            if (d < best) {
                best = d;
                hit = e;
                at = clip.get();
            }
        }
        return hit == null ? null : new EntityHitResult(hit, at);
    }

    // The crosshair's pick (pick radius 0): an entity whose box holds the start is hit there (distance 0); else the
    // nearest the segment enters within maxDistSqr, where one riding with the shooter (same root vehicle; Forge's
    // canRiderInteract is false) only replaces a hit at distance 0.
    public static EntityHitResult m_37287_(Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, double maxDistSqr) {
        double best = maxDistSqr;
        Entity hit = null;
        Vec3 at = null;
        for (Entity e : shooter.m_9236_().m_6443_(Entity.class, box, e -> e != shooter && filter.test(e))) {
            Optional<Vec3> clip = e.m_20191_().m_82371_(from, to);
            if (e.m_20191_().m_82390_(from)) {
                hit = e;
                at = clip.orElse(from);
                best = 0.0;
            } else if (clip.isPresent()) {
                double d = from.m_82557_(clip.get());
                if (d >= best && best != 0.0) continue;
                if (e.m_20201_() != shooter.m_20201_()) best = d;
                else if (best != 0.0) continue;
                hit = e;
                at = clip.get();
            }
        }
        return hit == null ? null : new EntityHitResult(hit, at);
    }
}

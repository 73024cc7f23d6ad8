// Stand-in for KopperLib: BoneAnchorProvider (declares the bone anchors an entity wants published).
package com.kopperlib.boneanchor;

import java.util.List;

import net.minecraft.world.entity.Entity;

public interface BoneAnchorProvider {
    /** The anchors for this entity now, or null for none. */
    List<BoneAnchorRequest> anchorsFor(Entity entity);
}

// Stand-in for Cobblemon: PokemonServerDelegate, which keeps the moving flag and pose in step with the entity's motion.
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.entity.PoseType;

public class PokemonServerDelegate {
    public void tick(PokemonEntity entity) {
        double dx = entity.m_20185_() - entity.f_19854_, dz = entity.m_20189_() - entity.f_19856_;
        boolean moving = dx * dx + dz * dz > 1.0E-4;
        boolean flying = entity.getBehaviourFlag(PokemonBehaviourFlag.FLYING);
        PoseType pose = flying ? (moving ? PoseType.FLY : PoseType.HOVER)
                : entity.m_20069_() ? (moving ? PoseType.SWIM : PoseType.FLOAT)
                : moving ? PoseType.WALK : PoseType.STAND;
        entity.m_20088_().m_135381_(PokemonEntity.getMOVING(), moving);
        entity.m_20088_().m_135381_(PokemonEntity.getPOSE_TYPE(), pose);
    }
}

// Stand-in for Cobblemon: Bone.
package com.cobblemon.mod.common.client.render.models.blockbench.pose;

public class Bone {
}

// Stand-in for Cobblemon: Pose.
package com.cobblemon.mod.common.client.render.models.blockbench.pose;

public class Pose {
}

// Stand-in for Cobblemon: PoseType.
package com.cobblemon.mod.common.entity;

public enum PoseType { STAND, WALK, SLEEP, HOVER, FLY, FLOAT, SWIM, NONE }

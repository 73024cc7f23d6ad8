// Stand-in for Cobblemon: PoseType.
package com.cobblemon.mod.common.entity;

public enum PoseType {
    ;
}

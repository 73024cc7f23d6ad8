// Stand-in for Leawind Third Person (an optional mod the mod reaches by reflection only): its config fields.
package com.github.leawind.thirdperson.config;

public class AbstractConfig {
    public enum PlayerRotateMode { INTEREST_POINT, CAMERA_CROSSHAIR, MOVING_DIRECTION, PARALLEL_WITH_CAMERA }

    public boolean is_mod_enabled = true;
    public PlayerRotateMode normal_rotate_mode = PlayerRotateMode.INTEREST_POINT;
}

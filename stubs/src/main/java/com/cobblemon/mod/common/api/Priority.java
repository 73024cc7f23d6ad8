// Stand-in for Cobblemon: Priority (listener order, highest first).
package com.cobblemon.mod.common.api;

public enum Priority {
    HIGHEST, HIGH, NORMAL, LOW, LOWEST
}

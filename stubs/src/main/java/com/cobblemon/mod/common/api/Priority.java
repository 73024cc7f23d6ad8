// Stand-in for Cobblemon: Priority.
package com.cobblemon.mod.common.api;

public enum Priority {
    ;
}

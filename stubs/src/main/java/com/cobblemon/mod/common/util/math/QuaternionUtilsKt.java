// Stand-in for Cobblemon: QuaternionUtilsKt.
package com.cobblemon.mod.common.util.math;

public class QuaternionUtilsKt {
}

// Stand-in for Cobblemon: Cobblemon.
package com.cobblemon.mod.common;

public class Cobblemon {
}

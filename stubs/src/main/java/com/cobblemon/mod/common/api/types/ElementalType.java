// Stand-in for Cobblemon: ElementalType.
package com.cobblemon.mod.common.api.types;

public class ElementalType {
}

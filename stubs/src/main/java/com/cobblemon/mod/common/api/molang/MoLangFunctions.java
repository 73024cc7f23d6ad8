// Stand-in for Cobblemon: MoLangFunctions.
package com.cobblemon.mod.common.api.molang;

public class MoLangFunctions {
}

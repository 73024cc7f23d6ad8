// Stand-in for Cobblemon's bundled MoLang library: MoParams.
package com.bedrockk.molang.runtime;

public class MoParams {
}

// Stand-in for Cobblemon's bundled MoLang library: MoValue.
package com.bedrockk.molang.runtime.value;

public interface MoValue {
}

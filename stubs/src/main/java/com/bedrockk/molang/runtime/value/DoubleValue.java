// Stand-in for Cobblemon's bundled MoLang library: DoubleValue.
package com.bedrockk.molang.runtime.value;

public class DoubleValue implements MoValue {
}

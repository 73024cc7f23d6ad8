// Stand-in for Cobblemon's bundled MoLang library: StringValue.
package com.bedrockk.molang.runtime.value;

public class StringValue implements MoValue {
}

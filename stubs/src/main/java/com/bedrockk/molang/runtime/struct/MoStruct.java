// Stand-in for Cobblemon's bundled MoLang library: MoStruct.
package com.bedrockk.molang.runtime.struct;

import com.bedrockk.molang.runtime.MoParams;
import com.bedrockk.molang.runtime.value.MoValue;

public interface MoStruct {
    MoValue get(String key, MoParams params);
}

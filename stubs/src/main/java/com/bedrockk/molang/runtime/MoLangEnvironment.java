// Stand-in for Cobblemon's bundled MoLang library: MoLangEnvironment (the named structs: query, variable...).
package com.bedrockk.molang.runtime;

import com.bedrockk.molang.runtime.struct.MoStruct;

import java.util.HashMap;
import java.util.Map;

public class MoLangEnvironment {
    public final Map<String, MoStruct> structs = new HashMap<>();

}

// Stand-in for Cobblemon: MoLangFunctions (helpers on MoLang environments).
package com.cobblemon.mod.common.api.molang;

import com.bedrockk.molang.runtime.MoLangEnvironment;
import com.bedrockk.molang.runtime.struct.QueryStruct;

import java.util.HashMap;

public final class MoLangFunctions {
    public static final MoLangFunctions INSTANCE = new MoLangFunctions();

    private MoLangFunctions() {
    }

    /** The environment's struct of that name, made empty on first use. */
    public QueryStruct getQueryStruct(MoLangEnvironment environment, String name) {
        return (QueryStruct) environment.structs.computeIfAbsent(name, k -> new QueryStruct(new HashMap<>()));
    }
}

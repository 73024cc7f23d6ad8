// Stand-in for Cobblemon's bundled MoLang library: QueryStruct (named functions of MoParams).
package com.bedrockk.molang.runtime.struct;

import com.bedrockk.molang.runtime.MoParams;
import com.bedrockk.molang.runtime.value.DoubleValue;
import com.bedrockk.molang.runtime.value.MoValue;

import java.util.Map;
import java.util.function.Function;

public class QueryStruct implements MoStruct {
    private final Map<String, Function<MoParams, Object>> functions;

    public QueryStruct(Map<String, Function<MoParams, Object>> functions) {
        this.functions = functions;
    }

    public Map<String, Function<MoParams, Object>> getFunctions() {
        return functions;
    }

    public QueryStruct addFunction(String name, Function<MoParams, Object> function) {
        functions.put(name, function);
        return this;
    }

    @Override
    public MoValue get(String key, MoParams params) {
        Function<MoParams, Object> function = functions.get(key);
        return function == null ? DoubleValue.ZERO : MoValue.of(function.apply(params));
    }
}

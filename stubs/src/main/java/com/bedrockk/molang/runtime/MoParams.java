// Stand-in for Cobblemon's bundled MoLang library: MoParams (arguments of a MoLang function call).
package com.bedrockk.molang.runtime;

import com.bedrockk.molang.runtime.value.MoValue;

import java.util.List;

public class MoParams {
    public static final MoParams EMPTY = new MoParams(List.of());

    private final List<MoValue> params;

    public MoParams(List<MoValue> params) {
        this.params = params;
    }
}

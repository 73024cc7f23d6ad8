// Stand-in for Cobblemon's bundled MoLang library: MoLangRuntime.
package com.bedrockk.molang.runtime;

public class MoLangRuntime {
    private final MoLangEnvironment environment = new MoLangEnvironment();

    public MoLangEnvironment getEnvironment() {
        return environment;
    }
}

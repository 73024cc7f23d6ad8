// Stand-in for Cobblemon's bundled MoLang library: QueryStruct.
package com.bedrockk.molang.runtime.struct;

public class QueryStruct {
}

// Stand-in for the optional reactive-music custom tags add-on: CustomTagRegistry (the custom tags active now).
package com.dalmedex.reactivemusiccustomtags;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class CustomTagRegistry {
    public static final Set<String> ACTIVE_TAGS = ConcurrentHashMap.newKeySet();

    private CustomTagRegistry() {
    }
}

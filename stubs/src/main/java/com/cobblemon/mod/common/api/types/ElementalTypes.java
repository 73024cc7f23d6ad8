// Stand-in for Cobblemon: ElementalTypes (registry of the eighteen types, by lower-case name).
package com.cobblemon.mod.common.api.types;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class ElementalTypes {
    public static final ElementalTypes INSTANCE = new ElementalTypes();

    private final Map<String, ElementalType> types = new LinkedHashMap<>();

    private ElementalTypes() {
        for (String name : new String[]{"Normal", "Fire", "Water", "Grass", "Electric", "Ice", "Fighting", "Poison",
                "Ground", "Flying", "Psychic", "Bug", "Rock", "Ghost", "Dragon", "Dark", "Steel", "Fairy"}) {
            types.put(name.toLowerCase(Locale.ROOT), new ElementalType(name));
        }
    }

    public ElementalType get(String name) {
        return types.get(name.toLowerCase(Locale.ROOT));
    }

}

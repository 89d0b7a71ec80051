// Stand-in for the PowerPreference library's MapStructure: the map type that getMap reads into.
package com.preference;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class MapStructure {
    final Type type;

    private MapStructure(Type type) {
        this.type = type;
    }

    public static MapStructure create(Class<?> mapClass, Class<?> keyClass, Class<?> valueClass) {
        return new MapStructure(TypeToken.getParameterized(mapClass, keyClass, valueClass).getType());
    }
}

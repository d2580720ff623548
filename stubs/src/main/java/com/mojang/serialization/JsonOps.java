// Stand-in for DataFixerUpper's JsonOps (library not served): JSON (gson) as a codec format.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();
    private JsonOps() {}
}

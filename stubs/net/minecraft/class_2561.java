// Stand-in for Minecraft 1.20.1 Text (class_2561): chat text; getString comes from Brigadier's Message.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.List;

public interface class_2561 extends com.mojang.brigadier.Message, class_5348 {
    static class_5250 method_43470(String s) { return new class_5250(s); }
    static class_5250 method_43473() { return new class_5250(""); }

    String content();
    List<class_124> formats();
    List<class_2561> method_10855();

    @Override default String getString() {
        StringBuilder sb = new StringBuilder(content());
        for (class_2561 t : method_10855()) sb.append(t.getString());
        return sb.toString();
    }

    default class_5481 method_30937() { return class_5481.of(getString()); }

    /** Stand-in for Text.Serializer: writes text as chat JSON. */
    class class_2562 {
        public static String method_10867(class_2561 t) { return json(t).toString(); }

        private static JsonObject json(class_2561 t) {
            JsonObject o = new JsonObject();
            o.addProperty("text", t.content());
            for (class_124 f : t.formats()) {
                if (f.color) o.addProperty("color", f.id);
                else o.addProperty(f.id, true);
            }
            if (!t.method_10855().isEmpty()) {
                JsonArray extra = new JsonArray();
                for (class_2561 s : t.method_10855()) extra.add(json(s));
                o.add("extra", extra);
            }
            return o;
        }
    }
}

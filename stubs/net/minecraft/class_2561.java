// Stand-in for Minecraft 1.20.1 Text (class_2561): chat text; getString comes from Brigadier's Message.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.List;

public interface class_2561 extends com.mojang.brigadier.Message, class_5348 {
    static class_5250 method_43470(String s) { return new class_5250(s); }
    static class_5250 method_43473() { return new class_5250(""); }
    /** Translated text: the key's en_us line from assets/<namespace>/lang/en_us.json, else the key itself. */
    static class_5250 method_43471(String key) { return new class_5250(Language.get(key)); }

    String content();
    List<class_124> formats();
    List<class_2561> method_10855();

    @Override default String getString() {
        StringBuilder sb = new StringBuilder(content());
        for (class_2561 t : method_10855()) sb.append(t.getString());
        return sb.toString();
    }


    /** Stand-in for the game's Language: the en_us lines of every namespace, read from the classpath when first asked. */
    final class Language {
        private static final java.util.Map<String, JsonObject> LANG = new java.util.HashMap<>();

        static String get(String key) {
            String[] part = key.split("\\.");
            JsonObject lang = LANG.computeIfAbsent(part.length > 1 ? part[1] : "", ns -> {
                try (var in = class_2561.class.getResourceAsStream("/assets/" + ns + "/lang/en_us.json")) {
                    return in == null ? new JsonObject() : com.google.gson.JsonParser.parseReader(
                            new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (java.io.IOException e) {
                    return new JsonObject();
                }
            });
            return lang.has(key) ? lang.get(key).getAsString() : key;
        }
    }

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

// Stand-in for Minecraft 1.20.1 RenderLayer (class_1921): a named layer that keeps its texture id; one object per name+texture.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps only a name and texture; Minecraft's layers also carry vertex format, draw mode and render
 * phases.
 */
public class class_1921 {
    private static final Map<String, class_1921> CACHE = new HashMap<>();
    public final String name;
    public final class_2960 texture;

    protected class_1921(String name, class_2960 texture) { this.name = name; this.texture = texture; }

    private static class_1921 of(String name, class_2960 texture) {
        return CACHE.computeIfAbsent(name + "|" + texture, k -> new class_1921(name, texture));
    }
    public static class_1921 method_23578(class_2960 texture) { return of("entity_cutout_no_cull", texture); }
    public static class_1921 method_23580(class_2960 texture) { return of("entity_translucent", texture); }
    public static class_1921 method_23587() { return of("leash", null); }

    @Override public String toString() { return texture == null ? name : name + "(" + texture + ")"; }
}

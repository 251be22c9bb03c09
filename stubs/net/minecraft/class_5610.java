// Stand-in for Minecraft 1.20.1 ModelPartData (class_5610): one node of a model description, turned into a ModelPart.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_5610 {
    private final class_5606 builder;
    private final class_5603 transform;
    private final Map<String, class_5610> children = new LinkedHashMap<>();

    class_5610(class_5606 builder, class_5603 transform) { this.builder = builder; this.transform = transform; }

    public class_5610 method_32117(String name, class_5606 builder, class_5603 transform) {
        class_5610 child = new class_5610(builder, transform);
        // A repeated name drops the old child's children here, while Minecraft moves them onto the
        // new child.
        children.put(name, child);
        return child;
    }
    public class_630 method_32112(int texW, int texH) {
        Map<String, class_630> parts = new LinkedHashMap<>();
        children.forEach((n, c) -> parts.put(n, c.method_32112(texW, texH)));
        class_630 part = new class_630(builder == null ? List.of() : builder.build(texW, texH), parts);
        part.method_32085(transform);
        return part;
    }
}

// Stand-in for Minecraft 1.20.1 MutableText (class_5250): literal text with formatting and siblings.
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class class_5250 implements class_2561 {
    private final String content;
    private final List<class_124> formats = new ArrayList<>();
    private final List<class_2561> siblings = new ArrayList<>();

    public class_5250(String content) { this.content = content; }

    public class_5250 method_27692(class_124 f) { formats.add(f); return this; }
    public class_5250 method_27695(class_124... fs) { formats.addAll(Arrays.asList(fs)); return this; }
    public class_5250 method_10852(class_2561 t) { siblings.add(t); return this; }

    @Override public String content() { return content; }
    @Override public List<class_124> formats() { return formats; }
    @Override public List<class_2561> method_10855() { return siblings; }
    /**
     * Gives the plain string, while Minecraft's toString shows the content and any style and
     * siblings.
     */
    @Override public String toString() { return getString(); }
}

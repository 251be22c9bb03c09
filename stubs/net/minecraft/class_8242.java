// Stand-in for Minecraft 1.20.1 SignText (class_8242): four immutable lines.
package net.minecraft;

public class class_8242 {
    private final class_2561[] messages;

    public class_8242() { this(new class_2561[]{class_2561.method_43473(), class_2561.method_43473(), class_2561.method_43473(), class_2561.method_43473()}); }
    private class_8242(class_2561[] messages) { this.messages = messages; }

    /**
     * Sets only the shown line; the game's SignText also sets that line's filtered copy.
     */
    public class_8242 method_49857(int line, class_2561 text) {
        class_2561[] m = messages.clone();
        m[line] = text;
        return new class_8242(m);
    }
}

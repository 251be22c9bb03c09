// Stand-in for Minecraft 1.20.1 SignBlockEntity (class_2625): front and back text, waxed flag.
package net.minecraft;

public class class_2625 extends class_2586 {
    public class_8242 front = new class_8242(), back = new class_8242();
    public boolean waxed;

    public class_2625(class_2338 pos, class_2680 state) { super(pos, state); }

    /**
     * This always returns true; the game returns false when the same text object is set again.
     */
    public boolean method_49840(class_8242 text, boolean isFront) {
        if (isFront) front = text; else back = text;
        method_5431();
        return true;
    }
    public boolean method_49849(boolean w) {
        boolean changed = waxed != w;
        waxed = w;
        return changed;
    }
}

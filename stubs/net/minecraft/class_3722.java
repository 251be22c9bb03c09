// Stand-in for Minecraft 1.20.1 LecternBlockEntity (class_3722): holds a book.
package net.minecraft;

public class class_3722 extends class_2586 {
    private class_1799 book = class_1799.field_8037;

    public class_3722(class_2338 pos, class_2680 state) { super(pos, state); }

    public void method_17513(class_1799 stack) { book = stack; method_5431(); }
}

// Stand-in for Minecraft 1.20.1 ClientWorld (class_638): sees the server world's blocks and entities.
package net.minecraft;

public class class_638 extends class_1937 {
    public class_638(class_3218 server) { super(true, server.storage(), 0L); }
}

// Stand-in for Minecraft 1.20.1 EntityRenderDispatcher (class_898): the camera position/rotation and targeted entity, set by the host.
package net.minecraft;

import org.joml.Quaternionf;

public class class_898 {
    public class_1297 field_4678;                        // targeted entity: the one whose name label is shown
    public Quaternionf field_21794 = new Quaternionf();  // camera rotation
    public class_243 cameraPos = class_243.field_1353;

    public double method_23168(class_1297 e) { return e.method_5649(cameraPos.field_1352, cameraPos.field_1351, cameraPos.field_1350); }
    public Quaternionf method_24197() { return field_21794; }
}

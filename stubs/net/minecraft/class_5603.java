// Stand-in for Minecraft 1.20.1 ModelTransform (class_5603): a part's pivot (1/16 block) and pitch/yaw/roll (radians).
package net.minecraft;

public final class class_5603 {
    public static final class_5603 field_27701 = new class_5603(0, 0, 0, 0, 0, 0);
    public final float field_27702, field_27703, field_27704, field_27705, field_27706, field_27707;

    public class_5603(float px, float py, float pz, float pitch, float yaw, float roll) {
        field_27702 = px; field_27703 = py; field_27704 = pz; field_27705 = pitch; field_27706 = yaw; field_27707 = roll;
    }
    public static class_5603 method_32090(float px, float py, float pz) { return new class_5603(px, py, pz, 0, 0, 0); }
    public static class_5603 method_32091(float px, float py, float pz, float pitch, float yaw, float roll) {
        return new class_5603(px, py, pz, pitch, yaw, roll);
    }
}

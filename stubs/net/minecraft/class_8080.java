// Stand-in for Minecraft 1.20.1 LimbAnimator (class_8080): limb swing speed and position.
package net.minecraft;

public class class_8080 {
    private float prevSpeed, speed, pos;

    public void method_48568(float target, float multiplier) {
        prevSpeed = speed;
        speed += (target - speed) * multiplier;
        pos += speed;
    }
    public float method_48570(float tickDelta) { return class_3532.method_16439(tickDelta, prevSpeed, speed); }
    public float method_48572(float tickDelta) { return pos - speed * (1 - tickDelta); }
}

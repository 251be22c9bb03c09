/*
 * Draws the fly entity with one of three bodies: a bee model posed through a hidden bee entity, a
 * skinned rig with per-fly animation state, or the superclass path with ConnectomeFlyModel.
 * method_4072 picks the body from the entity's body mode and from whether FlyRig reports ready.
 * The bee and rig paths then draw the lead and name tag themselves. Every path shares the
 * screen-facing health and hunger bars and the speech text, each gated by squared distance from
 * field_4676. Rig state per fly lives in three maps keyed by entity id; it is created on the first
 * rigged draw and dropped by pruneStale once unseen for 30 seconds.
 */
package io.bravefen.connectomefly.client;

import com.mojang.blaze3d.systems.RenderSystem;

import io.bravefen.connectomefly.entity.ConnectomeFlyEntity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1921;
import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3532;
import net.minecraft.class_4466;
import net.minecraft.class_4495;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5602;
import net.minecraft.class_5617;
import net.minecraft.class_765;
import net.minecraft.class_7833;
import net.minecraft.class_927;

import org.joml.Matrix4f;

public class ConnectomeFlyRenderer extends class_927<ConnectomeFlyEntity, ConnectomeFlyModel> {
    public static final class_2960 TEXTURE = new class_2960("connectomefly",
            "textures/entity/connectome_fly.png");
    private static final class_2960 BEE_TEXTURE =
            new class_2960("textures/entity/bee/bee.png");

    private static final class_2561 SPEECH_LABEL =
            class_2561.method_43470("[translated from neuron activity]");

    private final class_4495<class_4466> beeModel;
    /**
     * Created lazily and used only to feed pose data to beeModel. It is recreated whenever the
     * fly's world differs from the one it was made in.
     */
    private class_4466 dummyBee;

    public ConnectomeFlyRenderer(class_5617.class_5618 context) {
        super(context, new ConnectomeFlyModel(context.method_32167(ConnectomeFlyClient.MODEL_LAYER)), 0.2f);
        this.beeModel = new class_4495<>(context.method_32167(class_5602.field_27682));
    }

    @Override
    public class_2960 method_3931(ConnectomeFlyEntity entity) {
        return TEXTURE;
    }

    @Override
    protected class_1921 method_24302(ConnectomeFlyEntity entity, boolean bodyVisible,
                                       boolean translucent, boolean glowing) {
        // A null result from the superclass is returned unchanged, so the dedicated layer only
        // replaces a layer the superclass already chose.
        class_1921 layer = super.method_24302(entity, bodyVisible, translucent, glowing);
        if (layer != null && bodyVisible && !translucent && !glowing) {
            // A plainly visible fly is drawn with its own texture on a dedicated layer.
            return class_1921.method_23580(method_3931(entity));
        }
        return layer;
    }

    private static final float BODY_LENGTH = 0.9f;
    private static final float BEE_SCALE = 1.45f;

    @Override
    public void method_4072(ConnectomeFlyEntity entity, float entityYaw, float partialTick, class_4587 poseStack,
                            class_4597 buffer, int packedLight) {
        // The rig path only runs for a mode other than 1, so a bee-mode fly is drawn as a bee
        // whether or not the rig is ready.
        byte mode = entity.getBodyMode();
        // Body mode 1 is the bee body; otherwise the rigged body once the rig is loaded.
        if (mode == 1) {
            renderBee(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        } else if (FlyRig.get().ready()) {
            renderRigged(entity, entityYaw, partialTick, poseStack);
        } else {
            super.method_4072(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        }

        // The bee and rigged bodies bypass the default path, so they draw the lead themselves.
        if (mode == 1 || FlyRig.get().ready()) {
            class_1297 holder = entity.method_5933();
            if (holder != null) drawLead(entity, partialTick, poseStack, buffer, holder);
        }

        // Health and hunger bars for a nearby living female; speech within 32 blocks.
        String speech = entity.getSpeech();

        // Squared distances are compared to avoid a square root. Bars show only for a female with
        // a death time of 0.
        if (field_4676.method_23168(entity) <= 24 * 24
                && !entity.isMale() && entity.field_6213 == 0) {
            renderBars(entity, poseStack, buffer, packedLight);
        }
        // An empty speech string draws nothing. The 32-block range is wider than the 24 blocks
        // used for the bars, so a bubble can show without bars.
        if (!speech.isEmpty() && field_4676.method_23168(entity) <= 32 * 32) {
            renderSpeech(entity, speech, poseStack, buffer, packedLight);
        }
        // The bee and rigged bodies bypass the default path, so their name tag is drawn here.
        if ((mode == 1 || FlyRig.get().ready())
                && this.method_4071(entity)) {
            this.method_3926(entity, entity.method_5476(), poseStack, buffer, packedLight);
        }
    }

    // ---- rigged body ----

    private final Map<Integer, FlyAnim> anims = new HashMap<>();
    /**
     * Holds the time of the last skinning in seconds from System.nanoTime; it throttles uploads
     * per fly.
     */
    private final Map<Integer, Double> lastSkin = new HashMap<>();
    /**
     * Holds wall-clock milliseconds, compared only with System.currentTimeMillis in pruneStale.
     */
    private final Map<Integer, Long> lastSeen = new HashMap<>();
    // Re-skin at most 45 times a second.
    private static final double SKIN_INTERVAL = 1.0 / 45.0;

    /**
     * Renders the fly from its skinned rig. Per-fly animation state is kept in three maps keyed by
     * entity id. Entries leave the maps only through pruneStale().
     */
    private void renderRigged(ConnectomeFlyEntity fly, float yaw, float partialTick, class_4587 poseStack) {
        FlyRig rig = FlyRig.get();
        // A monotonic time in seconds, used both to advance the animation and for the skin
        // throttle.
        double t = System.nanoTime() / 1e9;
        int id = fly.method_5628();
        FlyAnim anim = anims.get(id);
        if (anim == null) { anim = new FlyAnim(rig); anims.put(id, anim); }
        lastSeen.put(id, System.currentTimeMillis());
        // Pruning runs when the low 8 bits of nanoTime are zero, about one call in 256. It needs
        // more than one entry, because a lone entry is the fly just stamped above.
        if (anims.size() > 1 && (System.nanoTime() & 255) == 0) pruneStale();

        class_243 p = fly.method_30950(partialTick);
        anim.update(fly, t, p, yaw);

        Double skinnedAt = lastSkin.get(id);
        // At 45 skins a second the interval is about 0.0222 s; at 60 frames a second (0.0167 s
        // apart) every other frame re-skins. The third test forces a skin on the first in-flight
        // frame so the ghost buffers exist before they are drawn.
        if (skinnedAt == null || t - skinnedAt >= SKIN_INTERVAL
                || (anim.inFlight && !anim.ghostsReady)) {
            lastSkin.put(id, t);
            // Each group of uploadSkinned calls follows the pose it is meant to use. The ghost
            // poses replace the rig's pose, so the main buffers are filled first.
            rig.pose(anim.pose);
            rig.uploadSkinned(rig.legsG, anim.legsVb, anim.legsOut, anim.legsBB);
            rig.uploadSkinned(rig.wingLG, anim.wingLVb, anim.wingLOut, anim.wingLBB);
            rig.uploadSkinned(rig.wingRG, anim.wingRVb, anim.wingROut, anim.wingRBB);
            if (anim.inFlight) { // ghost wing poses for the motion-blur strobe
                rig.pose(anim.poseGhostA);
                rig.uploadSkinned(rig.wingLG, anim.wingLGhostA, anim.wingLOut, anim.wingLBB);
                rig.uploadSkinned(rig.wingRG, anim.wingRGhostA, anim.wingROut, anim.wingRBB);
                rig.pose(anim.poseGhostB);
                rig.uploadSkinned(rig.wingLG, anim.wingLGhostB, anim.wingLOut, anim.wingLBB);
                rig.uploadSkinned(rig.wingRG, anim.wingRGhostB, anim.wingROut, anim.wingRBB);
                anim.ghostsReady = true;
            }
        }

        // The sky value has the result of method_8594 subtracted and may go negative; the clamp
        // brings it back to 0..15. For block 0 and sky 15 - 4 = 11, bright = 0.22 + 0.78 * 11/15 =
        // 0.792. Full light gives 1.0, and darkness gives the 0.22 floor.
        int block = fly.method_37908().method_8314(class_1944.field_9282, fly.method_24515());
        int sky = fly.method_37908().method_8314(class_1944.field_9284, fly.method_24515())
                - fly.method_37908().method_8594();
        float bright = 0.22f + 0.78f * (class_3532.method_15340(Math.max(block, sky), 0, 15) / 15f);

        poseStack.method_22903();
        final class_2350 surf = fly.surface();
        if (surf != null) {
            // Clinging to a surface: move onto it and orient the body to it.
            float shift = fly.method_17682();
            float half = fly.method_17681() / 2f;
            // For UP the body rises its full height. For any other side it rises half its
            // height and moves half its width along that side's x/z offset.
            if (surf == class_2350.field_11036) {
                poseStack.method_22904(0.0, shift, 0.0);
            } else {
                poseStack.method_46416(surf.method_10148() * half, shift / 2f,
                        surf.method_10165() * half);
            }
            class_243 f = ConnectomeFlyEntity.surfaceForward(surf, yaw);
            class_243 n = new class_243(
                    -surf.method_10148(), -surf.method_10164(), -surf.method_10165());
            // Basis columns: right, away from the surface, forward.
            class_243 r = n.method_1036(f);
            Matrix4f basis = new Matrix4f(
                    (float) r.field_1352, (float) r.field_1351, (float) r.field_1350, 0f,
                    (float) n.field_1352, (float) n.field_1351, (float) n.field_1350, 0f,
                    (float) f.field_1352, (float) f.field_1351, (float) f.field_1350, 0f,
                    0f, 0f, 0f, 1f);
            poseStack.method_34425(basis);
            // The bob is applied after the basis, so it moves the body along the surface normal
            // rather than world up.
            poseStack.method_22904(0.0, anim.bob() * BODY_LENGTH, 0.0);
        } else {
            // In free flight the bob is along world up, and the body then turns by the negated
            // yaw.
            poseStack.method_22904(0.0, anim.bob() * BODY_LENGTH, 0.0);
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(-yaw));
        }
        if (fly.field_6213 > 0) {
            // At death time 5 and partialTick 0, f = 4/20*1.6 = 0.32, and sqrt gives about 51
            // degrees. The tilt reaches the 90-degree cap from 13.5 on.
            float f = (fly.field_6213 + partialTick - 1.0f) / 20.0f * 1.6f;
            f = Math.min(1.0f, (float) Math.sqrt(Math.max(0f, f)));
            poseStack.method_22907(class_7833.field_40718.rotationDegrees(f * 90.0f)); // tip over while dying
        }
        // Roll and pitch from the animation are in radians and apply after any death tilt.
        poseStack.method_22907(class_7833.field_40718.rotation(anim.roll()));
        poseStack.method_22907(class_7833.field_40714.rotation(-anim.pitch()));
        // The final uniform scale is BODY_LENGTH times the value from method_17825, so at a factor
        // of 1 the rig is drawn at 0.9.
        float sc = BODY_LENGTH * fly.method_17825();
        poseStack.method_22905(sc, sc, sc);

        boolean hurt = fly.field_6235 > 0 || fly.field_6213 > 0;
        rig.beginDraw(bright);
        // This tint comes after beginDraw and scales green and blue to 0.45; at bright 1 the color
        // is (1, 0.45, 0.45).
        if (hurt) RenderSystem.setShaderColor(bright, bright * 0.45f, bright * 0.45f, 1f);
        rig.drawBody(poseStack);
        rig.drawHead(poseStack, anim.headYaw(), anim.headNod());
        Matrix4f mv = poseStack.method_23760().method_23761();
        rig.draw(anim.legsVb, mv);
        rig.draw(anim.wingLVb, mv);
        rig.draw(anim.wingRVb, mv);
        // Ghost wings are drawn at alpha 0.22 with blending on and depth writes off, so the faint
        // copies do not hide each other. Depth writes and blending are restored before endDraw.
        if (anim.inFlight && anim.ghostsReady) {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.depthMask(false);
            RenderSystem.setShaderColor(bright, bright, bright, 0.22f);
            rig.draw(anim.wingLGhostA, mv);
            rig.draw(anim.wingRGhostA, mv);
            rig.draw(anim.wingLGhostB, mv);
            rig.draw(anim.wingRGhostB, mv);
            RenderSystem.depthMask(true);
            RenderSystem.disableBlend();
        }
        rig.endDraw();
        poseStack.method_22909();
    }

    private void drawLead(ConnectomeFlyEntity fly, float pt, class_4587 stack,
                          class_4597 buf, class_1297 holder) {
        stack.method_22903();
        // The rope runs from the fly's tether point, 0.6 of its height above its interpolated
        // feet, to the point method_30951 gives on the holder. dx, dy and dz are that offset in
        // the stack's translated frame.
        class_243 to = holder.method_30951(pt);
        double s = fly.method_17682() * 0.6;
        double ox = class_3532.method_16436(pt, fly.field_6014, fly.method_23317());
        double oy = class_3532.method_16436(pt, fly.field_6036, fly.method_23318()) + s;
        double oz = class_3532.method_16436(pt, fly.field_5969, fly.method_23321());
        stack.method_22904(0.0, s, 0.0); // origin at the tether point, not the feet

        float dx = (float) (to.field_1352 - ox);
        float dy = (float) (to.field_1351 - oy);
        float dz = (float) (to.field_1350 - oz);
        class_4588 vc = buf.getBuffer(class_1921.method_23587());
        Matrix4f m = stack.method_23760().method_23761();
        // The 1.0E-6 term keeps the argument above zero when the holder is straight above the fly
        // and dx and dz are both 0.
        float inv = class_3532.method_48119(dx * dx + dz * dz + 1.0E-6F) * 0.045f / 2.0f;
        float sx = dz * inv, sz = dx * inv; // fixed-width ribbon in XZ
        // Real light at each end so the lead brightens near a torch and goes dark in a cave.
        class_2338 flyPos = class_2338.method_49638(fly.method_5836(pt));
        class_2338 holderPos = class_2338.method_49638(holder.method_5836(pt));
        int bl1 = fly.method_37908().method_8314(class_1944.field_9282, flyPos);
        int bl2 = fly.method_37908().method_8314(class_1944.field_9282, holderPos);
        int sl1 = fly.method_37908().method_8314(class_1944.field_9284, flyPos);
        int sl2 = fly.method_37908().method_8314(class_1944.field_9284, holderPos);
        // Two strips of quads along the rope.
        int seg = 24; float r = 0.045f;
        for (int i = 0; i <= seg; i++) leadPiece(vc, m, dx, dy, dz, bl1, bl2, sl1, sl2,
                r, r, sx, sz, i, false);
        for (int i = seg; i >= 0; i--) leadPiece(vc, m, dx, dy, dz, bl1, bl2, sl1, sl2,
                r, 0.0f, sx, sz, i, true);
        stack.method_22909();
    }

    private static void leadPiece(class_4588 vc,
                                  Matrix4f m, float dx, float dy, float dz,
                                  int bl1, int bl2, int sl1, int sl2,
                                  float rTop, float rBot, float sx, float sz,
                                  int i, boolean back) {
        // t runs from 0 at the fly to 1 at the holder.
        float t = i / 24f;
        // Block and sky light are each interpolated between the two ends, then packed into one
        // light value.
        int light = class_765.method_23687(
                class_3532.method_48781(t, bl1, bl2), class_3532.method_48781(t, sl1, sl2));
        // Alternate shading per segment, offset between the two strips.
        float k = (i % 2 == (back ? 1 : 0)) ? 0.7f : 1.0f;
        float rr = 0.50f * k, gg = 0.40f * k, bb = 0.30f * k;
        // Both branches reach 0 at t = 0 and dy at t = 1, and both sag below the straight line.
        // For dy = 4 at t = 0.5, y = 1. For dy = -4 at t = 0.5, y = -4 + 1 = -3.
        float y = dy > 0 ? dy * t * t : dy - dy * (1 - t) * (1 - t);
        float x = dx * t, z = dz * t;
        // On the front strip (rTop = rBot = r) the vertices are at (-side, y + r) and (+side, y).
        // On the back strip (rBot = 0) they are at (-side, y) and (+side, y + r). The two strips
        // therefore cross in an X, so the rope shows from any angle.
        vc.method_22918(m, x - sx, y + rBot, z + sz)
                .method_22915(rr, gg, bb, 1f).method_22916(light).method_1344();
        vc.method_22918(m, x + sx, y + rTop - rBot, z - sz)
                .method_22915(rr, gg, bb, 1f).method_22916(light).method_1344();
    }

    /**
     * Removes every fly unseen for over 30,000 ms from all three maps and closes its animation.
     * Removal goes through the iterator so the loop over lastSeen stays valid.
     */
    private void pruneStale() {
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<Integer, Long>> it = lastSeen.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Long> e = it.next();
            if (now - e.getValue() > 30_000) {
                FlyAnim anim = anims.remove(e.getKey());
                if (anim != null) anim.close();
                lastSkin.remove(e.getKey());
                it.remove();
            }
        }
    }

    // ---- bee body ----

    private void renderBee(ConnectomeFlyEntity fly, float yaw, float partialTick, class_4587 poseStack,
                           class_4597 buffer, int packedLight) {
        if (dummyBee == null || dummyBee.method_37908() != fly.method_37908()) {
            dummyBee = class_1299.field_20346.method_5883(fly.method_37908());
            // If no bee can be created, the fly falls back to the superclass body for this frame,
            // and creation is tried again on the next one.
            if (dummyBee == null) {
                super.method_4072(fly, yaw, partialTick, poseStack, buffer, packedLight);
                return;
            }
        }
        // The bee's ground flag and motion vector follow the fly, and field_6012 is copied over,
        // so the bee model animates from the fly's state.
        dummyBee.method_24830(fly.method_24828() && !fly.isFlapping());
        dummyBee.method_18799(fly.method_18798());
        dummyBee.field_6012 = fly.field_6012;
        float age = fly.field_6012 + partialTick;
        float limbSpeed = fly.field_42108.method_48570(partialTick);
        float limbPos = fly.field_42108.method_48572(partialTick);
        float headYaw = class_3532.method_17821(partialTick, fly.field_6259, fly.field_6241) - yaw;
        float headPitch = class_3532.method_16439(partialTick, fly.field_6004, fly.method_36455());
        poseStack.method_22903();
        // Turning by 180 - yaw and then scaling by (-1, -1, 1) brings the pose into the bee
        // model's upside-down space. The -1.501 shift is applied after scaling, so it is in model
        // units.
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(180f - yaw));
        poseStack.method_22905(-1f, -1f, 1f);
        float scale = BEE_SCALE * fly.method_17825();
        poseStack.method_22905(scale, scale, scale);
        poseStack.method_46416(0f, -1.501f, 0f);
        // The dummy bee feeds both pose steps before the geometry is drawn with the bee texture,
        // overlay field_21444 and a white color.
        this.beeModel.method_22111(dummyBee, limbPos, limbSpeed, partialTick);
        this.beeModel.method_22112(dummyBee, limbPos, limbSpeed, age, headYaw, headPitch);
        class_4588 vc = buffer.getBuffer(class_1921.method_23578(BEE_TEXTURE));
        this.beeModel.method_2828(poseStack, vc, packedLight, class_4608.field_21444,
                1f, 1f, 1f, 1f);
        poseStack.method_22909();
    }

    // ---- diagnostic panels (screen-aligned) ----

    private void renderBars(ConnectomeFlyEntity fly, class_4587 poseStack, class_4597 buffer,
                            int packedLight) {
        class_327 font = this.method_3932();
        // For health 7 of 20, filled = ceil(3.5) = 4 and maxHearts = 10, giving four full and six
        // empty hearts. The hunger bar is always ten characters: hunger 13 rounds to 7 bars, and
        // any value of 20 or more fills all ten.
        int filled = (int) Math.ceil(fly.method_6032() / 2.0f);
        int maxHearts = (int) Math.ceil(fly.method_6063() / 2.0f);
        StringBuilder hp = new StringBuilder();
        for (int i = 0; i < maxHearts; i++) hp.append(i < filled ? '\u2665' : '\u2661');
        int hunger = Math.round(fly.getHunger() / 2.0f);
        StringBuilder hu = new StringBuilder();
        for (int i = 0; i < 10; i++) hu.append(i < hunger ? '|' : '.');

        poseStack.method_22903();
        // The panel sits 0.45 above the fly's height and turns to face the camera. The negative x
        // and y scale makes the text read upright from the front, at 0.018 of a block per font
        // pixel.
        poseStack.method_22904(0.0, fly.method_17682() + 0.45, 0.0);
        poseStack.method_22907(field_4676.method_24197());
        poseStack.method_22905(-0.018f, -0.018f, 0.018f);
        Matrix4f matrix = poseStack.method_23760().method_23761();
        class_2561 hpText = class_2561.method_43470(hp.toString());
        float hx = -font.method_27525(hpText) / 2.0f;
        // The hearts line at y -10 sits above the hunger line at 0.
        font.method_30882(hpText, hx, -10f, 0xFFFF5A5A, false, matrix, buffer,
                class_327.class_6415.field_33994, 0, packedLight);
        class_2561 huText = class_2561.method_43470("hunger " + hu);
        float hux = -font.method_27525(huText) / 2.0f;
        font.method_30882(huText, hux, 0f, 0xFFE0B060, false, matrix, buffer,
                class_327.class_6415.field_33994, 0, packedLight);
        poseStack.method_22909();
    }

    private void renderSpeech(ConnectomeFlyEntity fly, String speech, class_4587 poseStack,
                              class_4597 buffer, int packedLight) {
        class_327 textRenderer = this.method_3932();
        // Background alpha comes from the option with 0.25 as its default, moved into the top
        // byte: 0.25 * 255 = 63, giving 0x3F000000.
        float bgOpacity = class_310.method_1551().field_1690
                .method_19343(0.25f);
        int background = ((int) (bgOpacity * 255.0f)) << 24;
        poseStack.method_22903();
        // High enough to sit above the bars.
        poseStack.method_22904(0.0, fly.method_17682() + 1.05, 0.0);
        poseStack.method_22907(field_4676.method_24197());
        poseStack.method_22905(-0.025f, -0.025f, 0.025f);
        Matrix4f matrix = poseStack.method_23760().method_23761();
        class_2561 line = class_2561.method_43470("\"" + speech + "\"");
        float x = -textRenderer.method_27525(line) / 2.0f;
        textRenderer.method_30882(line, x, -12f, 0xFFFFFF, false, matrix, buffer,
                class_327.class_6415.field_33994, background, packedLight);
        // Provenance label under the bubble.
        poseStack.method_22905(0.62f, 0.62f, 0.62f);
        Matrix4f lm = poseStack.method_23760().method_23761();
        float lx = -textRenderer.method_27525(SPEECH_LABEL) / 2.0f;
        textRenderer.method_30882(SPEECH_LABEL, lx, -2f, 0xAAAAAA, false, lm, buffer,
                class_327.class_6415.field_33994, background, packedLight);
        poseStack.method_22909();
    }
}

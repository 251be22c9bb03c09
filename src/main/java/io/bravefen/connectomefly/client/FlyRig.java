/*
 * Loads and draws the fly model. The body and an optional head are uploaded once as GPU vertex
 * buffers, while legs and both wings stay on the CPU as skinned groups that are rebuilt every
 * frame against a bone skeleton. get lazily creates the single instance and attempts loading until
 * it succeeds or fails once; after a failure, ready stays false and loading is never retried. Each
 * frame, pose fills the shared world and skin matrix arrays, and uploadSkinned reads skin, so it
 * must follow pose. Drawing happens between beginDraw and endDraw through drawBody, drawHead and
 * draw.
 */
package io.bravefen.connectomefly.client;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_291;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_4587;
import net.minecraft.class_757;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The fly model: rigid body and head meshes plus CPU-skinned legs and wings, animated by a
 * bone skeleton read from the mod's resources.
 */
public final class FlyRig {

    /**
     * Bound as texture unit 0 by beginDraw for every part.
     */
    public static final class_2960 TEXTURE = new class_2960("connectomefly", "textures/entity/fly_model.png");

    public static final class Bone {
        public String name;
        /**
         * A non-negative parent indexes world[], which is offset by one from bones[]: bone k lives
         * at world[k+1], and world[0] is never written by pose, so it stays identity. Because pose
         * walks bones in array order, a parent must come earlier in the list.
         */
        public int parent; // negative = root, uses parentWorld
        public Matrix4f parentWorld;
        /**
         * Offset applied before the bone's rotation when composing its world matrix.
         */
        public Vector3f t;
        /**
         * Rotation used whenever pose is given no override for this bone.
         */
        public Quaternionf rest;
        /**
         * Moves a bind-pose vertex into this bone's local space before the posed world matrix is
         * applied.
         */
        public Matrix4f invBind;
    }

    public static final class Leg {
        public int root;
        public int[] kids;
        public float sign;
        public int row, grp;
    }

    public static final class Wing {
        public int root;
        public float sign;
        /**
         * True only for the exact side string wing_l; any other side counts as not left.
         */
        public boolean left;
    }

    public static final class Group {
        public int nVerts, nIdx;
        public float[] pos, uv; // bind pose
        public int[] rgba; // color packed r | g<<8 | b<<16
        /**
         * Read back with & 255, so indices 0-255 are valid. Each one indexes skin[], where 0 is
         * the rigid model and k+1 is bone k.
         */
        public byte[] joints; // 4 per vertex
        public float[] w; // 4 per vertex
        public int[] idx;
    }

    public Bone[] bones;
    public Leg[] legs;
    public Wing[] wings;
    public Group legsG, wingLG, wingRG;
    /**
     * Rigid transform read from bones.json. It becomes skin[0] and is also multiplied into every
     * bone's skin matrix.
     */
    public Matrix4f model = new Matrix4f();

    private class_291 body, head;

    /** Pivot the head rotates about. */
    public static final float[] HEAD_PIVOT = new float[]{0.000f, 0.500f, 0.290f};

    private static FlyRig instance;
    /**
     * loaded becomes true only after every required part has loaded; failed stops any further
     * attempt after the first exception.
     */
    private boolean loaded, failed;

    // per-frame scratch (render thread). Index 0 is the rigid part: skin[0] = model.
    private Matrix4f[] world;
    /**
     * Both arrays hold bones.length + 1 matrices, allocated once so each frame reuses them.
     */
    private Matrix4f[] skin;

    private FlyRig() {}

    /**
     * A failed load still returns the instance, so callers check ready before drawing.
     */
    public static FlyRig get() {
        if (instance == null) instance = new FlyRig();
        instance.ensureLoaded();
        return instance;
    }

    public boolean ready() { return loaded; }

    private void ensureLoaded() {
        if (loaded || failed) return;
        try {
            long t0 = System.currentTimeMillis();
            readBones();
            body = loadRigid("body");
            // Without a head mesh, hasHead is false and drawHead does nothing.
            try { head = loadRigid("head"); } catch (Exception e) { head = null; } // head mesh is optional
            legsG = loadSkinned("legs");
            wingLG = loadSkinned("wing_l");
            wingRG = loadSkinned("wing_r");
            // Allocated only after every load succeeds; an earlier exception leaves these arrays
            // null and loaded false.
            world = new Matrix4f[bones.length + 1];
            skin = new Matrix4f[bones.length + 1];
            for (int i = 0; i <= bones.length; i++) { world[i] = new Matrix4f(); skin[i] = new Matrix4f(); }
            loaded = true;
            System.out.println("[connectomefly] fly model loaded (" + bones.length + " animated bones) in "
                    + (System.currentTimeMillis() - t0) + " ms");
        } catch (Exception e) {
            failed = true;
            System.err.println("[connectomefly] fly model failed to load, using the box model: " + e);
        }
    }

    /**
     * Looks the path up in the connectomefly resource namespace. An empty result becomes an
     * IOException naming the file, which ensureLoaded reports. The caller closes the stream.
     */
    private static InputStream res(String path) throws IOException {
        Optional<class_3298> r = class_310.method_1551().method_1478()
                .method_14486(new class_2960("connectomefly", path));
        if (r.isEmpty()) throw new IOException("missing " + path);
        return r.get().method_14482();
    }

    /**
     * JOML's set(float[]) reads the 16 values column by column, so each JSON matrix lists its
     * columns one after another.
     */
    private static Matrix4f mat(JsonArray a) {
        float[] m = new float[16];
        for (int i = 0; i < 16; i++) m[i] = a.get(i).getAsFloat();
        return new Matrix4f().set(m);
    }

    private void readBones() throws IOException {
        JsonObject j;
        try (InputStream in = res("fly/bones.json")) {
            j = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        model = mat(j.getAsJsonArray("model"));
        JsonArray bj = j.getAsJsonArray("bones");
        bones = new Bone[bj.size()];
        for (int i = 0; i < bj.size(); i++) {
            JsonObject b = bj.get(i).getAsJsonObject();
            Bone bone = new Bone();
            bone.name = b.get("name").getAsString();
            bone.parent = b.get("parent").getAsInt();
            if (b.has("parentWorld")) bone.parentWorld = mat(b.getAsJsonArray("parentWorld"));
            JsonArray t = b.getAsJsonArray("t");
            bone.t = new Vector3f(t.get(0).getAsFloat(), t.get(1).getAsFloat(), t.get(2).getAsFloat());
            JsonArray q = b.getAsJsonArray("q");
            // The JOML constructor takes x, y, z, w, so the file stores w last.
            bone.rest = new Quaternionf(q.get(0).getAsFloat(), q.get(1).getAsFloat(),
                    q.get(2).getAsFloat(), q.get(3).getAsFloat());
            bone.invBind = mat(b.getAsJsonArray("invBind"));
            bones[i] = bone;
        }
        JsonArray lj = j.getAsJsonArray("legs");
        legs = new Leg[lj.size()];
        for (int i = 0; i < lj.size(); i++) {
            JsonObject l = lj.get(i).getAsJsonObject();
            Leg leg = new Leg();
            leg.root = l.get("root").getAsInt();
            JsonArray kj = l.getAsJsonArray("kids");
            leg.kids = new int[kj.size()];
            for (int k = 0; k < kj.size(); k++) leg.kids[k] = kj.get(k).getAsInt();
            leg.sign = l.get("sign").getAsFloat();
            leg.row = l.get("row").getAsInt();
            leg.grp = l.get("grp").getAsInt();
            legs[i] = leg;
        }
        JsonArray wj = j.getAsJsonArray("wings");
        wings = new Wing[wj.size()];
        for (int i = 0; i < wj.size(); i++) {
            JsonObject w = wj.get(i).getAsJsonObject();
            Wing wg = new Wing();
            wg.root = w.get("root").getAsInt();
            wg.sign = w.get("sign").getAsFloat();
            wg.left = w.get("side").getAsString().equals("wing_l");
            wings[i] = wg;
        }
        // Optional wing hinge positions override the defaults.
        if (j.has("hinge_l")) {
            JsonArray h = j.getAsJsonArray("hinge_l");
            hingeL = new float[]{h.get(0).getAsFloat(), h.get(1).getAsFloat(), h.get(2).getAsFloat()};
            h = j.getAsJsonArray("hinge_r");
            hingeR = new float[]{h.get(0).getAsFloat(), h.get(1).getAsFloat(), h.get(2).getAsFloat()};
        }
    }

    /**
     * Field initialisers run in the constructor, before get triggers readBones, so hinge values
     * from the file replace these defaults.
     */
    public float[] hingeL = {-0.106f, 0.573f, -0.092f}, hingeR = {0.094f, 0.573f, -0.092f};

    /**
     * The fmesh2 layout is little-endian: vertex and index counts, then five floats plus one
     * colour int per vertex, then ni index ints.
     */
    private class_291 loadRigid(String name) throws IOException {
        byte[] raw;
        try (InputStream in = res("fly/" + name + ".fmesh2")) {
            raw = in.readAllBytes();
        }
        ByteBuffer bb = ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN);
        int nv = bb.getInt(), ni = bb.getInt();
        float[] verts = new float[nv * 5]; // x y z u v
        int[] col = new int[nv];
        for (int i = 0; i < nv; i++) {
            verts[i * 5] = bb.getFloat();
            verts[i * 5 + 1] = bb.getFloat();
            verts[i * 5 + 2] = bb.getFloat();
            verts[i * 5 + 3] = bb.getFloat();
            verts[i * 5 + 4] = bb.getFloat();
            col[i] = bb.getInt();
        }
        // Indexed triangles are expanded into a plain triangle buffer.
        class_287 bufb = new class_287(ni * 24 + 1024);
        bufb.method_1328(class_293.class_5596.field_27379, class_290.field_1575);
        for (int i = 0; i < ni; i++) {
            int k = bb.getInt();
            int c = col[k];
            // The colour's low byte is red, then green, then blue, and alpha is forced to 255. For
            // example, 0x00204080 gives red 128, green 64, blue 32.
            bufb.method_22912(verts[k * 5], verts[k * 5 + 1], verts[k * 5 + 2])
                    .method_22913(verts[k * 5 + 3], verts[k * 5 + 4])
                    .method_1336(c & 255, c >> 8 & 255, c >> 16 & 255, 255).method_1344();
        }
        class_291 vb = new class_291(class_291.class_8555.field_44793);
        vb.method_1353();
        // The vertex data is uploaded once here; after this only the returned buffer is kept.
        vb.method_1352(bufb.method_1326());
        class_291.method_1354();
        return vb;
    }

    private Group loadSkinned(String name) throws IOException {
        byte[] raw;
        try (InputStream in = res("fly/" + name + ".fmesh3")) {
            raw = in.readAllBytes();
        }
        // Layout: nVerts and nIdx, then 44 bytes per vertex (three position floats, two uv floats,
        // a colour int, a joint int, four weight floats), then nIdx indices.
        ByteBuffer bb = ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN);
        Group g = new Group();
        g.nVerts = bb.getInt();
        g.nIdx = bb.getInt();
        g.pos = new float[g.nVerts * 3];
        g.uv = new float[g.nVerts * 2];
        g.rgba = new int[g.nVerts];
        g.joints = new byte[g.nVerts * 4];
        g.w = new float[g.nVerts * 4];
        for (int i = 0; i < g.nVerts; i++) {
            g.pos[i * 3] = bb.getFloat();
            g.pos[i * 3 + 1] = bb.getFloat();
            g.pos[i * 3 + 2] = bb.getFloat();
            g.uv[i * 2] = bb.getFloat();
            g.uv[i * 2 + 1] = bb.getFloat();
            g.rgba[i] = bb.getInt();
            int packedJoints = bb.getInt();
            g.joints[i * 4] = (byte) (packedJoints & 255);
            g.joints[i * 4 + 1] = (byte) (packedJoints >> 8 & 255);
            g.joints[i * 4 + 2] = (byte) (packedJoints >> 16 & 255);
            // Four joint indices share one int, lowest byte first, so 0x03020100 unpacks to 0, 1,
            // 2, 3.
            g.joints[i * 4 + 3] = (byte) (packedJoints >>> 24 & 255);
            g.w[i * 4] = bb.getFloat();
            g.w[i * 4 + 1] = bb.getFloat();
            g.w[i * 4 + 2] = bb.getFloat();
            g.w[i * 4 + 3] = bb.getFloat();
        }
        g.idx = new int[g.nIdx];
        for (int i = 0; i < g.nIdx; i++) g.idx[i] = bb.getInt();
        return g;
    }

    /**
     * Compose the bone posture for this frame: world[] (without the rigid model) and
     * skin[] = model * world * invBind for skinned geometry.
     * {@code q}: optional per-bone rotations indexed by bone + 1; null (or a null entry)
     * uses the bone's rest rotation.
     */
    public void pose(Quaternionf[] q) {
        // Setting skin[0] to model makes any vertex weighted to joint 0 move rigidly with the
        // body.
        skin[0].set(model);
        for (int i = 0; i < bones.length; i++) {
            Bone b = bones[i];
            Matrix4f w = world[i + 1];
            // Roots start from their stored parentWorld matrix instead of another bone's world
            // matrix.
            if (b.parent < 0) w.set(b.parentWorld);
            else w.set(world[b.parent]);
            w.translate(b.t);
            // A supplied quaternion replaces the rest rotation rather than adding to it, so
            // callers pass full rotations.
            w.rotate(q != null && q[i + 1] != null ? q[i + 1] : b.rest);
            // invBind is applied first, then the posed bone, then model, giving skin = model *
            // world * invBind.
            skin[i + 1].set(model).mul(w).mul(b.invBind);
        }
    }

    /** CPU-skin a group and upload it as a non-indexed triangle buffer. */
    public void uploadSkinned(Group g, class_291 vb, float[] outPos, class_287 bufb) {
        // outPos must hold at least 3 * nVerts floats and is overwritten on each call. Each vertex
        // blends up to four joints, skips weights that are zero or negative, and uses the weights
        // as stored without normalising them.
        float[] p = g.pos, w = g.w;
        byte[] jn = g.joints;
        for (int i = 0; i < g.nVerts; i++) {
            float x = p[i * 3], y = p[i * 3 + 1], z = p[i * 3 + 2], ox = 0, oy = 0, oz = 0;
            for (int k = 0; k < 4; k++) {
                float wk = w[i * 4 + k];
                if (wk <= 0) continue;
                Matrix4f m = skin[jn[i * 4 + k] & 255]; // [0] = rigid model
                // Expands m * (x, y, z, 1) using JOML's column-then-row field names, so m30, m31
                // and m32 are the translation.
                ox += wk * (m.m00() * x + m.m10() * y + m.m20() * z + m.m30());
                oy += wk * (m.m01() * x + m.m11() * y + m.m21() * z + m.m31());
                oz += wk * (m.m02() * x + m.m12() * y + m.m22() * z + m.m32());
            }
            outPos[i * 3] = ox;
            outPos[i * 3 + 1] = oy;
            outPos[i * 3 + 2] = oz;
        }
        // Indices are expanded into a plain triangle list, just as in loadRigid, reusing the
        // caller's builder.
        bufb.method_1328(class_293.class_5596.field_27379, class_290.field_1575);
        float[] uv = g.uv;
        int[] col = g.rgba;
        int[] idx = g.idx;
        for (int i = 0; i < g.nIdx; i++) {
            int k = idx[i], c = col[k];
            bufb.method_22912(outPos[k * 3], outPos[k * 3 + 1], outPos[k * 3 + 2])
                    .method_22913(uv[k * 2], uv[k * 2 + 1]).method_1336(c & 255, c >> 8 & 255, c >> 16 & 255, 255).method_1344();
        }
        vb.method_1353();
        // Replaces the buffer's contents with this frame's skinned geometry.
        vb.method_1352(bufb.method_1326());
        class_291.method_1354();
    }

    public void beginDraw(float bright) {
        RenderSystem.setShader(class_757::method_34543);
        RenderSystem.setShaderTexture(0, TEXTURE);
        // bright scales every colour channel of the texture; 0.5 halves them. endDraw resets this
        // to 1.
        RenderSystem.setShaderColor(bright, bright, bright, 1f);
        RenderSystem.enableDepthTest();
        // Back faces are drawn as well until endDraw turns culling back on, so each beginDraw
        // needs a matching endDraw.
        RenderSystem.disableCull();
    }

    public void endDraw() {
        RenderSystem.enableCull();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
    }

    public void drawBody(class_4587 ms) {
        // Draws the body with whatever transform is currently on top of ms.
        draw(body, ms.method_23760().method_23761());
    }

    public boolean hasHead() { return head != null; }

    /** The head, rotated about HEAD_PIVOT: yaw first, then nod. */
    public void drawHead(class_4587 ms, float yaw, float nod) {
        if (head == null) return;
        ms.method_22903();
        // Translating to the pivot, rotating, then translating back makes both rotations turn
        // about HEAD_PIVOT instead of the model origin.
        ms.method_46416(HEAD_PIVOT[0], HEAD_PIVOT[1], HEAD_PIVOT[2]);
        ms.method_22907(class_7833.field_40716.rotation(yaw));
        // Applied after yaw, so the nod turns about an axis that has already been yawed.
        ms.method_22907(class_7833.field_40714.rotation(nod));
        ms.method_46416(-HEAD_PIVOT[0], -HEAD_PIVOT[1], -HEAD_PIVOT[2]);
        draw(head, ms.method_23760().method_23761());
        // The push and pop leave ms exactly as the caller passed it.
        ms.method_22909();
    }

    public void draw(class_291 vb, Matrix4f mv) {
        vb.method_1353();
        // Draws with a copy of mv, plus the projection and shader current at the time, which is
        // the shader beginDraw set.
        vb.method_34427(new Matrix4f(mv), RenderSystem.getProjectionMatrix(), RenderSystem.getShader());
        class_291.method_1354();
    }
}

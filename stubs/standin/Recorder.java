// Stand-in helper, not part of Minecraft or Fabric: collects what the stand-in client classes were asked to draw.
package standin;

import com.mojang.blaze3d.systems.RenderSystem;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class Recorder {
    /** x, y are through the matrix (screen space for HUD and screens); alpha is forced on as the game does. */
    public record Text(String text, float x, float y, int color, int background) {}
    public record Fill(float x1, float y1, float x2, float y2, int color) {}
    /** A VertexBuffer draw with the shader texture 0 and shader color at that moment. */
    public record Draw(int vertices, String texture, String color) {}

    public static final Map<String, Integer> vertices = new LinkedHashMap<>(); // per render layer
    public static final Map<String, int[]> lastColor = new LinkedHashMap<>();  // per layer: last r,g,b,a
    public static final List<Text> texts = new ArrayList<>();
    public static final List<Fill> fills = new ArrayList<>();
    public static final List<Draw> draws = new ArrayList<>();
    public static final List<String> log = new ArrayList<>();                  // block renders, command feedback

    private Recorder() {}

    public static void reset() { vertices.clear(); lastColor.clear(); texts.clear(); fills.clear(); draws.clear(); log.clear(); }

    /** A VertexConsumerProvider counting, per layer, the vertices finished with next(). */
    public static class_4597 provider() { return layer -> new Counter(layer.toString()); }

    /** A client command source whose feedback goes to log as "feedback: ...". */
    public static FabricClientCommandSource commandSource() { return msg -> log.add("feedback: " + msg.getString()); }

    public static void text(String s, Matrix4f m, float x, float y, int color, int background) {
        Vector3f p = m.transformPosition(x, y, 0f, new Vector3f());
        texts.add(new Text(s, p.x, p.y, (color & 0xFC000000) == 0 ? color | 0xFF000000 : color, background));
    }
    public static void fill(Matrix4f m, int x1, int y1, int x2, int y2, int color) {
        Vector3f a = m.transformPosition(x1, y1, 0f, new Vector3f()), b = m.transformPosition(x2, y2, 0f, new Vector3f());
        fills.add(new Fill(a.x, a.y, b.x, b.y, color));
    }
    public static void bufferDraw(int count) {
        float[] c = RenderSystem.shaderColor;
        draws.add(new Draw(count, String.valueOf(RenderSystem.shaderTextures[0]), String.format("%.2f %.2f %.2f %.2f", c[0], c[1], c[2], c[3])));
    }

    /** Everything recorded, one item a line. */
    public static String summary() {
        StringBuilder sb = new StringBuilder();
        vertices.forEach((k, v) -> sb.append("layer ").append(k).append(": ").append(v).append(" vertices\n"));
        for (List<?> l : List.of(draws, texts, fills, log)) l.forEach(o -> sb.append(o).append('\n'));
        return sb.toString();
    }

    private record Counter(String layer) implements class_4588 {
        @Override public class_4588 method_22912(double x, double y, double z) { return this; }
        @Override public class_4588 method_1336(int r, int g, int b, int a) { lastColor.put(layer, new int[]{r, g, b, a}); return this; }
        @Override public class_4588 method_22913(float u, float v) { return this; }
        @Override public class_4588 method_22917(int u, int v) { return this; }
        @Override public class_4588 method_22921(int u, int v) { return this; }
        @Override public class_4588 method_22914(float x, float y, float z) { return this; }
        @Override public void method_1344() { vertices.merge(layer, 1, Integer::sum); }
        @Override public void method_22901(int r, int g, int b, int a) {}
        @Override public void method_35666() {}
    }
}

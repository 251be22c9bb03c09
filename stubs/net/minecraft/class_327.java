// Stand-in for Minecraft 1.20.1 TextRenderer (class_327): a fixed 6 px per character, 9 px line font; draws are recorded.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;
import standin.Recorder;

public class class_327 {

    /** 6 px per code point; section-sign formatting codes take no room. */
    public int method_1727(String s) {
        return 6 * (int) s.replaceAll("\u00a7.?", "").codePoints().count();
    }
    public int method_27525(class_5348 text) { return method_1727(text.getString()); }

    /** The longest prefix no wider than maxWidth. */
    public String method_27523(String s, int maxWidth) {
        int n = Math.max(0, Math.min(s.codePointCount(0, s.length()), maxWidth / 6));
        return s.substring(0, s.offsetByCodePoints(0, n));
    }

    /** Word wrap at spaces (dropped at a break) and newlines; a word wider than a line is cut. */
    public List<class_5481> method_1728(class_5348 text, int maxWidth) {
        List<class_5481> out = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            String line = null;
            for (String word : para.split(" ", -1)) {
                if (line != null && method_1727(line + " " + word) > maxWidth) {
                    out.add(class_5481.of(line));
                    line = null;
                    if (word.isEmpty()) continue;
                }
                while (line == null && method_1727(word) > maxWidth) {
                    String head = method_27523(word, maxWidth);
                    if (head.isEmpty()) head = word.substring(0, word.offsetByCodePoints(0, 1));
                    out.add(class_5481.of(head));
                    word = word.substring(head.length());
                }
                line = line == null ? word : line + " " + word;
            }
            out.add(class_5481.of(line));
        }
        return out;
    }

    public int method_30882(class_2561 text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                            class_4597 vertexConsumers, class_6415 layerType, int background, int light) {
        return method_27521(text.getString(), x, y, color, shadow, matrix, vertexConsumers, layerType, background, light);
    }
    /** Records the string (Recorder.texts) and returns the x after it. */
    public int method_27521(String s, float x, float y, int color, boolean shadow, Matrix4f matrix,
                            class_4597 vertexConsumers, class_6415 layerType, int background, int light) {
        Recorder.text(s, matrix, x, y, color, background);
        return (int) x + method_1727(s) + (shadow ? 1 : 0);
    }

    public enum class_6415 { field_33994 } // NORMAL
}

// Stand-in for Minecraft 1.20.1 TextRenderer (class_327): a fixed 6 px per character, 9 px line font; draws are recorded.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;
import standin.Recorder;

public class class_327 {
    public final int field_2000 = 9; // font height

    /** 6 px per code point; section-sign formatting codes take no room. */
    public int method_1727(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i = s.offsetByCodePoints(i, 1)) {
            if (s.charAt(i) == '\u00a7') { i++; if (i >= s.length()) break; continue; }
            w += 6;
        }
        return w;
    }
    public int method_27525(class_5348 text) { return method_1727(text.getString()); }

    /** The longest prefix no wider than maxWidth. */
    public String method_27523(String s, int maxWidth) {
        int w = 0;
        for (int i = 0; i < s.length(); i = s.offsetByCodePoints(i, 1)) {
            w += 6;
            if (w > maxWidth) return s.substring(0, i);
        }
        return s;
    }

    /** Word wrap: breaks at spaces (dropped at the break) and newlines; a word wider than a line is cut. */
    public List<class_5481> method_1728(class_5348 text, int maxWidth) {
        List<class_5481> out = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            boolean started = false;
            for (String word : para.split(" ", -1)) {
                int lw = method_1727(line.toString());
                if (started && lw + 6 + method_1727(word) > maxWidth) {
                    out.add(class_5481.of(line.toString()));
                    line.setLength(0);
                    started = false;
                    if (word.isEmpty()) continue;
                }
                while (!started && method_1727(word) > maxWidth) {
                    String head = method_27523(word, maxWidth);
                    if (head.isEmpty()) head = word.substring(0, word.offsetByCodePoints(0, 1));
                    out.add(class_5481.of(head));
                    word = word.substring(head.length());
                }
                if (started) line.append(' ');
                line.append(word);
                started = true;
            }
            out.add(class_5481.of(line.toString()));
        }
        return out;
    }

    public int method_30882(class_2561 text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                            class_4597 vertexConsumers, class_6415 layerType, int background, int light) {
        return method_27521(text.getString(), x, y, color, shadow, matrix, vertexConsumers, layerType, background, light);
    }
    /** Records the string (see Recorder.texts) and returns the x after it. */
    public int method_27521(String s, float x, float y, int color, boolean shadow, Matrix4f matrix,
                            class_4597 vertexConsumers, class_6415 layerType, int background, int light) {
        Recorder.text(s, matrix, x, y, color, background);
        return (int) x + method_1727(s) + (shadow ? 1 : 0);
    }

    public enum class_6415 { field_33994 } // NORMAL
}

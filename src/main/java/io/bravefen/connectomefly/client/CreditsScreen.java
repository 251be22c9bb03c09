/*
 * Shows a scrolling credits page. Each kind/text row of CONTENT is wrapped into colored lines
 * whenever the screen initializes, then drawn with a scroll offset above a Done button.
 * method_25426 rebuilds the lines and contentHeight and clamps the scroll; method_25394 draws only
 * the lines inside a band above the button. method_25401 moves the offset by 12 per wheel unit
 * within the same limit that method_25426 uses.
 */
package io.bravefen.connectomefly.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

public class CreditsScreen extends class_437 {
    // kind: title, h = heading, t = body. Plain text only, wrapped on screen.
    private static final String[][] CONTENT = {
            {"title", "Credits"},
            {"h", "REAL"},
            {"t", "- Her brain is the BANC connectome (release v888): one real female fruit fly, "
                    + "158,262 neurons and about 3.1 million synapses. Every neuron ID in this mod "
                    + "can be looked up in the public dataset."},
            {"t", "- Who connects to whom, how many synapses, and whether a connection excites or "
                    + "inhibits all come from that data."},
            {"t", "- What she meets in the world drives her real receptor neurons. What her motor "
                    + "and descending neurons do moves her body: jump, walk, turn, take off, groom, "
                    + "extend the proboscis, lay an egg."},
            {"t", "- Her compass cells, memory synapses, sleep and clock cells, insulin cells, "
                    + "taste and smell neurons are her own, read live."},
            {"t", "- The male's courtship circuit comes from the male fruit fly connectome by HHMI "
                    + "Janelia and the University of Cambridge."},

            {"h", "CALIBRATED BY US"},
            {"t", "- A connectome gives the wiring, not the speeds. Neuron time constants, "
                    + "thresholds and gains are ours, set so signals travel without running away."},
            {"t", "- A few deep circuits needed a boost to be heard: the compass loop x2, the "
                    + "memory synapses x20, the aggression output x25. The Giant Fiber to jump "
                    + "muscle link is x50 because it is partly electrical in the real fly."},
            {"t", "- How often she walks, flies and sleeps is calibrated. The moment she does it "
                    + "comes from her neurons."},

            {"h", "LABELED MODELS"},
            {"t", "- Hunger, thirst, the wind and the smells it carries, counting steps on her "
                    + "compass, the loser backing off after a fight, and what each Minecraft block "
                    + "smells or tastes like are our models. On screen they carry [model]. Actions "
                    + "that came from her neurons carry [brain]."},
            {"t", "- Speech bubbles are written by us and triggered by real spikes. They translate, "
                    + "they do not decode."},
            {"t", "- The lead only moves her body. Her brain is untouched by it."},
            {"t", "- The fly body is our own 3D model. The bee body is Minecraft's bee."},

            {"h", "NEVER CLAIMED"},
            {"t", "- Full consciousness, real biological timing."},

            {"h", "THANKS"},
            {"t", "- To the BANC team, and to HHMI Janelia and the University of Cambridge, for "
                    + "making their connectomes public."},
            {"t", "- Made by the Example Studio team (studio.example)."},

            {"h", "LICENSE"},
            {"t", "- CC BY 4.0. Share it, re-upload it, build on it. Just credit the project. The "
                    + "BANC wiring data stays under its authors' own terms."},
    };

    /**
     * gap marks the first wrapped line of a title or heading row, which gets 6 extra pixels above
     * it.
     */
    private record OrderedLine(class_5481 text, int color, boolean gap) {}

    private final List<OrderedLine> lines = new ArrayList<>();
    private double scroll;
    private int contentHeight;

    public CreditsScreen() {
        super(class_2561.method_43470("connectome-fly credits"));
    }

    @Override
    protected void method_25426() {
        // Cleared first so that running this again after a resize does not duplicate lines.
        lines.clear();
        // Wrap width is the screen width minus 60, capped at 340. method_25394 recomputes the same
        // expression to center the text, so the two must stay in step.
        int width = Math.min(this.field_22789 - 60, 340);
        for (String[] row : CONTENT) {
            class_2561 styled;
            int color;
            switch (row[0]) {
                case "title" -> {
                    styled = class_2561.method_43470(row[1]).method_27692(class_124.field_1067);
                    color = 0xFFFFFF;
                }
                case "h" -> {
                    styled = class_2561.method_43470(row[1]).method_27695(
                            class_124.field_1065, class_124.field_1067);
                    color = 0xFFD080;
                }
                default -> {
                    styled = class_2561.method_43470(row[1]);
                    color = 0xE0E0E0;
                }
            }
            boolean first = true;
            for (class_5481 ordered : this.field_22793.method_1728(styled, width)) {
                // Only the first wrapped piece of a non-body row carries the gap; later pieces of
                // the same row follow at 10 pixels.
                lines.add(new OrderedLine(ordered, color, first && !row[0].equals("t")));
                first = false;
            }
        }
        contentHeight = 0;
        // Matches the draw loop, with 10 per line plus 6 per gap. A one-line heading counts 16 and
        // a three-line body row counts 30.
        for (OrderedLine line : lines) contentHeight += line.gap() ? 16 : 10;
        // A resize runs this again: the offset is kept within the new scroll limit.
        scroll = Math.min(scroll, Math.max(0, contentHeight - (field_22790 - 60)));
        // The button is centered, 100 by 20, with its top 28 pixels above the bottom edge, and it
        // closes the screen through method_25419.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Done"),
                button -> this.method_25419())
                .method_46434(this.field_22789 / 2 - 50, this.field_22790 - 28, 100, 20)
                .method_46431());
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        this.method_25420(ctx);
        // Text starts 20 pixels from the top and moves up as scroll grows.
        int y = 20 - (int) scroll;
        int x = (this.field_22789 - Math.min(this.field_22789 - 60, 340)) / 2;
        for (OrderedLine line : lines) {
            if (line.gap()) y += 6;
            // Only lines whose y lies strictly between 8 and 34 pixels above the bottom are drawn,
            // which keeps text off the button at height - 28.
            if (y > 8 && y < this.field_22790 - 34) {
                ctx.method_35720(this.field_22793, line.text(), x, y, line.color());
            }
            y += 10;
        }
        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double amount) {
        int max = Math.max(0, contentHeight - (this.field_22790 - 60));
        // A positive amount lowers the offset and moves the text down, 12 pixels per unit. The
        // result is clamped to 0..max.
        scroll = Math.max(0, Math.min(max, scroll - amount * 12));
        return true;
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}

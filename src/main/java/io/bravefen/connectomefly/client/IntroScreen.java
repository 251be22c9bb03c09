/*
 * Shows a scrollable page of fixed intro text above two buttons. Each CONTENT row is styled by its
 * tag and word-wrapped once into OrderedLine entries when the screen is laid out, and the total
 * pixel height is summed at the same time. Drawing only walks that list with a scroll offset, and
 * the wheel handler clamps the offset against the stored height, so the layout step must fill
 * lines and contentHeight before either runs.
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

/**
 * The intro screen: what this is, that it's a real neural simulation (not a mob with a
 * behaviour tree), and how to get around.
 *
 * <p>All the text is word-wrapped up front so scrolling is a pure offset, no per-frame layout.
 */
public class IntroScreen extends class_437 {

    /**
     * Each row is a tag and its text: "title" and "h" rows get bold styling and a brighter colour,
     * and any other tag, here "t", falls through to plain body text.
     */
    private static final String[][] CONTENT = {
        {"title", "You just installed a real fly's brain."},
        {"t", "This mod adds one creature, a fruit fly, and every reaction it has is actually "
            + "computed live by real neural circuits, copied straight from a real, scanned fly "
            + "brain (the BANC connectome, every neuron and connection in here exists in an "
            + "actual animal)."},
        {"h", "START HERE"},
        {"t", "1. Grab a Connectome Fly spawn egg from the creative menu, or just run "
            + "/flylab spawn."},
        {"t", "2. Build the test boxes with /flylab arena all (or one of them, like "
            + "/flylab arena escape). Each box has a book that explains it and a button that "
            + "puts the fly inside."},
        {"t", "3. Start testing!"},
        {"h", "WHAT'S ACTUALLY INSIDE THIS FLY"},
        {"t", "This fly runs her ENTIRE real brain: all 158,262 neurons and 3.1 million "
            + "synapses of the BANC connectome, live, on a background thread. Her senses "
            + "(heat, cold, wet, taste, smell, CO2, touch, sound, bitter, pheromone, light, "
            + "wind) drive the real receptor neurons, and her walking is read off her real "
            + "descending neurons."},
        {"t", "Some of these, vision and steering specifically, run on hand-built, precisely "
            + "matched real signals: real distance, real size, real angular expansion, fed "
            + "directly to the exact real neurons known to respond to that exact physical thing."},
        {"t", "The rest run on something broader: a wide range of real Minecraft data, nearby "
            + "creatures, sound, light, temperature, block type, fed as general signal into the "
            + "real wiring for every other documented neuron. Its entirely the real brain's own "
            + "call on what to do."},
        {"h", "COMMANDS"},
        {"t", "/flylab                 : help"},
        {"t", "/flylab arena ...       : the 33 test boxes, one at a time or all of them"},
        {"t", "/flylab spawn ...       : a female, or a courting male"},
        {"t", "/flylab body ...        : the real fly model, or a plain bee"},
        {"t", "/flylab stacked on|off  : keep every fly you spawn, or one experiment at a time"},
        {"t", "/flylab hungry, thirsty : make her hungry or thirsty now"},
        {"t", "/flylab fly, mate, loom : send her flying, start a courtship, show her a looming shape"},
        {"t", "/flylab book            : the field guide, as an in-game book"},
        {"t", "/flyhud small|medium|big: the live readout and its size (/flyhud alone hides it)"},
        {"t", "/flycredits             : the credits screen: what is real, what is calibrated, what is labeled"},
        {"h", "ONE MORE THING,"},
        {"t", "Every reaction this thing has, traces back through a real neuron, wired exactly "
            + "like it is inside an actual living fly's head."},
        {"t", "You're not watching a scripted mob. You're watching an actual piece of a real "
            + "brain, thinking, live, inside your world."}
    };

    /**
     * One wrapped line; gap is true only for the first line of a non-"t" row and adds 6 pixels
     * above it.
     */
    private record OrderedLine(class_5481 text, int color, boolean gap) {}

    private final List<OrderedLine> lines = new ArrayList<>();
    /**
     * Pixel offset from the top, kept between 0 and contentHeight minus the visible height
     * (field_22790 - 60).
     */
    private double scroll;
    private int contentHeight;

    public IntroScreen() {
        super(class_2561.method_43470("connectome-fly"));
    }

    @Override
    protected void method_25426() {
        // Cleared first so a second layout pass does not append duplicate lines.
        lines.clear();
        // Wrap width is the window width less 60, capped at 340: a 300 wide window wraps at 240, a
        // 1000 wide one at 340. Drawing derives x from the same formula, so both must change
        // together.
        int width = Math.min(field_22789 - 60, 340);
        for (String[] row : CONTENT) {
            class_2561 styled = switch (row[0]) {
                case "title" -> class_2561.method_43470(row[1]).method_27692(class_124.field_1067);
                case "h" -> class_2561.method_43470(row[1])
                    .method_27695(class_124.field_1075, class_124.field_1067);
                default -> class_2561.method_43470(row[1]);
            };
            int color = switch (row[0]) {
                case "title" -> 0xFFFFFF;
                case "h" -> 0xA0E8FF;
                default -> 0xE0E0E0;
            };
            boolean first = true;
            for (class_5481 ordered : field_22793.method_1728(styled, width)) {
                // Only the first wrapped piece of a title or heading gets the gap, so a wrapped
                // heading has space above it but not between its own lines.
                lines.add(new OrderedLine(ordered, color, first && !row[0].equals("t")));
                first = false;
            }
        }
        contentHeight = 0;
        // One heading line plus two body lines sums to 16 + 10 + 10 = 36.
        for (OrderedLine l : lines) contentHeight += l.gap() ? 16 : 10;
        // A resize runs this again: the offset is kept within the new scroll limit.
        scroll = Math.min(scroll, Math.max(0, contentHeight - (field_22790 - 60)));
        // Both buttons are 100 wide and 28 above the bottom, spanning middle-105 to middle-5 and
        // middle+5 to middle+105.
        method_37063(class_4185.method_46430(class_2561.method_43470("Let's go"),
                b -> method_25419()).method_46434(field_22789 / 2 - 105, field_22790 - 28, 100, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Credits"),
                b -> field_22787.method_1507(new CreditsScreen()))
            .method_46434(field_22789 / 2 + 5, field_22790 - 28, 100, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context);
        int y = 20 - (int) scroll;
        // Centres the wrap width: for a 1000 wide window x = (1000 - 340) / 2 = 330.
        int x = (field_22789 - Math.min(field_22789 - 60, 340)) / 2;
        for (OrderedLine line : lines) {
            if (line.gap()) y += 6;
            // Lines are drawn only strictly between y 8 and height-34, keeping text out of the
            // button row; y still advances for skipped lines so later ones stay in place.
            if (y > 8 && y < field_22790 - 34) {
                context.method_35720(field_22793, line.text(), x, y, line.color());
            }
            y += 10;
        }
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double amount) {
        // Content 500 high in a 400 high window (340 visible) gives max 160; content shorter than
        // the view gives 0, so it cannot scroll.
        int max = Math.max(0, contentHeight - (field_22790 - 60));
        // Each wheel unit moves 12 pixels; a positive amount lowers the offset, scrolling toward
        // the top.
        scroll = Math.max(0, Math.min(max, scroll - amount * 12));
        return true;
    }

    @Override
    public boolean method_25421() {
        return false; // the game keeps running while this screen is open
    }
}

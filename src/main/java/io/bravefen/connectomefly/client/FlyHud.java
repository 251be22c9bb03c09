/*
 * Draws an on-screen panel describing the fly closest to the player. Once registered as a HUD
 * render callback, render runs each frame. It returns early when the panel is disabled, when there
 * is no player or world, or when an options flag is set. Otherwise it finds the closest
 * ConnectomeFlyEntity within 40 blocks, splits that fly's semicolon-separated key=value readout
 * into named fields, and turns them into labelled, coloured rows. enabled and scale are shared
 * static state: setSize changes scale and writes the size name to a config file, and loadSize
 * replays that file through setSize.
 */
package io.bravefen.connectomefly.client;

import io.bravefen.connectomefly.entity.ConnectomeFlyEntity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_238;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Toggleable overlay showing the live readout of the nearest fly.
 *
 * Toggle with /flyhud. The panel size (small / medium / big) is stored in the config directory.
 */
public final class FlyHud {

    /**
     * Checked first in every render call; while false nothing is drawn.
     */
    public static boolean enabled = true;
    /**
     * Multiplies every coordinate and size of the panel, including its offset from the top-left
     * corner.
     */
    public static float scale = 1.0f;
    public static void setSize(String name) {
        // Any name other than small or big gives 1.0. For example, big gives 1.3, so the 236-pixel
        // panel draws about 307 pixels wide.
        scale = name.equals("small") ? 0.75f : name.equals("big") ? 1.3f : 1.0f;
        // The name is written as given, even when it fell back to 1.0. A failed write is ignored,
        // so the new size still applies for this session.
        try { Files.writeString(sizeFile(), name); } catch (Exception e) {}
    }
    public static void loadSize() {
        try {
            // A missing file leaves scale at its default. trim strips a trailing newline so the
            // equals checks in setSize match, and passing through setSize rewrites the file with
            // the trimmed name.
            if (Files.exists(sizeFile()))
                setSize(Files.readString(sizeFile()).trim());
        } catch (Exception e) {}
    }
    /**
     * Single location shared by setSize and loadSize, inside the loader's config directory.
     */
    private static Path sizeFile() {
        return FabricLoader.getInstance().getConfigDir().resolve("connectomefly_hud.txt");
    }
    private FlyHud() {}

    /**
     * Each call adds one more listener to the HUD event, so it belongs in one-time client setup.
     */
    public static void register() {
        HudRenderCallback.EVENT.register(FlyHud::render);
    }

    /**
     * key is the grey left-hand label, value the right-hand text, and color the ARGB colour used
     * for the value only.
     */
    private record Line(String key, String value, int color) {}

    private static void render(class_332 ctx, float tickDelta) {
        if (!enabled) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null || mc.field_1690.field_1842) return;

        ConnectomeFlyEntity fly = null;
        // The search starts at 40 squared, so d is compared as a squared distance and only flies
        // nearer than 40 blocks can win.
        double best = 40.0 * 40.0;
        // The query is a cube reaching 40 blocks past the player's block position on each side.
        // The squared-distance test trims it to a sphere, so a fly in a cube corner, about 69
        // blocks away, is skipped.
        for (ConnectomeFlyEntity f : mc.field_1687.method_8390(ConnectomeFlyEntity.class,
                new class_238(mc.field_1724.method_24515()).method_1014(40), e -> true)) {
            double d = mc.field_1724.method_5858(f);
            // Strict less-than keeps the first fly found when two are equally near.
            if (d < best) { best = d; fly = f; }
        }
        if (fly == null) return;

        String hud = fly.getHud();
        List<Line> lines = new ArrayList<>();
        // Parse the entity's key=value readout.
        String body = "", doing = "", box = "", brain = "", dn = "", chans = "", esc = "",
               hp = "", walk = "", turn = "", hunger = "", outs = "", cmp = "", mem = "",
               slp = "", sat = "", see = "", court = "", clock = "", taste = "", opto = "";
        String social = "", thirst = "", air = "";
        // Each field is cut at its first '=', so a value may itself contain '='. Fields without
        // '=' are skipped, unknown keys are ignored, and a repeated key keeps its last value. An
        // empty readout leaves every field empty.
        for (String f : hud.split(";")) {
            int k = f.indexOf('=');
            if (k < 0) continue;
            String key = f.substring(0, k), val = f.substring(k + 1);
            switch (key) {
                case "body" -> body = val;
                case "doing" -> doing = val;
                case "box" -> box = val;
                case "brain" -> brain = val;
                case "dn" -> dn = val;
                case "chans" -> chans = val;
                case "esc" -> esc = val;
                case "hp" -> hp = val;
                case "walk" -> walk = val;
                case "turn" -> turn = val;
                case "hunger" -> hunger = val;
                case "outs" -> outs = val;
                case "cmp" -> cmp = val;
                case "mem" -> mem = val;
                case "slp" -> slp = val;
                case "sat" -> sat = val;
                case "see" -> see = val;
                case "court" -> court = val;
                case "clock" -> clock = val;
                case "taste" -> taste = val;
                case "opto" -> opto = val;
                case "social" -> social = val;
                case "thirst" -> thirst = val;
                case "air" -> air = val;
                default -> {}
            }
        }

        boolean male = fly.isMale();
        // Empty fields fall back to '-' or a fixed phrase, so a fly that reports nothing still
        // gets a full panel.
        lines.add(new Line("Body now", body.isEmpty() ? "-" : body, 0xFFE8E8E8));
        lines.add(new Line("Doing", doing.isEmpty() ? "roaming from her brain" : doing,
            doing.startsWith("[brain]") ? 0xFFFFB0E0 : 0xFFE8E8E8));
        lines.add(new Line("Box", box.isEmpty() ? "open world \u00b7 every sense live" : box, 0xFFB8C8FF));
        // Brain and sense lines are shown for females only; males get a single circuit line.
        if (!male) {
            lines.add(new Line("Whole brain", brain.isEmpty() ? "waking (158,262 neurons)"
                : brain + " spikes/step \u00b7 158,262 neurons", 0xFFE8E8E8));
            // turn and walk appear only here, and only when dn is non-empty.
            lines.add(new Line("Descending", dn.isEmpty() ? "-"
                : dn + "  \u2192 turn " + turn + " \u00b7 walk " + walk, 0xFFB8FFD0));
            lines.add(new Line("Senses firing", chans.isEmpty() ? "background only" : chans, 0xFFFFE0A0));
            lines.add(new Line("Brain outputs", outs.isEmpty() ? "at rest" : outs, 0xFFFFB0E0));
            lines.add(new Line("Compass", cmp.isEmpty() ? "no EPG bump yet" : cmp, 0xFFB8E8FF));
            // Substrings are tested in order, so a value containing both PAM and PPL1 takes the
            // PAM colour.
            lines.add(new Line("Memory", mem.isEmpty() ? "-" : mem,
                mem.contains("PAM") ? 0xFFB8FFD0 : mem.contains("PPL1") ? 0xFFFF9090 : 0xFFE8E8E8));
            lines.add(new Line("Sleep", slp.isEmpty() ? "-" : slp,
                slp.contains("ASLEEP") ? 0xFFC0B0FF : 0xFFE8E8E8));
            lines.add(new Line("Satiety", sat.isEmpty() ? "-" : sat, 0xFFE0B060));
            lines.add(new Line("Vision", see.isEmpty() ? "-" : see,
                see.startsWith("[brain]") ? 0xFFFFB0E0 : 0xFF9A9CB0));
            lines.add(new Line("Optomotor", opto.isEmpty() ? "-" : opto,
                opto.contains("turn") ? 0xFFFFB0E0 : 0xFF9A9CB0));
            lines.add(new Line("Courtship", court.isEmpty() ? "-" : court,
                court.contains("song") ? 0xFFFFC0E8 : 0xFF9A9CB0));
            lines.add(new Line("Social", social.isEmpty() ? "-" : social,
                social.contains("rival") ? 0xFFFF9090 : 0xFF9A9CB0));
            lines.add(new Line("Clock", clock.isEmpty() ? "-" : clock,
                clock.contains("peak") ? 0xFFFFE0A0 : 0xFF9A9CB0));
            // The colouring is reversed here: the value is highlighted unless it says nothing.
            lines.add(new Line("Taste", taste.isEmpty() ? "-" : taste,
                taste.contains("nothing") ? 0xFF9A9CB0 : 0xFFE0B060));
        } else {
            // Males get fixed text that does not depend on the readout.
            lines.add(new Line("Circuit", "MaleCNS courtship: P1 → pIP10 → song CPG", 0xFFE8E8E8));
        }
        lines.add(new Line("Escape circuit", esc.isEmpty() ? "-" : esc,
            esc.contains("FIRED") ? 0xFFFF7060 : 0xFFE8E8E8));
        lines.add(new Line("Health", hp.isEmpty() ? "-" : hp + " / 10", 0xFFE8E8E8));
        if (!male) {
            float hv = 0;
            // A missing or non-numeric hunger leaves hv at 0 and the bar all dots, while the raw
            // text is still printed after it.
            try { hv = Float.parseFloat(hunger); } catch (Exception e) {}
            StringBuilder bar = new StringBuilder();
            // Ten cells at two points each, rounded. Hunger 7 gives round(3.5) = 4 filled cells,
            // '||||......'; anything at 19 or above fills all ten.
            for (int i = 0; i < 10; i++) bar.append(i < Math.round(hv / 2f) ? '|' : '.');
            lines.add(new Line("Hunger", bar + "  " + hunger + " / 20", 0xFFE0B060));
            lines.add(new Line("Thirst", thirst.isEmpty() ? "-" : thirst + " / 20", 0xFF90C8FF));
            lines.add(new Line("Flight", air.isEmpty() ? "-" : air, 0xFFB8E0FF));
        }

        class_327 tr = mc.field_1772;
        int PAD = 6, LINE = 10, W = 236;
        int x = PAD, y = PAD;
        // Padding, 14 for the two title lines, one LINE per row, and 12 for the footer. The female
        // list has 22 rows, giving 12+14+220+12 = 258; the male list has 6 rows, giving 98.
        int h = PAD * 2 + 14 + lines.size() * LINE + 12;

        ctx.method_51448().method_22903();
        // Everything drawn until the restore at the end is scaled about the screen origin; depth
        // is left at 1.
        ctx.method_51448().method_22905(scale, scale, 1.0f);
        ctx.method_25294(x - 2, y - 2, x + W, y + h, 0xA0101014);
        // A one-pixel accent strip along the top edge of the background.
        ctx.method_25294(x - 2, y - 2, x + W, y - 1, 0xFF4EE6C4);
        ctx.method_25303(tr, "CONNECTOME FLY" + (male ? "  ·  male" : ""), x + 2, y + 2, 0xFFFFFFFF);
        String live = "LIVE";
        // Right-aligned by subtracting the measured text width from the panel's right side.
        ctx.method_25303(tr, live, x + W - PAD - tr.method_1727(live), y + 2, 0xFF4EE6C4);
        ctx.method_25303(tr, "real BANC wiring · calibrated readout", x + 2, y + 2 + 10, 0xFF8A8CA0);

        int yy = y + PAD + 20;
        for (Line l : lines) {
            ctx.method_25303(tr, l.key(), x + 2, yy, 0xFF8A8CA0);
            String v = l.value();
            // Values wider than W-88 = 148 pixels are cut to 142 pixels plus an ellipsis, so they
            // stay inside the panel to the right of the value column at x+82.
            if (tr.method_1727(v) > W - 88) v = tr.method_27523(v, W - 88 - 6) + "\u2026";
            ctx.method_25303(tr, v, x + 82, yy, l.color());
            yy += LINE;
        }
        // Placed 3 pixels below the last row, inside the 12 pixels reserved for it in h.
        ctx.method_25303(tr, "speech: translated, not decoded · /flyhud hides this", x + 2, yy + 3, 0xFF6A6C80);

        // Restores the transform saved before scaling, so the scale does not leak into later HUD
        // drawing.
        ctx.method_51448().method_22909();
    }
}

/*
 * Builds 13-by-13 glass pens, one per behaviour box, and keeps each pen's inclusive bounds per
 * dimension in an in-memory list mirrored to a JSON file in the save directory. The SENSES table
 * supplies sign and lectern-book text, and its insertion order fixes the order and grid layout
 * used by ids() and buildAll. build() lays the shell, door, signs, lectern and outside button. It
 * then registers the bounds, adds the props for that box and returns a start spot from
 * spawnOffset. spawnButtonAt and spawnSpot recompute the same button position and start offset
 * from the stored bounds, so they must stay in step with build(). arenas() loads a dimension's
 * list from disk once, and register() rewrites the whole file after every change.
 */
package io.bravefen.connectomefly.lab;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.bravefen.connectomefly.entity.FlyMind;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2269;
import net.minecraft.class_2281;
import net.minecraft.class_2338;
import net.minecraft.class_2349;
import net.minecraft.class_2350;
import net.minecraft.class_2397;
import net.minecraft.class_2482;
import net.minecraft.class_2508;
import net.minecraft.class_2561;
import net.minecraft.class_2595;
import net.minecraft.class_2625;
import net.minecraft.class_2680;
import net.minecraft.class_2738;
import net.minecraft.class_2771;
import net.minecraft.class_3218;
import net.minecraft.class_3715;
import net.minecraft.class_3722;
import net.minecraft.class_3830;
import net.minecraft.class_5218;
import net.minecraft.class_5556;
import net.minecraft.class_8242;

/**
 * Builds the glass test boxes, one per behaviour, and remembers their bounds
 * per world in a small JSON file.
 */
public final class ArenaBuilder {
    /**
     * Only static members are used, so the constructor is private and the class is never
     * instantiated.
     */
    private ArenaBuilder() {
    }

    /** Per box: title, how-to lines and real-connectome lines ('|' separates sign lines). */
    public static final Map<String, String[]> SENSES = new LinkedHashMap<>();

    static {
        // Each value holds three strings: index 0 is the title, whose leading number (if any)
        // build() splits off for the sign; index 1 is the how-to text; index 2 is the connectome
        // text, whose '|' separators become sign lines. Insertion order matters because buildAll
        // places pens in this order, six to a row.
        SENSES.put("escape", new String[]{"1 ESCAPE / VISION", "press the BUTTON:|a shape looms in|(or sprint at her)",
                "LC4 / LPLC2|Giant Fiber|TTMn (jump)"});
        SENSES.put("steering", new String[]{"2 STEERING", "scare her thru|the pillars|(or sprint at her)",
                "DNa01 / DNa02|313 leg motor|neurons"});
        SENSES.put("touch", new String[]{"3 TOUCH", "punch her once|=> scramble,|then grooming",
                "644 bristle|neurons, leg|motor neurons"});
        SENSES.put("hearing", new String[]{"4 HEARING", "click the NOTE|BLOCK or ring|the bell",
                "JO-A / JO-B|onto the|Giant Fiber"});
        SENSES.put("navigation", new String[]{"5 NAVIGATION", "she leaves the|leaf and returns|by her compass",
                "45 EPG cells:|her compass|ring"});
        SENSES.put("memory", new String[]{"6 MEMORY", "cake or melon:|punch her at one,|she picks the other",
                "Kenyon cells|PPL1 dopamine|MBONs"});
        SENSES.put("aggression", new String[]{"7 AGGRESSION", "two hungry females|one cake: lunge,|loser backs off",
                "pC1d / pC1e|DNa11 / DNp37"});
        SENSES.put("courtship", new String[]{"8 COURTSHIP", "he sings ~10 s,|she accepts, mates,|lays an egg",
                "JO-B hearing|pC1 cells:|her yes"});
        SENSES.put("taste", new String[]{"9 TASTE", "cake = sugar; rose|= bitter; mud +|cauldron = water",
                "Gr5a / Gr64f|Gr33a / Gr66a|ppk28 (water)"});
        SENSES.put("smell", new String[]{"10 SMELL", "the cake at the|far end: she|tracks the odor",
                "1655 smell|receptor|neurons"});
        SENSES.put("hunger", new String[]{"11 HUNGER", "she starts hungry|and eats; again:|/flylab hungry",
                "IPC insulin|cells, 903|food ORNs"});
        SENSES.put("lure", new String[]{"12 LURE", "hold a FLOWER or|berries at the|glass and walk",
                "752 fruit|smell receptor|neurons"});
        SENSES.put("heat", new String[]{"13 HEAT / PAIN", "lure her toward|the lava cell|(magma ring)",
                "Gr28a heat|180 pain|neurons"});
        SENSES.put("water", new String[]{"14 WATER", "steer her into|the pool",
                "20 humid and|35 dry air|neurons"});
        SENSES.put("sleep", new String[]{"15 SLEEP / CLOCK", "/time set 14000:|R5 cells win: sleep|dawn, dusk: active",
                "R5 sleep cells|l-LNv light|s-LNv / LNd"});
        SENSES.put("weather", new String[]{"16 RAIN / SHELTER", "/weather rain =>|she runs under|the roof",
                "Ir68a / Ir40a|moisture|neurons"});
        SENSES.put("cold", new String[]{"17 COLD", "the snow patch:|she backs off|(stand her on it)",
                "41 Ir21a|cooling|neurons"});
        SENSES.put("wind", new String[]{"18 WIND", "the fan blows|east: she turns|to face it",
                "792 JO wind|neurons"});
        SENSES.put("light", new String[]{"19 LIGHT", "tinted box: she|walks toward the|glowstone",
                "7548 visual|neurons"});
        SENSES.put("mould", new String[]{"20 MOULD", "mycelium + cake:|she refuses the|mouldy corner",
                "Or56a geosmin|receptor|neurons"});
        SENSES.put("grooming", new String[]{"21 GROOMING", "let her rest:|she cleans head,|wings, hind legs",
                "6054 bristle|neurons"});
        SENSES.put("terrain", new String[]{"22 TERRAIN", "slabs = steps she|climbs; the block|wall stops her",
                "2903 leg|proprioceptor|neurons"});
        SENSES.put("bitter", new String[]{"23 BITTER", "roses touch the|cake: she tastes,|refuses, leaves",
                "Gr33a / Gr66a|bitter taste|neurons"});
        SENSES.put("co2", new String[]{"24 CO2", "campfire smoke|between her and|the cake: detour",
                "Gr21a / Gr63a|CO2 receptor|neurons"});
        SENSES.put("pain", new String[]{"25 PAIN", "cactus round the|cake: pricked, she|recoils and learns",
                "180 pain|neurons, PPL1|dopamine"});
        SENSES.put("damp", new String[]{"26 DAMP", "she starts thirsty:|walks to the mud|and drinks",
                "Ir68a / Ir40a|ppk28 (water)"});
        SENSES.put("dry", new String[]{"27 DRY", "sand + terracotta|half: her dry|sensors fire",
                "Ir93a / Ir25a|dry air|neurons"});
        SENSES.put("vision", new String[]{"28 VISION", "walk past the|glass: the HUD says|which eye saw you",
                "LC11 / LC10a|small object|detectors"});
        SENSES.put("optomotor", new String[]{"29 OPTOMOTOR", "/flylab drum left|or right: the ring|turns, so does she",
                "T4 / T5 motion|HS cells"});
        SENSES.put("social", new String[]{"30 SOCIAL", "three females and|a cake: they gather|then squabble",
                "Or47b / Or67d|pheromone|neurons"});
        SENSES.put("surfaces", new String[]{"31 SURFACES", "a low roof: she|lands on the walls|and hangs from it",
                "the same leg|motor neurons|any way up"});
        SENSES.put("looming", new String[]{"32 LOOMING", "press the BUTTON:|a shape looms in|from a random side",
                "LC4 / LPLC2|Giant Fiber|TTMn (jump)"});
        // HOME is the one title without a leading number, so build() gives it the unnumbered sign
        // layout. Its spec is also the fallback that build() and instructions() use for any id
        // missing from this map.
        SENSES.put("home", new String[]{"HOME", "a calm pen:|she roams from|her own brain",
                "158,262 neurons|ticking:|she's here"});
    }

    /** Which sensed Kinds each box leaves live. */
    public static final Map<String, Set<FlyMind.Kind>> ISOLATION = new LinkedHashMap<>();

    static {
        // Keys match SENSES except "home", which has no entry, so a get for it returns null. An
        // empty set means the box leaves no sensed Kind live.
        ISOLATION.put("escape", EnumSet.noneOf(FlyMind.Kind.class));
        ISOLATION.put("steering", EnumSet.of(FlyMind.Kind.PREDATOR));
        ISOLATION.put("touch", EnumSet.noneOf(FlyMind.Kind.class));
        ISOLATION.put("hearing", EnumSet.of(FlyMind.Kind.SPEAKER));
        ISOLATION.put("navigation", EnumSet.of(FlyMind.Kind.HOME, FlyMind.Kind.FOOD));
        ISOLATION.put("memory", EnumSet.of(FlyMind.Kind.FOOD));
        ISOLATION.put("aggression", EnumSet.of(FlyMind.Kind.FOOD));
        ISOLATION.put("courtship", EnumSet.of(FlyMind.Kind.MATE));
        ISOLATION.put("taste", EnumSet.of(FlyMind.Kind.FOOD, FlyMind.Kind.LURE, FlyMind.Kind.BITTER, FlyMind.Kind.DAMP));
        ISOLATION.put("smell", EnumSet.of(FlyMind.Kind.FOOD, FlyMind.Kind.LURE, FlyMind.Kind.CO2));
        ISOLATION.put("hunger", EnumSet.of(FlyMind.Kind.FOOD, FlyMind.Kind.LURE));
        ISOLATION.put("lure", EnumSet.of(FlyMind.Kind.LURE, FlyMind.Kind.FOOD));
        ISOLATION.put("heat", EnumSet.of(FlyMind.Kind.LAVA, FlyMind.Kind.LURE));
        ISOLATION.put("water", EnumSet.of(FlyMind.Kind.POND, FlyMind.Kind.LURE));
        ISOLATION.put("sleep", EnumSet.noneOf(FlyMind.Kind.class));
        ISOLATION.put("weather", EnumSet.noneOf(FlyMind.Kind.class));
        ISOLATION.put("cold", EnumSet.of(FlyMind.Kind.SNOW, FlyMind.Kind.LURE));
        ISOLATION.put("wind", EnumSet.of(FlyMind.Kind.FAN));
        ISOLATION.put("light", EnumSet.of(FlyMind.Kind.LIGHT));
        ISOLATION.put("mould", EnumSet.of(FlyMind.Kind.GEOSMIN, FlyMind.Kind.FOOD));
        ISOLATION.put("grooming", EnumSet.noneOf(FlyMind.Kind.class));
        ISOLATION.put("terrain", EnumSet.noneOf(FlyMind.Kind.class));
        ISOLATION.put("bitter", EnumSet.of(FlyMind.Kind.BITTER, FlyMind.Kind.FOOD));
        ISOLATION.put("co2", EnumSet.of(FlyMind.Kind.CO2, FlyMind.Kind.FOOD));
        ISOLATION.put("pain", EnumSet.of(FlyMind.Kind.PAIN, FlyMind.Kind.FOOD));
        ISOLATION.put("damp", EnumSet.of(FlyMind.Kind.DAMP));
        ISOLATION.put("dry", EnumSet.of(FlyMind.Kind.DRY));
        ISOLATION.put("vision", EnumSet.noneOf(FlyMind.Kind.class));
        ISOLATION.put("optomotor", EnumSet.noneOf(FlyMind.Kind.class));
        ISOLATION.put("social", EnumSet.of(FlyMind.Kind.FOOD));
        ISOLATION.put("surfaces", EnumSet.noneOf(FlyMind.Kind.class));
        ISOLATION.put("looming", EnumSet.noneOf(FlyMind.Kind.class));
    }

    /**
     * Returns an unmodifiable snapshot of the box ids in SENSES insertion order, starting with
     * "escape" and ending with "home".
     */
    public static List<String> ids() {
        return List.copyOf(SENSES.keySet());
    }

    /** One arena's bounds (inclusive). */
    public record Arena(String id, int x0, int y0, int z0, int x1, int y1, int z1) {
        /**
         * Tests all three axes against the stored bounds, and both ends are inclusive, so a point
         * on the floor layer (y0) or the rim (x0, x1, z0, z1) counts as inside.
         */
        boolean contains(class_2338 p) {
            return p.method_10263() >= x0 && p.method_10263() <= x1 && p.method_10264() >= y0 && p.method_10264() <= y1
                    && p.method_10260() >= z0 && p.method_10260() <= z1;
        }
    }

    /**
     * The stored bounds use H + 1 as the half-width and H - 1 as the height above the centre, so
     * they only match the walls when H + 1 equals the 6 hard-coded in build()'s loops. Height:
     * walls and air run over dy 0..H-1 and the roof sits at dy H-1.
     */
    private static final int H = 5;
    /**
     * Maps a dimension key to that dimension's mutable arena list. arenas() fills an entry lazily
     * from disk, and the same list object is then edited in place by register().
     */
    private static final Map<String, List<Arena>> REGISTRY = new HashMap<>();

    /**
     * The dimension's namespaced id string. Its ':' is later replaced so that it can form part of
     * a file name.
     */
    private static String key(class_3218 world) {
        return world.method_27983().method_29177().toString();
    }

    /**
     * One JSON file per dimension, named from key(), so an id of the form ns:path gives
     * connectomefly_arenas_ns_path.json.
     */
    private static Path file(class_3218 world) {
        return world.method_8503().method_27050(class_5218.field_24188)
                .resolve("connectomefly_arenas_" + key(world).replace(':', '_') + ".json");
    }

    /**
     * computeIfAbsent means the file is read at most once per dimension key; later calls return
     * the cached list. On any exception the catch keeps whatever entries were parsed before the
     * failure. An empty file makes Gson return null, so the loop throws and the list stays empty.
     */
    private static List<Arena> arenas(class_3218 world) {
        return REGISTRY.computeIfAbsent(key(world), k -> {
            List<Arena> list = new ArrayList<>();
            try {
                Path f = file(world);
                if (Files.exists(f)) {
                    JsonArray arr = new Gson().fromJson(Files.readString(f), JsonArray.class);
                    for (JsonElement e : arr) {
                        JsonObject o = e.getAsJsonObject();
                        // Every object needs all seven keys. A missing key gives null, which
                        // throws here and stops the load at that entry.
                        list.add(new Arena(o.get("id").getAsString(), o.get("x0").getAsInt(), o.get("y0").getAsInt(),
                                o.get("z0").getAsInt(), o.get("x1").getAsInt(), o.get("y1").getAsInt(),
                                o.get("z1").getAsInt()));
                    }
                }
            } catch (Exception ignored) {
            }
            // The list returned here is the live cached list, not a copy. Callers that must not
            // mutate it go through all().
            return list;
        });
    }

    /**
     * Appends the arena to the cached list and rewrites the file. Before that it drops any stored
     * arena that contains the new one's floor-centre point. Example: a pen built at centre (100,
     * 64, 200) tests (100, 63, 200), so an older pen of any id at that spot is dropped. A pen that
     * only partly overlaps and misses that point stays in the list.
     */
    private static void register(class_3218 world, Arena a) {
        List<Arena> list = arenas(world);
        // rebuilding at the same spot replaces the old arena instead of stacking
        list.removeIf(
                existing -> existing.contains(new class_2338((a.x0 + a.x1) / 2, a.y0, (a.z0 + a.z1) / 2)));
        // The list is updated even if the write below fails, so memory and disk can differ until
        // the next successful write.
        list.add(a);
        try {
            JsonArray arr = new JsonArray();
            for (Arena o : list) {
                JsonObject j = new JsonObject();
                j.addProperty("id", o.id());
                j.addProperty("x0", o.x0());
                j.addProperty("y0", o.y0());
                j.addProperty("z0", o.z0());
                j.addProperty("x1", o.x1());
                j.addProperty("y1", o.y1());
                j.addProperty("z1", o.z1());
                arr.add(j);
            }
            // Overwrites the file with the full list each time as compact JSON. Errors are
            // swallowed by the catch below.
            Files.writeString(file(world), arr.toString());
        } catch (Exception ignored) {
        }
    }

    /** The box whose button sits at this position, or null. */
    public static Arena spawnButtonAt(class_3218 world, class_2338 p) {
        // Recomputes the spot where build() puts the button, c + (1, 1, -7), from the stored
        // bounds. Since x0 = cx - 6 and x1 = cx + 6, (x0 + x1) / 2 is exactly cx, so the first
        // term is cx + 1. y0 + 2 = y + 1, and z0 - 1 = cz - 7, one block outside the north rim.
        // The first matching arena in list order wins.
        for (Arena a : arenas(world)) {
            if (p.method_10263() == (a.x0 + a.x1) / 2 + 1 && p.method_10264() == a.y0 + 2
                    && p.method_10260() == a.z0 - 1) {
                return a;
            }
        }
        return null;
    }

    /** Where that box's button puts her; same offset as build(). */
    public static class_2338 spawnSpot(Arena a) {
        // y0 + 1 equals build()'s centre y, so this gives the same block build() returns. Example:
        // memory has offset (0, -4), so its start is (cx, y, cz - 4).
        int[] o = spawnOffset(a.id());
        return new class_2338((a.x0 + a.x1) / 2 + o[0], a.y0 + 1, (a.z0 + a.z1) / 2 + o[1]);
    }

    /**
     * Returns an unmodifiable copy so callers cannot change the registry list.
     */
    public static List<Arena> all(class_3218 world) {
        return List.copyOf(arenas(world));
    }

    /** Which arena a position is inside, or null. */
    public static Arena arenaAt(class_3218 world, class_2338 p) {
        // Returns the first arena in list order whose inclusive bounds hold p. Pens can overlap,
        // because register() only removes pens that contain the new centre, so the
        // earlier-registered one wins.
        for (Arena a : arenas(world)) {
            if (a.contains(p))
                return a;
        }
        return null;
    }

    /** Points the player to the lectern book and lists the box's real neurons. */
    public static String instructions(String id) {
        // An unknown id falls back to the home text. Pipes become spaces, so "LC4 / LPLC2|Giant
        // Fiber|TTMn (jump)" reads "LC4 / LPLC2 Giant Fiber TTMn (jump)".
        String[] spec = SENSES.getOrDefault(id, SENSES.get("home"));
        return "The book on the lectern by the door explains this box. Real neurons in it: "
                + spec[2].replace('|', ' ') + ".";
    }

    /** Build the standard pen for an id; returns the start position. */
    public static class_2338 build(class_3218 world, class_2338 origin, String id) {
        // Only the text falls back to home for an unknown id. The raw id still goes to the book,
        // the registry, the switch (its default branch) and spawnOffset (its default).
        String[] spec = SENSES.getOrDefault(id, SENSES.get("home"));
        int y = origin.method_10264();
        class_2338 c = new class_2338(origin.method_10263(), y, origin.method_10260());
        class_2680 floor = class_2246.field_10467.method_9564();
        class_2680 rim = class_2246.field_10093.method_9564();
        // The light and sleep boxes use a different block for the wall glass than every other box.
        class_2680 glass = (id.equals("light") || id.equals("sleep"))
                ? class_2246.field_27115.method_9564()
                : class_2246.field_10033.method_9564();
        class_2680 air = class_2246.field_10124.method_9564();
        // Fills a 13-by-13 area around the centre. The floor layer at dy -1 becomes rim on the
        // outer ring and floor inside. Walls go up four blocks (dy 0..3) on the ring, and
        // everything else up to dy 4 is cleared to air. The roof at dy H-1 then overwrites that
        // top layer across the whole square, including the wall tops.
        for (int dx = -6; dx <= 6; dx++) {
            for (int dz = -6; dz <= 6; dz++) {
                boolean edge = Math.abs(dx) == 6 || Math.abs(dz) == 6;
                world.method_8501(c.method_10069(dx, -1, dz), edge ? rim : floor);
                for (int dy = 0; dy <= H - 1; dy++)
                    world.method_8501(c.method_10069(dx, dy, dz), (edge && dy <= 3) ? glass : air);
                // The weather box gets no roof, so its walls stay four high with an open top. The
                // light box reuses its tinted wall glass for the roof.
                if (!id.equals("weather"))
                    world.method_8501(c.method_10069(dx, H - 1, dz),
                            id.equals("light") ? glass : class_2246.field_10033.method_9564());
            }
        }
        // entrance in the north wall, with air above it
        class_2338 door = c.method_10069(0, 0, -6);
        // The door goes in the middle of the north wall, replacing the glass placed there by the
        // loop.
        world.method_8501(door, class_2246.field_10188.method_9564()
                .method_11657(class_2349.field_11177, class_2350.field_11035));
        // The block above the door was a glass wall block from the loop, so it is cleared to leave
        // a two-high opening.
        world.method_8501(door.method_10084(), air);
        // signs outside: box number + name, and the real wiring
        String num = spec[0].matches("^[0-9]+ .*") ? spec[0].substring(0, spec[0].indexOf(' ')) : "";
        String name = num.isEmpty() ? spec[0] : spec[0].substring(num.length() + 1);
        // Left sign, outside the north wall. Numbered boxes get title "BOX 12" with body lines
        // "LURE", "", "read the book". Home gets title "HOME" with lines "", "the book",
        // "explains", because split keeps the leading empty string.
        sign(world, c.method_10069(-2, 0, -7), num.isEmpty() ? name : "BOX " + num, num.isEmpty() ? "|the book|explains" : name + "||read the book");
        // Right sign: a fixed title, plus up to three lines taken from the connectome text.
        sign(world, c.method_10069(2, 0, -7), "real connectome", spec[2]);
        // the lectern carries the box's instruction book
        class_2338 lec = c.method_10069(-1, 0, -7);
        // The lectern sits just outside the north wall, left of the door, with its book flag set
        // true. The book itself is then put into its block entity, which the instanceof check also
        // guards against being absent.
        world.method_8501(lec, class_2246.field_16330.method_9564()
                .method_11657(class_3715.field_16404, class_2350.field_11035)
                .method_11657(class_3715.field_17366, true));
        if (world.method_8321(lec) instanceof class_3722 lb)
            lb.method_17513(BoxBooks.book(id, spec[0]));
        // A block with the button on top, at the exact position spawnButtonAt looks for.
        world.method_8501(c.method_10069(1, 0, -7), class_2246.field_10421.method_9564());
        world.method_8501(c.method_10069(1, 1, -7),
                class_2246.field_10057.method_9564().method_11657(class_2269.field_11007, class_2738.field_12475));
        // Registers the bounds before any props are placed. For centre (100, 64, 200) this stores
        // (94, 63, 194) to (106, 68, 206): floor to roof, rim to rim. The signs, lectern and
        // button at dz -7 lie outside these bounds.
        register(world, new Arena(id, c.method_10263() - H - 1, y - 1, c.method_10260() - H - 1, c.method_10263() + H
                + 1, y + H - 1, c.method_10260() + H + 1));
        switch (id) {
            // Replaces the floor along a strip at dx 0, dz 2..5. A block with a button on it
            // stands inside the pen near the door.
            case "escape" -> {
                for (int dz = 2; dz <= 5; dz++)
                    world.method_8501(c.method_10069(0, -1, dz), class_2246.field_10458.method_9564());
                world.method_8501(c.method_10069(-2, 0, -4), class_2246.field_10093.method_9564());
                world.method_8501(c.method_10069(-2, 1, -4), class_2246.field_10494.method_9564()
                        .method_11657(class_2269.field_11007, class_2738.field_12475));
            }
            case "steering" -> {
                // pillar grid to steer through
                class_2680 pillar = class_2246.field_23151.method_9564();
                // Steps of 4 over -4..4 give a 3-by-3 grid; skipping (0, 0) leaves eight pillars,
                // each three blocks high, around the centre start.
                for (int dx = -4; dx <= 4; dx += 4)
                    for (int dz = -4; dz <= 4; dz += 4)
                        if (dx != 0 || dz != 0)
                            for (int dy = 0; dy <= 2; dy++)
                                world.method_8501(c.method_10069(dx, dy, dz), pillar);
            }
            case "touch" -> {
                world.method_8501(c.method_10069(2, 0, 2), class_2246.field_10620.method_9564());
                world.method_8501(c.method_10069(-2, 0, -1), class_2246.field_10620.method_9564());
                world.method_8501(c.method_10069(0, 0, 3), class_2246.field_10625.method_9564());
            }
            case "hearing" -> {
                // Two props on the dz 3 side, with a chest at (4, 0, 3) that discChest fills.
                world.method_8501(c.method_10069(-3, 0, 3), class_2246.field_10179.method_9564());
                world.method_8501(c.method_10069(3, 0, 3), class_2246.field_10223.method_9564());
                discChest(world, c.method_10069(4, 0, 3));
                world.method_8501(c.method_10069(0, 0, 4), class_2246.field_16332.method_9564());
            }
            case "navigation" -> {
                // The block at (-4, 0, -3) gets one boolean property set true. Navigation starts
                // at (-3, -3), right beside it, and the second prop stands in the far corner at
                // (4, 4).
                world.method_8501(c.method_10069(-4, 0, -3),
                        class_2246.field_28674.method_9564().method_11657(class_2397.field_11200, true));
                world.method_8501(c.method_10069(4, 0, 4), class_2246.field_10183.method_9564());
            }
            case "memory" -> {
                // Two props sit at (-4, 3) and (4, 3), each on a different floor block. The start
                // at (0, -4) is the same distance from both: 4 across and 7 along.
                world.method_8501(c.method_10069(-4, 0, 3), class_2246.field_10183.method_9564());
                world.method_8501(c.method_10069(4, 0, 3), class_2246.field_10545.method_9564());
                world.method_8501(c.method_10069(-4, -1, 3), class_2246.field_10107.method_9564());
                world.method_8501(c.method_10069(4, -1, 3), class_2246.field_10421.method_9564());
            }
            // These three boxes share the corner block at (5, -1, 5). Only aggression adds a
            // cake-side block; spawnOffset gives it an off-centre start.
            case "aggression", "courtship", "grooming" -> {
                // The shared corner block at (5, -1, 5) is also what sleep, vision and the default
                // branch place.
                world.method_8501(c.method_10069(5, -1, 5), class_2246.field_10346.method_9564());
                if (id.equals("grooming"))
                    world.method_8501(c.method_10069(-5, 0, 5), class_2246.field_10343.method_9564());
                if (id.equals("aggression")) {
                    world.method_8501(c.method_10069(0, 0, 1), class_2246.field_10183.method_9564());
                }
            }
            case "taste" -> {
                // Five props spread in front of and behind the centre. The one at (3, 0, -2) has
                // an integer property set to 3.
                world.method_8501(c.method_10069(-2, 0, 2), class_2246.field_21211.method_9564());
                world.method_8501(c.method_10069(0, 0, 3), class_2246.field_10183.method_9564());
                world.method_8501(c.method_10069(2, 0, 2), class_2246.field_10545.method_9564());
                world.method_8501(c.method_10069(-3, 0, -2), class_2246.field_10606.method_9564());
                world.method_8501(c.method_10069(3, 0, -2),
                        class_2246.field_27097.method_9564().method_11657(class_5556.field_27206, 3));
            }
            case "smell" -> {
                // A prop at the far side (0, 4), and a pair at (-4, -1/0, -4) in the corner near
                // the start (0, -3).
                world.method_8501(c.method_10069(0, 0, 4), class_2246.field_10183.method_9564());
                world.method_8501(c.method_10069(-4, -1, -4), class_2246.field_17350.method_9564());
                world.method_8501(c.method_10069(-4, 0, -4), class_2246.field_10576.method_9564());
            }
            case "hunger" -> {
                // Each of the three spots gets a different floor block with a block above whose
                // integer property is set to 3.
                for (int[] p : new int[][]{{-3, 3}, {-2, 3}, {3, 3}}) {
                    world.method_8501(c.method_10069(p[0], -1, p[1]), class_2246.field_10566.method_9564());
                    world.method_8501(c.method_10069(p[0], 0, p[1]),
                            class_2246.field_16999.method_9564().method_11657(class_3830.field_17000, 3));
                }
                world.method_8501(c.method_10069(0, 0, 4), class_2246.field_10183.method_9564());
            }
            case "lure" ->
                chest(world, c.method_10069(0, 0, -7).method_10089(4));
            case "heat" -> {
                // magma cell ringed with lava
                world.method_8501(c.method_10069(3, -1, 3), class_2246.field_10164.method_9564());
                // Four lava cells orthogonally around (3, 3). Heat starts at (-3, -3), in the
                // opposite corner.
                for (int[] p : new int[][]{{2, 3}, {4, 3}, {3, 2}, {3, 4}})
                    world.method_8501(c.method_10069(p[0], -1, p[1]), class_2246.field_10092.method_9564());
            }
            case "water" -> {
                // A 2-by-2 floor patch at dx, dz 1..2. Water starts at (-3, -3), away from it.
                for (int dx = 1; dx <= 2; dx++)
                    for (int dz = 1; dz <= 2; dz++)
                        world.method_8501(c.method_10069(dx, -1, dz), class_2246.field_10382.method_9564());
            }
            case "sleep" ->
                world.method_8501(c.method_10069(5, -1, 5), class_2246.field_10346.method_9564());
            case "weather" -> {
                // a small roof on four posts
                for (int dx = -5; dx <= -2; dx++)
                    for (int dz = 2; dz <= 5; dz++)
                        world.method_8501(c.method_10069(dx, 2, dz),
                                class_2246.field_10500.method_9564().method_11657(class_2482.field_11501,
                                        class_2771.field_12681));
                // The four posts are two blocks tall under the dy 2 slab roof, at the corners of
                // the dx -5..-2, dz 2..5 square. Weather starts at (3, -3), away from the roof.
                for (int[] p : new int[][]{{-5, 2}, {-2, 2}, {-5, 5}, {-2, 5}}) {
                    world.method_8501(c.method_10069(p[0], 0, p[1]), class_2246.field_10132.method_9564());
                    world.method_8501(c.method_10069(p[0], 1, p[1]), class_2246.field_10132.method_9564());
                }
            }
            case "cold" -> {
                // A 3-by-3 floor patch with a different block at its centre (2, 2), and another
                // single floor block in the opposite corner at (-3, -3).
                for (int dx = 1; dx <= 3; dx++)
                    for (int dz = 1; dz <= 3; dz++)
                        world.method_8501(c.method_10069(dx, -1, dz), class_2246.field_10491.method_9564());
                world.method_8501(c.method_10069(2, -1, 2), class_2246.field_10225.method_9564());
                world.method_8501(c.method_10069(-3, -1, -3), class_2246.field_27879.method_9564());
            }
            case "wind" -> {
                // A pair on the dz 0 line near one wall. Wind starts at (1, 0) on the same line.
                world.method_8501(c.method_10069(-5, 0, 0), class_2246.field_23261.method_9564());
                world.method_8501(c.method_10069(-4, 0, 0), class_2246.field_10576.method_9564());
            }
            case "light" -> {
                // Three blocks at dx 5, one block up. Light starts at (-3, 0), eight blocks away
                // on the same line.
                for (int dz = -1; dz <= 1; dz++)
                    world.method_8501(c.method_10069(5, 1, dz), class_2246.field_10171.method_9564());
            }
            case "mould" -> {
                // A 3-by-3 floor patch, with props at (3, 3), (2, 4) and (4, 2) on or beside it.
                for (int dx = 2; dx <= 4; dx++)
                    for (int dz = 2; dz <= 4; dz++)
                        world.method_8501(c.method_10069(dx, -1, dz), class_2246.field_10402.method_9564());
                world.method_8501(c.method_10069(3, 0, 3), class_2246.field_10251.method_9564());
                world.method_8501(c.method_10069(2, 0, 4), class_2246.field_10559.method_9564());
                world.method_8501(c.method_10069(4, 0, 2), class_2246.field_10183.method_9564());
            }
            case "terrain" -> {
                // slab steps, then a two-block wall
                class_2680 slab = class_2246.field_10262.method_9564()
                        .method_11657(class_2482.field_11501, class_2771.field_12681);
                // Each dx column from -4 to 4 gets a slab row at dz 1, a floor block topped by a
                // slab at dz 2, and a wall two blocks high at dz 4. Terrain starts at (0, -3), in
                // front of the steps.
                for (int dx = -4; dx <= 4; dx++) {
                    world.method_8501(c.method_10069(dx, 0, 1), slab);
                    world.method_8501(c.method_10069(dx, 0, 2), class_2246.field_10467.method_9564());
                    world.method_8501(c.method_10069(dx, 1, 2), slab);
                    world.method_8501(c.method_10069(dx, 0, 4), class_2246.field_10056.method_9564());
                    world.method_8501(c.method_10069(dx, 1, 4), class_2246.field_10056.method_9564());
                }
            }
            case "bitter" -> {
                // roses around the cake
                world.method_8501(c.method_10069(0, 0, 3), class_2246.field_10183.method_9564());
                // Five cells around the cake at (0, 3); (0, 2) is left open on the side facing the
                // start at (0, -3).
                for (int[] p : new int[][]{{-1, 3}, {1, 3}, {0, 4}, {-1, 2}, {1, 2}})
                    world.method_8501(c.method_10069(p[0], 0, p[1]), class_2246.field_10606.method_9564());
            }
            case "co2" -> {
                // smoke source between her start and the cake
                world.method_8501(c.method_10069(0, -1, 1), class_2246.field_17350.method_9564());
                world.method_8501(c.method_10069(0, 0, 1), class_2246.field_10576.method_9564());
                world.method_8501(c.method_10069(0, 0, 4), class_2246.field_10183.method_9564());
            }
            case "pain" -> {
                // cactus cluster in front of the cake
                for (int[] p : new int[][]{{0, 2}, {-1, 3}, {1, 3}, {-2, 4}, {2, 4}}) {
                    // For each of the five cells, the block two below and the floor block are
                    // replaced before the cactus goes on top. The cell (0, 2) lies directly on the
                    // line from the start (0, -3) to the cake (0, 4).
                    world.method_8501(c.method_10069(p[0], -2, p[1]), class_2246.field_10467.method_9564());
                    world.method_8501(c.method_10069(p[0], -1, p[1]), class_2246.field_10102.method_9564());
                    world.method_8501(c.method_10069(p[0], 0, p[1]), class_2246.field_10029.method_9564());
                }
                world.method_8501(c.method_10069(0, 0, 4), class_2246.field_10183.method_9564());
            }
            case "damp" -> {
                // A 3-by-3 floor patch with a different centre block at (3, 3). Damp starts at
                // (-2, -2), off the patch.
                for (int dx = 2; dx <= 4; dx++)
                    for (int dz = 2; dz <= 4; dz++)
                        world.method_8501(c.method_10069(dx, -1, dz), class_2246.field_37576.method_9564());
                world.method_8501(c.method_10069(3, -1, 3), class_2246.field_10562.method_9564());
            }
            case "dry" -> {
                // the east half gets a checkerboard floor
                for (int dx = 1; dx <= 5; dx++)
                    for (int dz = -5; dz <= 5; dz++) {
                        // Covers dx 1..5, dz -5..5. The parity of dx + dz picks one of two floor
                        // blocks: (1, -5) gives -4 & 1 = 0, the first block, and (1, -4) gives -3
                        // & 1 = 1, the second. & works on negative sums too. Dry starts at (3, 0),
                        // inside this half.
                        world.method_8501(c.method_10069(dx, -2, dz), class_2246.field_10467.method_9564());
                        world.method_8501(c.method_10069(dx, -1, dz),
                                ((dx + dz) & 1) == 0 ? class_2246.field_10102.method_9564()
                                        : class_2246.field_10415.method_9564());
                    }
            }
            case "vision" -> {
                world.method_8501(c.method_10069(5, -1, 5), class_2246.field_10346.method_9564());
            }
            case "optomotor" -> {
                // Everything except the shell for this box is built by OptomotorDrum from the pen
                // centre.
                OptomotorDrum.build(world, c);
            }
            case "social" -> {
                // Food at (0, 2). Social starts at (-3, -3).
                world.method_8501(c.method_10069(0, 0, 2), class_2246.field_10183.method_9564());
            }
            case "looming" -> {
                // Eight floor cells at radius 4: four on the axes and four on the diagonals. The
                // inside button is the same as in escape.
                for (int[] p : new int[][]{{0, 4}, {4, 0}, {0, -4}, {-4, 0}, {3, 3}, {-3, 3}, {3, -3}, {-3, -3}})
                    world.method_8501(c.method_10069(p[0], -1, p[1]), class_2246.field_10458.method_9564());
                world.method_8501(c.method_10069(-2, 0, -4), class_2246.field_10093.method_9564());
                world.method_8501(c.method_10069(-2, 1, -4), class_2246.field_10494.method_9564()
                        .method_11657(class_2269.field_11007, class_2738.field_12475));
            }
            case "surfaces" -> {
                // a low roof she can land on and hang from
                for (int dx = -5; dx <= 5; dx++)
                    for (int dz = -5; dz <= 5; dz++) {
                        // Adds a glass layer at dy 3 across the interior and clears dy 4 inside
                        // the rim. The ring at dy 4 keeps its roof block from the shell loop, and
                        // the ceiling drops to one layer lower.
                        world.method_8501(c.method_10069(dx, 3, dz), class_2246.field_10033.method_9564());
                        world.method_8501(c.method_10069(dx, 4, dz), air);
                    }
                // A two-high column at (2, 2). Surfaces starts at (-3, -3).
                world.method_8501(c.method_10069(2, 0, 2), class_2246.field_10431.method_9564());
                world.method_8501(c.method_10069(2, 1, 2), class_2246.field_10431.method_9564());
            }
            default ->
                world.method_8501(c.method_10069(5, -1, 5), class_2246.field_10346.method_9564());
        }
        // The start is on the centre's level, offset by spawnOffset. spawnSpot repeats the same
        // arithmetic from the stored bounds.
        return c.method_10069(spawnOffset(id)[0], 0, spawnOffset(id)[1]);
    }

    /** Spawn offset per box, shared by build() and the button. */
    public static int[] spawnOffset(String id) {
        // Returns {dx, dz} from the pen centre. Ids not listed, such as escape, touch or home,
        // start at the centre. A new array is returned on every call, so callers may change it.
        return switch (id) {
            case "navigation", "heat", "water", "mould", "social", "surfaces" -> new int[]{-3, -3};
            case "memory" -> new int[]{0, -4};
            case "aggression" -> new int[]{-1, 0};
            case "taste", "smell", "hunger", "terrain", "bitter", "co2", "pain" -> new int[]{0, -3};
            case "weather" -> new int[]{3, -3};
            case "cold" -> new int[]{-2, 0};
            case "wind" -> new int[]{1, 0};
            case "light" -> new int[]{-3, 0};
            case "dry" -> new int[]{3, 0};
            case "damp" -> new int[]{-2, -2};
            default -> new int[]{0, 0};
        };
    }

    /** Build every box as a grid of pens, six per row, starting at {@code origin}.
     *  Returns the first box's start position. */
    public static class_2338 buildAll(class_3218 world, class_2338 origin) {
        // The pens are 13 blocks wide, so a 16-block pitch leaves three blocks between neighbours.
        final int pitch = 16;
        class_2338 first = null;
        int i = 0;
        for (String id : SENSES.keySet()) {
            int col = i % 6, row = i / 6;
            // Columns sit at x offsets (col - 2) * 16 - 8: col 0 gives -40 and col 5 gives 40, so
            // the six columns are symmetric about origin. Rows advance 16 along z. The 33 ids fill
            // five full rows and a sixth of three, so home (index 32) lands at col 2, row 5,
            // offset (8, 0, 80).
            class_2338 c = origin.method_10069((col - 2) * pitch - pitch / 2, 0, row * pitch);
            class_2338 s = build(world, c, id);
            // Escape is first in SENSES and its offset is (0, 0), so the returned spot is origin +
            // (-40, 0, 0).
            if (first == null)
                first = s;
            i++;
        }
        return first;
    }

    // ---- block-entity contents --------------------------------------------

    private static void sign(class_3218 world, class_2338 pos, String title, String body) {
        // Places a sign with its integer property set to 8 and, if the block entity is present,
        // writes its text.
        world.method_8501(pos, class_2246.field_10121.method_9564()
                .method_11657(class_2508.field_11559, 8));
        if (world.method_8321(pos) instanceof class_2625 sign) {
            String[] lines = body.split("\\|");
            // title on the first line, up to three body lines below
            class_8242 text = new class_8242().method_49857(0, class_2561.method_43470(title));
            for (int k = 0; k < 3 && k < lines.length; k++)
                text = text.method_49857(k + 1, class_2561.method_43470(lines[k]));
            sign.method_49840(text, true); // front side
            sign.method_49849(true);
            // Marks the block entity as changed so the new text is kept.
            sign.method_5431();
        }
    }

    private static void discChest(class_3218 world, class_2338 pos) {
        // A chest with one property set to the same direction value the door uses.
        world.method_8501(pos, class_2246.field_10034.method_9564()
                .method_11657(class_2281.field_10768, class_2350.field_11035));
        if (world.method_8321(pos) instanceof class_2595 chest) {
            // Fills slots 0 to 2 with one item each, then marks the chest changed so the contents
            // are kept.
            chest.method_5447(0, new class_1799(class_1802.field_8075, 1));
            chest.method_5447(1, new class_1799(class_1802.field_8425, 1));
            chest.method_5447(2, new class_1799(class_1802.field_8623, 1));
            chest.method_5431();
        }
    }

    private static void chest(class_3218 world, class_2338 pos) {
        // A chest placed in its default state, filled below.
        world.method_8501(pos, class_2246.field_10034.method_9564());
        if (world.method_8321(pos) instanceof class_2595 chest) {
            // Fills slots 0 to 4 with stacks of 8, 8, 16, 2 and 2, then marks the chest changed.
            chest.method_5447(0, new class_1799(class_1802.field_8880, 8));
            chest.method_5447(1, new class_1799(class_1802.field_8491, 8));
            chest.method_5447(2, new class_1799(class_1802.field_16998, 16));
            chest.method_5447(3, new class_1799(class_1802.field_17534, 2));
            chest.method_5447(4, new class_1799(class_1802.field_8719, 2));
            chest.method_5431();
        }
    }

}

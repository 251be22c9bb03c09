// Stand-in host, not part of Minecraft or Fabric: plays the game's part for the mod. It loads the entrypoints
// named in fabric.mod.json, makes a flat world with a player at the origin, and reads the player's lines.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.*;
import net.minecraft.server.MinecraftServer;

/**
 * Plays the game's part on one thread. The constructor loads the main entrypoints, fires command
 * and creative-tab registration, places the player, then loads the client entrypoints and fires
 * client command registration and the join, where the game spreads these steps over startup and
 * connecting. Each call to run parses one line, acts on it and then calls flush, which prints the
 * chat, console, recorder log, sounds and particles gathered since the last line.
 */
public final class Host {
    private final PrintStream out;
    /** Ticks at 20 a second, as the game runs them (the player's host); tests run unpaced but where her brain decides. */
    public boolean paced;
    public final MinecraftServer server;
    public final class_3218 world;
    public final class_3222 player;
    public final class_310 client;
    private final CommandDispatcher<FabricClientCommandSource> clientCommands = new CommandDispatcher<>();
    public final class_1761 spawnEggs = new class_1761();
    private double walkDx, walkDz;
    private int walkTicks;

    /** Starts the game: the mod's entrypoints, a flat world, the player at the origin, the join. */
    public Host(PrintStream out, Path runDir, boolean paced) throws Exception {
        this.out = out;
        this.paced = paced;
        System.setProperty("standin.run", runDir.toString());
        java.nio.file.Files.createDirectories(FabricLoader.getInstance().getConfigDir());
        class_2246.field_10124.method_9564();
        class_1802.field_8162.method_8389();
        server = new MinecraftServer(runDir, 1234L);
        world = server.method_30002();
        JsonObject entry = modJson().getAsJsonObject("entrypoints");
        for (JsonElement e : entry.getAsJsonArray("main"))
            ((ModInitializer) Class.forName(e.getAsString()).getConstructor().newInstance()).onInitialize();
        CommandRegistrationCallback.EVENT.invoker().register(server.method_3734().method_9235(), null, class_2170.class_5364.field_25419);
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40205).invoker().modifyEntries(new FabricItemGroupEntries(spawnEggs));
        player = new class_3222(server, world, "Player");
        player.method_5808(0.5, 0, 0.5, 0, 0);
        world.method_8649(player);
        client = new class_310();
        client.field_1687 = new class_638(world);
        client.field_1724 = new class_746(client.field_1687, player);
        for (JsonElement e : entry.getAsJsonArray("client"))
            ((ClientModInitializer) Class.forName(e.getAsString()).getConstructor().newInstance()).onInitializeClient();
        ClientCommandRegistrationCallback.EVENT.invoker().register(clientCommands, null);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(null, null, client);
        out.println("started: " + EntityRendererRegistry.RENDERERS.size() + " renderers, " + EntityModelLayerRegistry.LAYERS.size()
                + " model layers, spawn eggs " + spawnEggs.items + "; player at 0.5 0 0.5");
    }

    private static JsonObject modJson() throws Exception {
        try (var in = Host.class.getResourceAsStream("/fabric.mod.json")) {
            if (in == null) throw new IllegalStateException("no fabric.mod.json on the classpath");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    public static void main(String[] args) throws Exception {
        Host host = new Host(System.out, Path.of(args.length > 0 ? args[0] : "run"), true);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!host.run(line)) break;
        }
    }

    /** Runs one line as the player would; false after quit. */
    public boolean run(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) return true;
        out.println("> " + line);
        String[] w = line.split(" +");
        switch (w[0]) {
            case "quit" -> { return false; }
            case "console" -> server.method_3734().method_44252(server.method_3739(), line.substring(line.indexOf('/') + 1));
            case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "tp" -> player.method_5808(d(w[1]), d(w[2]), d(w[3]), w.length > 4 ? (float) d(w[4]) : player.method_36454(), 0);
            case "sprint" -> player.method_5728(w[1].equals("on"));
            case "walk" -> { walkDx = d(w[1]); walkDz = d(w[2]); walkTicks = (int) Math.ceil(Math.hypot(walkDx, walkDz) / 0.2); }
            case "use" -> use(pos(w));
            case "hit" -> hit(pos(w));
            case "hold" -> hold(w[1]);
            case "useon", "attack" -> onFly(w[0].equals("attack"));
            case "time" -> world.method_29199(Long.parseLong(w[1]));
            case "weather" -> world.method_27910(0, 0, w[1].equals("rain"), false);
            case "entities" -> entities();
            case "blocks" -> blocks(pos(w), Integer.parseInt(w[4]));
            case "hud" -> hud();
            case "render" -> render();
            case "screen" -> screen();
            case "click" -> click(line.substring(6));
            case "scroll" -> scroll(d(w[1]));
            case "reload" -> reload();
            default -> {
                if (line.startsWith("/")) command(line.substring(1));
                else out.println("unknown: " + line);
            }
        }
        flush();
        return true;
    }

    private static double d(String s) { return Double.parseDouble(s); }
    private static class_2338 pos(String[] w) { return new class_2338(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3])); }

    /** A command as the player: client commands first, then the server's. */
    public void command(String cmd) {
        String first = cmd.split(" ")[0];
        if (clientCommands.getRoot().getChild(first) != null) {
            try {
                clientCommands.execute(cmd, Recorder.commandSource());
            } catch (CommandSyntaxException e) {
                out.println("[error] " + e.getMessage());
            }
            return;
        }
        // The player's commands run at permission level 2 whoever the player is, unlike the game,
        // which gives a player the level from the server's operator list.
        class_2168 src = new class_2168(player.chat::add, player.method_19538(), world, 2, player, server);
        server.method_3734().method_44252(src, cmd);
    }

    /** n game ticks, server then client, at 20 a second when paced. */
    public void tick(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            long t0 = System.nanoTime();
            if (walkTicks > 0) {
                double k = 0.2 / Math.hypot(walkDx, walkDz);
                // Walking sets the velocity straight to 0.2 blocks a tick toward the target,
                // unlike the game, which derives it from input and speed; walk 3 4 gives 25 ticks
                // of (0.12, 0.16).
                player.method_18800(walkDx * k, player.method_18798().field_1351, walkDz * k);
                player.method_36456((float) Math.toDegrees(Math.atan2(-walkDx, walkDz)));
                walkTicks--;
            }
            // Server and client tick here one after the other on one thread, whereas in the game
            // the integrated server ticks on its own thread.
            server.tick();
            client.field_1724.mirror();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            client.runTasks();
            long left = 50_000_000L - (System.nanoTime() - t0);
            if (paced && left > 0) Thread.sleep(left / 1_000_000L);
        }
    }

    private void use(class_2338 p) {
        class_3965 hit = new class_3965(class_243.method_24955(p), class_2350.field_11036, p, false);
        class_1269 r = UseBlockCallback.EVENT.invoker().interact(player, world, class_1268.field_5808, hit);
        if (r == class_1269.field_5811) {
            class_2680 st = world.method_8320(p);
            st.method_26204().method_9534(st, world, p, player, class_1268.field_5808, hit);
        }
        out.println("used " + world.method_8320(p));
    }

    private void hit(class_2338 p) {
        class_1269 r = AttackBlockCallback.EVENT.invoker().interact(player, world, class_1268.field_5808, p, class_2350.field_11036);
        if (r == class_1269.field_5811) {
            class_2680 st = world.method_8320(p);
            st.method_26204().method_9606(st, world, p, player);
        }
        out.println("hit " + world.method_8320(p));
    }

    private void hold(String id) {
        class_1792 item = class_7923.field_41178.method_10223(new class_2960(id));
        if (item == null) { out.println("no item " + id); return; }
        class_1799 stack = new class_1799(item);
        if (id.endsWith("potion")) stack.method_7948().method_10582("Potion", "minecraft:water");
        player.method_31548().main[player.method_31548().field_7545] = stack;
        out.println("holding " + stack);
    }

    /** Right-clicks (useon) or punches (attack) the nearest fly or egg within 6 blocks. */
    private void onFly(boolean attack) {
        class_1297 target = null;
        double best = 36;
        for (class_1297 e : world.entities())
            if (e != player && !(e instanceof class_8113) && e.method_5805() && player.method_5858(e) < best) { best = player.method_5858(e); target = e; }
        if (target == null) { out.println("nothing within reach"); return; }
        if (attack) out.println("attack " + target + ": " + target.method_5643(world.method_48963().method_48802(player), 1.0f));
        else out.println("useon " + target + ": " + target.method_5688(player, class_1268.field_5808));
    }

    private void entities() {
        for (class_1297 e : world.entities()) {
            String s = e.toString() + " " + class_7923.field_41177.method_10221(e.method_5864());
            if (e instanceof class_1309 l) s += String.format(" hp %.1f", l.method_6032());
            if (e instanceof class_1308 m && m.method_5934()) s += " leashed";
            if (e instanceof class_8113.class_8115 b) s += " block " + b.blockName + String.format(" scale %.2f", b.transformation[0]);
            for (var m : List.of("getHud", "getEggAge")) {
                try { s += " " + m + "=" + e.getClass().getMethod(m).invoke(e); } catch (ReflectiveOperationException ignored) {}
            }
            out.println(s);
        }
    }

    private void blocks(class_2338 c, int r) {
        for (int y = c.method_10264() - r; y <= c.method_10264() + r; y++)
            for (int x = c.method_10263() - r; x <= c.method_10263() + r; x++)
                for (int z = c.method_10260() - r; z <= c.method_10260() + r; z++) {
                    class_2338 p = new class_2338(x, y, z);
                    class_2680 st = world.method_8320(p);
                    if (!st.method_26215() && y >= 0) out.println(p + " " + st);
                }
    }

    private void hud() {
        Recorder.reset();
        class_332 ctx = new class_332();
        HudRenderCallback.EVENT.invoker().onHudRender(ctx, 0f);
        for (Recorder.Text t : Recorder.texts) out.println("hud: " + t.text());
    }

    /** Renders each entity within 32 blocks of the player through its renderer and prints what it drew. */
    private void render() {
        class_898 dispatcher = new class_898();
        dispatcher.cameraPos = player.method_19538().method_1031(0, 1.62, 0);
        class_5617.class_5618 ctx = new class_5617.class_5618(dispatcher, client.field_1772);
        for (class_1297 e : new ArrayList<>(world.entities())) {
            if (e == player || e.method_31481() || player.method_5858(e) > 32 * 32) continue;
            class_5617<?> f = EntityRendererRegistry.RENDERERS.get(e.method_5864());
            if (f == null) continue;
            Recorder.reset();
            dispatcher.field_4678 = e;
            @SuppressWarnings({"unchecked", "rawtypes"})
            class_897<class_1297> r = (class_897) f.create(ctx);
            class_4587 m = new class_4587();
            // Each entity is drawn once, with partial tick 0 and full light, where the game draws
            // it each frame with that frame's partial tick and the light at the entity's position.
            r.method_3936(e, e.method_36454(), 0f, m, Recorder.provider(), 0xF000F0);
            out.println("render " + e + ":");
            out.print(Recorder.summary());
            Recorder.log.clear(); // printed in the summary, not again by flush
        }
    }

    private void screen() {
        class_437 s = client.field_1755;
        if (s == null) { out.println("no screen open"); return; }
        Recorder.reset();
        s.method_25394(new class_332(), 0, 0, 0f);
        out.println("screen " + s.getClass().getSimpleName() + ":");
        for (Recorder.Text t : Recorder.texts) out.println("  " + t.text());
        for (class_364 c : s.field_22786) if (c instanceof class_4185 b) out.println("  [" + b.method_25369().getString() + "]");
    }

    private void click(String label) {
        class_437 s = client.field_1755;
        if (s != null) for (class_364 c : s.field_22786)
            if (c instanceof class_4185 b && b.method_25369().getString().equalsIgnoreCase(label)) { b.method_25306(); out.println("clicked " + label); return; }
        out.println("no button " + label);
    }

    private void scroll(double amount) {
        if (client.field_1755 == null) { out.println("no screen open"); return; }
        client.field_1755.method_25401(0, 0, amount);
    }

    /** Every entity but the player written to NBT and made anew from it, as a save and load would. */
    public void reload() {
        int n = 0;
        for (class_1297 e : new ArrayList<>(world.entities())) {
            if (e == player || e.method_31481()) continue;
            // The save and load go straight through NBT in memory, with no chunk storage or disk
            // in between as in the game.
            class_2487 nbt = e.method_5647(new class_2487());
            e.method_31472();
            class_1297 copy = e.method_5864().method_5883(world);
            copy.method_5651(nbt);
            world.method_8649(copy);
            n++;
        }
        world.entities().removeIf(class_1297::method_31481);
        out.println("reloaded " + n + " entities");
    }

    /** Runs the client's queued tasks, as its next frame would, then prints what the player was told and the
     *  sounds and particles since the last line. */
    private void flush() {
        client.runTasks();
        for (String s : player.chat) out.println(s);
        player.chat.clear();
        for (String s : server.console) out.println("[console] " + s);
        server.console.clear();
        for (String s : Recorder.log) out.println(s);
        Recorder.log.clear();
        for (String s : world.takeSounds()) out.println(s);
        Map<String, Integer> parts = new TreeMap<>();
        for (String p : world.takeParticles()) parts.merge(p.split(" ")[1], 1, Integer::sum);
        if (!parts.isEmpty()) out.println("particles " + parts);
    }
}

/*
 * Client-side behaviour is checked by driving a shared host session with text commands ("tick",
 * "render", "screen", "hud", "click" and slash commands) and matching the text it prints. The
 * tests cover the renderers and model layer registered at client start, the fly's rig, bee and
 * lead rendering, the egg stages, the credits and intro screens, the HUD and the first-join intro.
 * Most tests start from HostSession.fresh() and teleport to their own x offset so their flies stay
 * apart. The ordering annotation makes the first-join test run first, so the host has not ticked
 * before it.
 */
package io.bravefen.connectomefly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.bravefen.connectomefly.client.ConnectomeFlyClient;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_2487;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import standin.Recorder;

/** Client start, fly and egg rendering, HUD, screens and first join, played from the host, and the rules they rest on.
 *  First join runs first: the host joined with no ticks yet. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientJobsTest {

    @Test @Order(1)
    void firstJoinOpensTheIntroOnceAfter50Ticks() throws Exception {
        // The intro has not opened after 50 ticks but has after 51, so it opens on the first tick
        // past 50.
        HostSession s = HostSession.fresh();
        // The intro writes this marker when it opens, and the marker is what keeps a later join
        // from opening it again.
        Path marker = FabricLoader.getInstance().getConfigDir().resolve("connectomefly_intro_shown");
        assertTrue(s.run("tick 50", "screen").contains("no screen open"));
        assertTrue(s.run("tick 1", "screen").contains("screen IntroScreen"));
        assertTrue(Files.exists(marker));
        assertTrue(s.run("click Let's go", "screen").contains("no screen open"));
        // Firing JOIN again with the same client stands in for rejoining, so the 60 ticks after it
        // must show no screen because the marker already exists.
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(null, null, s.host.client); // a later join
        assertTrue(s.run("tick 60", "screen").contains("no screen open"));
    }

    @Test
    void clientStartRegistersRenderersAndLayer() throws Exception {
        // Only the session start matters here, since the renderers and the layer are registered
        // when the client starts.
        HostSession.fresh();
        assertTrue(EntityRendererRegistry.RENDERERS.containsKey(ConnectomeFlyMod.CONNECTOME_FLY));
        assertTrue(EntityRendererRegistry.RENDERERS.containsKey(ConnectomeFlyMod.FLY_EGG));
        assertTrue(EntityModelLayerRegistry.LAYERS.containsKey(ConnectomeFlyClient.MODEL_LAYER));
    }

    @Test
    void flyRendersThroughTheRigAsBeeWithLeadBarsSpeechAndHerEgg() throws Exception {
        HostSession s = HostSession.fresh();
        String rig = s.run("tp 1000 0 0", "/flylab spawn female", "tick 2", "render");
        // Splitting on the texture and subtracting one counts its occurrences: five rig draws with
        // the fly_model texture.
        assertEquals(5, rig.split("texture=connectomefly:textures/entity/fly_model.png").length - 1, rig);
        // Five hearts and a hunger label are the lines drawn above a freshly spawned female.
        assertTrue(rig.contains("text=\u2665\u2665\u2665\u2665\u2665") && rig.contains("text=hunger"), rig);
        assertTrue(s.run("/flylab body bee", "render").contains("bee/bee.png"));
        // The body is switched back to the rig so that the leash layer is seen drawing with the
        // model body after the lead is used on her.
        assertTrue(s.run("/flylab body model", "hold minecraft:lead", "useon", "render").contains("layer leash"));
        String laid = s.run("/flylab lay", "tick 1", "render");
        assertTrue(laid.contains("[translated from neuron activity]"), laid);
        assertTrue(laid.contains("render FlyEggEntity") && laid.contains("turtle_egg{eggs=1, hatch=0}"), laid);
    }

    @Test
    void screensOpenWrapScrollAndTheirButtonsWork() throws Exception {
        HostSession s = HostSession.fresh();
        String top = s.run("/flycredits", "tick 1", "screen");
        assertTrue(top.contains("screen CreditsScreen") && top.contains("  Credits\n") && top.contains("[Done]"), top);
        // Every wrapped text line has its two-space indent plus at most 340 / 6 = 56 characters,
        // so the longest allowed line is 58 characters.
        assertTrue(top.lines().filter(l -> l.startsWith("  ")).allMatch(l -> l.length() <= 2 + 340 / 6), top);
        // Scrolling by -100 moves down to the end of the list, where the licence line is shown and
        // the title has scrolled out; scrolling 100 back must restore exactly the first view.
        String end = s.run("scroll -100", "screen");
        assertTrue(end.contains("- CC BY 4.0") && !end.contains("  Credits\n"), end);
        String back = s.run("scroll 100", "screen");
        // Only the text from "screen " on is compared, since the command echo before it differs
        // between the two runs.
        assertEquals(top.substring(top.indexOf("screen ")), back.substring(back.indexOf("screen ")));
        assertTrue(s.run("click Done", "screen").contains("no screen open"));
        String intro = s.run("/flyintro", "tick 1", "screen");
        assertTrue(intro.contains("screen IntroScreen") && intro.contains("[Let's go]"), intro);
        assertTrue(s.run("click Credits", "screen").contains("screen CreditsScreen"));
        assertTrue(s.run("click Done", "screen").contains("no screen open"));
    }

    /** A broken rig (a resource pack's bones.json ahead of the mod's) leaves the box model, lead included. */
    @Test
    void flyRendersAsTheBoxModelWhenTheRigFailsToLoad() throws Exception {
        // The temporary directory acts as a resource pack whose
        // assets/connectomefly/fly/bones.json holds only "{}".
        Path pack = Files.createTempDirectory("pack"), log = pack.resolve("host.log"), fly = pack.resolve("assets/connectomefly/fly");
        Files.createDirectories(fly);
        Files.writeString(fly.resolve("bones.json"), "{}");
        // A separate JVM puts the pack directory ahead of the test classpath, so its bones.json
        // shadows the mod's, and the host writes all its output to host.log.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                pack + File.pathSeparator + System.getProperty("java.class.path"), "standin.Host",
                Files.createTempDirectory("flyhost").toString()).redirectErrorStream(true).redirectOutput(log.toFile()).start();
        // Closing stdin after "quit" leaves the host nothing more to read, so it should exit on
        // its own.
        p.getOutputStream().write("/flylab spawn\nhold minecraft:lead\nuseon\nrender\nquit\n".getBytes());
        p.getOutputStream().close();
        // The host gets two minutes and is killed if it hangs; the exit is asserted only after the
        // log is read, so a failure message shows what the host printed.
        boolean ended = p.waitFor(2, TimeUnit.MINUTES);
        if (!ended) p.destroyForcibly();
        String out = Files.readString(log);
        assertTrue(ended, "the host ends on quit: " + out);
        assertTrue(out.contains("using the box model"), out);
        assertTrue(out.contains("layer entity_translucent(connectomefly:textures/entity/connectome_fly.png)"), out);
        assertTrue(out.contains("layer leash") && !out.contains("fly_model.png"), out);
    }

    @Test
    void eggStageFollowsItsAge() throws Exception {
        HostSession s = HostSession.fresh();
        s.run("tp 3000 0 0");
        // Ages 199, 200, 399 and 400 test both sides of each stage boundary: stage 0 below 200,
        // stage 1 from 200 to 399, and stage 2 from 400.
        int[][] ageStage = {{199, 0}, {200, 1}, {399, 1}, {400, 2}};
        for (int[] as : ageStage) {
            class_1297 egg = ConnectomeFlyMod.FLY_EGG.method_5883(s.host.world);
            class_2487 nbt = new class_2487();
            // The egg age is set through its NBT before it is added to the world, so the age comes
            // from the saved value and not from ticking.
            nbt.method_10569("EggAge", as[0]);
            egg.method_5651(nbt);
            egg.method_5808(3002.5, 0, 0.5, 0, 0);
            s.host.world.method_8649(egg);
            String out = s.run("render");
            // Each egg is removed after its render so that the next age's egg is the only one
            // printed.
            egg.method_31472();
            assertTrue(out.contains("hatch=" + as[1] + "}"), as[0] + ": " + out);
        }
    }

    @Test
    void hudShowsTheNearestFlyFallsBackPerFieldTogglesAndSavesItsSize() throws Exception {
        HostSession s = HostSession.fresh();
        java.util.Locale keep = java.util.Locale.getDefault();
        // The default locale is restored right after the runs and before the asserts, so a failed
        // assertion does not leave the German locale set for later tests.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);   // a comma-decimal locale: her readout keeps its points
        // her first readout comes on her fifth tick: before it the HUD has only its fallbacks
        String empty = s.run("tp 2000 0 0", "/flylab spawn female", "tick 1", "hud");
        for (String fb : new String[]{"roaming from her brain", "open world \u00b7 every sens\u2026", "waking (158,262 neurons)",
                "background only", "at rest", "no EPG bump yet", "..........   / 20"})
            assertTrue(empty.contains("hud: " + fb), fb + " in " + empty);
        String hud = s.run("tick 5", "hud");
        java.util.Locale.setDefault(keep);
        assertTrue(hud.contains("hud: female adult") && hud.contains("hud: 10 / 10"), hud);
        assertTrue(hud.contains("hud: ||||||||||  20.0 / 20"), "a full hunger bar: " + hud);
        // /flyhud with no size hides the HUD, and each sized /flyhud below shows it again.
        assertFalse(s.run("/flyhud", "hud").contains("hud:"));
        float[] footer = new float[3];
        String[] sizes = {"small", "medium", "big"};
        for (int i = 0; i < 3; i++) {
            assertTrue(s.run("/flyhud " + sizes[i], "hud").contains("hud: CONNECTOME FLY"));
            assertEquals(sizes[i], Files.readString(FabricLoader.getInstance().getConfigDir().resolve("connectomefly_hud.txt")));
            // The last text drawn is taken as the footer, and its y position is the measure of the
            // HUD's scale.
            footer[i] = Recorder.texts.get(Recorder.texts.size() - 1).y();
        }
        // Relative to medium, small puts the footer at 0.75 of its y and big at 1.3.
        assertEquals(0.75f, footer[0] / footer[1], 1e-4);
        assertEquals(1.3f, footer[2] / footer[1], 1e-4);
    }
}

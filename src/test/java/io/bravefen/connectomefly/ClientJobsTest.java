package io.bravefen.connectomefly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.bravefen.connectomefly.client.ConnectomeFlyClient;
import io.bravefen.connectomefly.client.FlyAnim;
import io.bravefen.connectomefly.client.FlyRig;
import io.bravefen.connectomefly.entity.ConnectomeFlyEntity;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_2487;
import net.minecraft.class_243;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import standin.Recorder;

/** J24 to J29, played from the host, and the rules they rest on. J29 runs first: the host joined with no ticks yet. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientJobsTest {

    @Test @Order(1)
    void firstJoinOpensTheIntroOnceAfter50Ticks() throws Exception {
        HostSession s = HostSession.get();
        Path marker = FabricLoader.getInstance().getConfigDir().resolve("connectomefly_intro_shown");
        assertTrue(s.run("tick 50", "screen").contains("no screen open"));
        assertTrue(s.run("tick 1", "screen").contains("screen IntroScreen"));
        assertTrue(Files.exists(marker));
        assertTrue(s.run("click Let's go", "screen").contains("no screen open"));
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(null, null, s.host.client); // a later join
        assertTrue(s.run("tick 60", "screen").contains("no screen open"));
    }

    @Test
    void clientStartRegistersRenderersLayerAndCommands() throws Exception {
        assertTrue(EntityRendererRegistry.RENDERERS.containsKey(ConnectomeFlyMod.CONNECTOME_FLY));
        assertTrue(EntityRendererRegistry.RENDERERS.containsKey(ConnectomeFlyMod.FLY_EGG));
        assertTrue(EntityModelLayerRegistry.LAYERS.containsKey(ConnectomeFlyClient.MODEL_LAYER));
        String out = HostSession.get().run("/flyhud", "/flyhud");
        assertTrue(out.contains("feedback: live readout off") && out.contains("feedback: live readout on"), out);
    }

    @Test
    void flyRendersThroughTheRigAsBeeWithLeadBarsSpeechAndHerEgg() throws Exception {
        HostSession s = HostSession.get();
        String rig = s.run("tp 1000 0 0", "/flylab spawn female", "tick 2", "render");
        assertEquals(5, rig.split("texture=connectomefly:textures/entity/fly_model.png").length - 1, rig);
        assertTrue(rig.contains("text=\u2665\u2665\u2665\u2665\u2665") && rig.contains("text=hunger"), rig);
        assertTrue(s.run("/flylab body bee", "render").contains("bee/bee.png"));
        assertTrue(s.run("/flylab body model", "hold minecraft:lead", "useon", "render").contains("layer leash"));
        String laid = s.run("/flylab lay", "tick 1", "render");
        assertTrue(laid.contains("[translated from neuron activity]"), laid);
        assertTrue(laid.contains("render FlyEggEntity") && laid.contains("turtle_egg{eggs=1, hatch=0}"), laid);
    }

    @Test
    void screensOpenWrapScrollAndTheirButtonsWork() throws Exception {
        HostSession s = HostSession.get();
        String top = s.run("/flycredits", "tick 1", "screen");
        assertTrue(top.contains("screen CreditsScreen") && top.contains("  Credits\n") && top.contains("[Done]"), top);
        assertTrue(top.lines().filter(l -> l.startsWith("  ")).allMatch(l -> l.length() <= 2 + 340 / 6), top);
        String end = s.run("scroll -100", "screen");
        assertTrue(end.contains("- CC BY 4.0") && !end.contains("  Credits\n"), end);
        String back = s.run("scroll 100", "screen");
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
        Path pack = Files.createTempDirectory("pack"), fly = pack.resolve("assets/connectomefly/fly");
        Files.createDirectories(fly);
        Files.writeString(fly.resolve("bones.json"), "{}");
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                pack + File.pathSeparator + System.getProperty("java.class.path"), "standin.Host",
                Files.createTempDirectory("flyhost").toString()).redirectErrorStream(true).start();
        p.getOutputStream().write("/flylab spawn\nhold minecraft:lead\nuseon\nrender\nquit\n".getBytes());
        p.getOutputStream().close();
        String out = new String(p.getInputStream().readAllBytes());
        assertTrue(out.contains("using the box model"), out);
        assertTrue(out.contains("layer entity_translucent(connectomefly:textures/entity/connectome_fly.png)"), out);
        assertTrue(out.contains("layer leash") && !out.contains("fly_model.png"), out);
    }

    @Test
    void eggStageFollowsItsAge() throws Exception {
        HostSession s = HostSession.get();
        s.run("tp 3000 0 0");
        int[][] ageStage = {{0, 0}, {199, 0}, {200, 1}, {399, 1}, {400, 2}, {599, 2}};
        for (int[] as : ageStage) {
            class_1297 egg = ConnectomeFlyMod.FLY_EGG.method_5883(s.host.world);
            class_2487 nbt = new class_2487();
            nbt.method_10569("EggAge", as[0]);
            egg.method_5651(nbt);
            egg.method_5808(3002.5, 0, 0.5, 0, 0);
            s.host.world.method_8649(egg);
            String out = s.run("render");
            egg.method_31472();
            assertTrue(out.contains("hatch=" + as[1] + "}"), as[0] + ": " + out);
        }
    }

    @Test
    void hudShowsTheNearestFlyTogglesAndSavesItsSize() throws Exception {
        HostSession s = HostSession.get();
        String hud = s.run("tp 2000 0 0", "/flylab spawn female", "tick 6", "hud");
        assertTrue(hud.contains("hud: female adult") && hud.contains("hud: 10 / 10"), hud);
        assertFalse(s.run("/flyhud", "hud").contains("hud:"));
        float[] footer = new float[3];
        String[] sizes = {"small", "medium", "big"};
        for (int i = 0; i < 3; i++) {
            assertTrue(s.run("/flyhud " + sizes[i], "hud").contains("hud: CONNECTOME FLY"));
            assertEquals(sizes[i], Files.readString(FabricLoader.getInstance().getConfigDir().resolve("connectomefly_hud.txt")));
            footer[i] = Recorder.texts.get(Recorder.texts.size() - 1).y();
        }
        assertEquals(0.75f, footer[0] / footer[1], 1e-4);
        assertEquals(1.3f, footer[2] / footer[1], 1e-4);
    }

    @Test
    void hudParsingFallsBackPerField() throws Exception {
        HostSession s = HostSession.get();
        String[] readout = {""};
        ConnectomeFlyEntity fly = new ConnectomeFlyEntity(ConnectomeFlyMod.CONNECTOME_FLY, s.host.world) {
            @Override public String getHud() { return readout[0]; }
        };
        fly.method_5808(4002.5, 0, 0.5, 0, 0);
        s.host.world.method_8649(fly);
        String empty = s.run("tp 4000 0 0", "tick 1", "hud"); // the client player follows on the tick
        for (String fb : new String[]{"roaming from her brain", "open world \u00b7 every sens\u2026", "waking (158,262 neurons)",
                "background only", "at rest", "no EPG bump yet", "..........   / 20"})
            assertTrue(empty.contains("hud: " + fb), fb + " in " + empty);
        readout[0] = "hunger=3;junk;bogus=1;box=escape=1;hunger=13";
        String odd = s.run("hud");
        assertTrue(odd.contains("hud: |||||||...  13 / 20") && odd.contains("hud: escape=1") && !odd.contains("bogus"), odd);
        readout[0] = "hunger=lots";
        assertTrue(s.run("hud").contains("hud: ..........  lots / 20"));
        fly.setMale(true);
        String male = s.run("hud");
        assertTrue(male.contains("CONNECTOME FLY  \u00b7  male") && male.contains("hud: Circuit") && !male.contains("Whole brain"), male);
        fly.method_31472();
    }

    /** Flight drives are 4-bit slots (steerL steerR halL halR resp neckL neckR), value/4; a packed 0 is all neutral. */
    @Test
    void flyAnimUnpacksTheNeckDrivesIntoHeadYaw() throws Exception {
        HostSession s = HostSession.get();
        int[] packed = {0};
        ConnectomeFlyEntity fly = new ConnectomeFlyEntity(ConnectomeFlyMod.CONNECTOME_FLY, s.host.world) {
            @Override public int getNeuroFlight() { return packed[0]; }
        };
        int[] cases = {0, 6 << 20 | 4 << 24, 4 << 20 | 6 << 24, 15 << 20, 4 << 24, 0xFFFFF | 4 << 20 | 4 << 24};
        float[] yaw = {0f, 0.225f, -0.225f, 0.6f, -0.45f, 0f};
        for (int i = 0; i < cases.length; i++) {
            packed[0] = cases[i];
            FlyAnim anim = new FlyAnim(FlyRig.get());
            for (int k = 1; k <= 80; k++) anim.update(fly, k * 0.1, new class_243(0, 0, 0), 0f);
            assertEquals(yaw[i], anim.headYaw(), 1e-3, "packed " + Integer.toHexString(cases[i]));
        }
    }
}

package io.bravefen.connectomefly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** J1, J2, J5, J7, J15, J17 and J20, played from the host. */
class ServerJobsTest {

    @Test
    void modStartRegistersTypesSpawnEggAndCommands() throws Exception {
        HostSession s = HostSession.get();
        assertTrue(net.minecraft.class_7923.field_41177.method_10223(new net.minecraft.class_2960("connectomefly:fly_egg")) != null);
        assertTrue(s.host.spawnEggs.items.contains(ConnectomeFlyMod.CONNECTOME_FLY_SPAWN_EGG));
        assertEquals(10.0, net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry
                .get(ConnectomeFlyMod.CONNECTOME_FLY).method_26864(net.minecraft.class_5134.field_23716));
        String out = s.run("/flylab");
        assertTrue(out.contains("/flylab spawn [female|male]"), out);
    }

    @Test
    void bookGoesToThePlayerAndNotToTheConsole() throws Exception {
        HostSession s = HostSession.get();
        assertTrue(s.run("/flylab book").contains("field guide added"));
        assertTrue(s.host.player.method_31548().main[0].method_7909() == net.minecraft.class_1802.field_8360);
        int before = s.host.player.method_31548().main[1].method_7947();
        assertTrue(!s.run("console /flylab book").contains("field guide"));
        assertEquals(before, s.host.player.method_31548().main[1].method_7947());
    }

    @Test
    void stackedSetsModeAndRadius() throws Exception {
        String out = HostSession.get().run("/flylab stacked off 20", "/flylab stacked on", "/flylab stacked off 3");
        assertTrue(out.contains("within 20 blocks"), out);
        assertTrue(out.contains("stacked ON"), out);
        assertTrue(out.contains("must not be less than 8"), out);
    }

    @Test
    void arenaBuildsSavesListsAndRefusesAWrongId() throws Exception {
        HostSession s = HostSession.get();
        String out = s.run("/flylab arena list", "/flylab arena nosuch", "tp 100 0 100", "/flylab arena taste");
        assertTrue(out.contains("senses: escape"), out);
        var console = s.host.server.method_3739();
        assertEquals(java.util.List.of("taste"), s.host.server.method_3734().method_9235().suggest("flylab arena ta", console));
        assertTrue(out.contains("[error]") || out.contains("unknown"), out);
        Path saved = s.host.server.method_27050(net.minecraft.class_5218.field_24188);
        assertTrue(Files.list(saved).anyMatch(p -> p.getFileName().toString().contains("arena")), "arena file saved");
        assertTrue(s.run("entities").contains("connectome_fly"));
        assertTrue(s.run("tp 3000 0 3000", "/flylab arena all").contains("all 33 sense boxes built"));
        assertTrue(io.bravefen.connectomefly.lab.ArenaBuilder.all(s.host.world).size() >= 34);
    }

    @Test
    void worldTickPuffsWindAndTurnsTheDrum() throws Exception {
        HostSession s = HostSession.get();
        assertTrue(s.run("tp -2000 0 -2000", "/flylab arena wind", "tick 4").contains("minecraft:cloud"));
        s.run("tp -2500 0 -2500", "/flylab arena optomotor", "/flylab drum left");
        String before = displays(s.run("entities"));
        assertTrue(!before.isEmpty(), "the drum has panels");
        assertTrue(!before.equals(displays(s.run("tick 10", "entities"))), "the drum panels turn");
        s.run("/flylab drum stop");
    }

    @Test
    void boxButtonPlacesTheFlyAndWorldTickMovesLooms() throws Exception {
        HostSession s = HostSession.get();
        s.run("tp 300 0 300", "/flylab arena escape");
        var a = io.bravefen.connectomefly.lab.ArenaBuilder.all(s.host.world).stream().filter(b -> b.id().equals("escape")).findFirst().get();
        int bx = (a.x0() + a.x1()) / 2 + 1, by = a.y0() + 2, bz = a.z0() - 1;
        String out = s.run("use " + bx + " " + by + " " + bz);
        assertTrue(out.contains("box 1 ESCAPE / VISION: she is inside"), out);
        // the stone button starts a loom; the world tick grows it
        int lx = (a.x0() + a.x1()) / 2 - 2, ly = a.y0() + 2, lz = (a.z0() + a.z1()) / 2 - 4;
        s.run("use " + lx + " " + ly + " " + lz);
        String early = displays(s.run("entities")), later = displays(s.run("tick 20", "entities"));
        assertTrue(!early.isEmpty(), "a loom panel");
        assertTrue(!early.equals(later), "the loom grows");
    }

    private static String displays(String entities) {
        return entities.lines().filter(l -> l.contains("block_display")).reduce("", String::concat);
    }
}

package io.bravefen.connectomefly;

import io.bravefen.connectomefly.entity.ConnectomeFlyEntity;
import io.bravefen.connectomefly.entity.FlyEggEntity;
import io.bravefen.connectomefly.lab.OptomotorDrum;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import standin.Host;

/** The stand-in host, started once per test JVM (each test class runs in its own), run unpaced. */
public final class HostSession {
    private static HostSession instance;

    private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
    public final Host host;

    private HostSession() throws Exception {
        host = new Host(new PrintStream(buf, true, StandardCharsets.UTF_8), Files.createTempDirectory("flyhost"), false);
    }

    public static synchronized HostSession get() throws Exception {
        if (instance == null) instance = new HostSession();
        return instance;
    }

    /** The session as each test starts it: no fly or egg left by an earlier test and none of their brains still
     *  running, one experiment at a time (stacked off, clear radius 160), up to 8 brains, the fly body, the drum
     *  still, the player walking, not sprinting and holding nothing, midday and a clear sky. */
    public static HostSession fresh() throws Exception {
        HostSession s = get();
        for (var e : new ArrayList<>(s.host.world.entities()))
            if (e instanceof ConnectomeFlyEntity || e instanceof FlyEggEntity) e.method_31472();
        if (OptomotorDrum.omega() != 0) s.run("/flylab drum stop");
        s.run("/flylab stacked off 160", "/flylab brains 8", "/flylab body model", "sprint off", "walk 0 0");
        java.util.Arrays.fill(s.host.player.method_31548().main, net.minecraft.class_1799.field_8037);   // empty hands: no lure
        // a removed fly's brain thread ends on its own: tick until the host reports none running
        if (!s.until(20000, 1, () -> s.run("/flylab brains").contains("whole brains: 0 running")))
            throw new IllegalStateException("brains of removed flies still running");
        s.run("time 6000", "weather clear");
        return s;
    }

    /** A test body that may throw. */
    public interface Body {
        void run() throws Exception;
    }

    /** Runs the body with no whole brain started (maxBrains 0), so unpaced ticks do not depend on the brain
     *  thread's wall-clock timing; the cap is restored afterwards. */
    public static void withoutBrains(Body body) throws Exception {
        int keep = ConnectomeFlyEntity.maxBrains;
        ConnectomeFlyEntity.maxBrains = 0;
        try {
            body.run();
        } finally {
            ConnectomeFlyEntity.maxBrains = keep;
        }
    }

    /** Runs the body with the host ticking at the game's 20 a second: what her whole brain decides (it steps in real
     *  time) comes at the tick it would in the game, so a test waits on ticks, not on the machine's speed. */
    public void paced(Body body) throws Exception {
        host.paced = true;
        try {
            body.run();
        } finally {
            host.paced = false;
        }
    }

    /** Runs the lines as a player types them and returns what the host printed. */
    public synchronized String run(String... lines) throws Exception {
        int mark = buf.size();
        for (String l : lines) host.run(l);
        return new String(buf.toByteArray(), mark, buf.size() - mark, StandardCharsets.UTF_8);
    }

    /** A check on the game that may run host lines. */
    public interface Check {
        boolean ok() throws Exception;
    }

    /** Ticks in steps of `step` until the check holds, at most n ticks; whether it held. */
    public boolean until(int n, int step, Check check) throws Exception {
        for (int t = 0; t < n; t += step) {
            if (check.ok()) return true;
            run("tick " + step);
        }
        return check.ok();
    }

    /** The value of one key of a readout ("key=value;..."), or "" without it. */
    public static String field(String readout, String key) {
        for (String f : readout.split(";"))
            if (f.startsWith(key + "=")) return f.substring(key.length() + 1);
        return "";
    }
}

package io.bravefen.connectomefly;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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

    /** A test body that may throw. */
    public interface Body {
        void run() throws Exception;
    }

    /** Runs the body with no whole brain started (maxBrains 0), so unpaced ticks do not depend on the brain
     *  thread's wall-clock timing; the cap is restored afterwards. */
    public static void withoutBrains(Body body) throws Exception {
        int keep = io.bravefen.connectomefly.entity.ConnectomeFlyEntity.maxBrains;
        io.bravefen.connectomefly.entity.ConnectomeFlyEntity.maxBrains = 0;
        try {
            body.run();
        } finally {
            io.bravefen.connectomefly.entity.ConnectomeFlyEntity.maxBrains = keep;
        }
    }

    /** Runs the lines as a player types them and returns what the host printed. */
    public synchronized String run(String... lines) throws Exception {
        int mark = buf.size();
        for (String l : lines) host.run(l);
        return new String(buf.toByteArray(), mark, buf.size() - mark, StandardCharsets.UTF_8);
    }
}

// Stand-in for Fabric Loader's FabricLoader: the config folder under the host's run directory.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private Path gameDir = Path.of(System.getProperty("standin.run", "run"));

    public static FabricLoader getInstance() { return INSTANCE; }

    public void setGameDir(Path dir) { gameDir = dir; }
    public Path getConfigDir() { return gameDir.resolve("config"); }
}

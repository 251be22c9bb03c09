// Stand-in for Fabric Loader's FabricLoader (an interface): the config folder under the host's run directory
// (system property standin.run).
package net.fabricmc.loader.api;

import java.nio.file.Path;

public interface FabricLoader {
    static FabricLoader getInstance() { return () -> Path.of(System.getProperty("standin.run", "run")).resolve("config"); }

    Path getConfigDir();
}

// Stand-in for Forge's FMLPaths (FML): game and config folders (game folder: system property standin.gameDir, default the working folder, as 002 assumes).
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private final String sub;
    FMLPaths(String sub) { this.sub = sub; }

    public Path get() {
        Path p = Path.of(System.getProperty("standin.gameDir", ".")).toAbsolutePath().normalize();
        if (!sub.isEmpty()) p = p.resolve(sub);
        try {
            Files.createDirectories(p);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return p;
    }
}

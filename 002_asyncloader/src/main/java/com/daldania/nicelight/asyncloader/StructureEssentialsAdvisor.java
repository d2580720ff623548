/*
 * When the advisor setting is on, scans the relative mods directory for jars whose names match
 * three substrings, appends the result as a row in a CSV under the config directory, and logs a
 * warning when the first kind is found. Any failure is caught and logged only in debug mode.
 */
package com.daldania.nicelight.asyncloader;

import java.io.BufferedWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalTime;
import java.util.Locale;

public final class StructureEssentialsAdvisor {
    private StructureEssentialsAdvisor() {}

    public static void start() {
        if (!Config.structureEssentialsAdvisor) return;
        try {
            Path csv = Config.configDir().resolve("structure_advisor_2.0.2.csv");
            Files.createDirectories(csv.getParent());
            try (BufferedWriter w = Files.newBufferedWriter(csv, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
                // The header is written only when the file is empty; it is opened with CREATE
                // first, so a new file reads as size 0.
                if (Files.size(csv) == 0L) w.write("time,event,detail\n");
                // Matches either one exact file name or any jar whose name contains the substring.
                boolean se = Files.exists(Paths.get("mods", "structureessentials-1.20.1-5.0.jar")) || findJar("structureessentials");
                boolean slmShaders = findJar("slm_shaders") || findJar("slm-shaders");
                boolean oculus = findJar("oculus");
                w.write(now() + ",scan,structureessentials=" + se + " slm_shaders=" + slmShaders + " oculus=" + oculus + "\n");
                if (se) RuntimeLog.warn("StructureEssentials detected. If load remains slow, test once without StructureEssentials; this version caches structure decisions but does not mutate registries/config.");
            }
        } catch (Throwable t) {
            if (Config.debug) RuntimeLog.error("Structure advisor failed", t);
        }
    }

    /**
     * Case-insensitive substring match on the names of *.jar files; a missing directory or a
     * listing error gives false.
     */
    private static boolean findJar(String needle) {
        Path mods = Paths.get("mods");
        if (!Files.isDirectory(mods)) return false;
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(mods, "*.jar")) {
            for (Path p : ds) if (p.getFileName().toString().toLowerCase(Locale.ROOT).contains(needle.toLowerCase(Locale.ROOT))) return true;
        } catch (Throwable ignored) {}
        return false;
    }

    private static String now() { return LocalTime.now().toString(); }
}

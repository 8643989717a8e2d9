package me.elveTix.BungeeMaintenance;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

/**
 * Runs the stand-in proxy (stubs/StandInProxy.java) in a JVM of its own, in a folder holding the built plug-in jar
 * in plugins/ and a proxy config.yml, as the README's start does.
 */
final class StandIn {
    static final String PROXY_CONFIG = String.join("\n",
            "groups:", "  admin: [admin]", "  mod: [mod]", "  helper: [helper]",
            "permissions:", "  default: []", "  admin: [Maintenance.use, Maintenance.reload, Maintenance.join]",
            "  mod: ['Maintenance.*']", "  helper: [maintenance.join]");

    private final Process process;
    private final Path output;

    StandIn(Path dir) throws IOException {
        Files.createDirectories(dir.resolve("plugins"));
        Files.copy(Path.of(System.getProperty("plugin.jar")), dir.resolve("plugins/BungeeMaintenance.jar"),
                StandardCopyOption.REPLACE_EXISTING);
        Files.writeString(dir.resolve("config.yml"), PROXY_CONFIG);
        output = dir.resolve("output.txt");
        process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "StandInProxy")
                .directory(dir.toFile()).redirectOutput(output.toFile()).start();
    }

    /** Starts the stand-in proxy in dir, types the lines into its console and returns all it printed. */
    static String run(Path dir, String... lines) throws Exception {
        return new StandIn(dir).send(lines).finish();
    }

    static Path pluginConfig(Path dir) {
        return dir.resolve("plugins/BungeeMaintenance/config.yml");
    }

    /** Writes the plug-in's config.yml before a start, as an admin would. */
    static void writePluginConfig(Path dir, String yaml) throws IOException {
        Files.createDirectories(pluginConfig(dir).getParent());
        Files.writeString(pluginConfig(dir), yaml);
    }

    StandIn send(String... lines) throws IOException {
        OutputStream input = process.getOutputStream();
        for (String line : lines) input.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        input.flush();
        return this;
    }

    /** Waits until the proxy has printed text, and returns what it printed so far. */
    String await(String text) throws Exception {
        for (int i = 0; i < 300 && !output().contains(text); i++) Thread.sleep(50);
        assertTrue(output().contains(text), output());
        return output();
    }

    String finish() throws Exception {
        process.getOutputStream().close();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS), "the stand-in proxy did not stop");
        return output();
    }

    private String output() throws IOException {
        return Files.readString(output, StandardCharsets.UTF_8);
    }
}

package com.example;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Settings in config/server-elo.json under the server's working directory. Keys missing from the
 * file keep the defaults below.
 */
public class EloConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_FILE = Path.of("config", "server-elo.json");

    private String publicHost = "localhost";
    private int webPort = 8080;

    public static EloConfig load() {
        EloConfig config = new EloConfig();
        try {
            // A missing file is written with the defaults.
            if (!Files.exists(CONFIG_FILE)) {
                Files.createDirectories(CONFIG_FILE.getParent());
                try (Writer writer = Files.newBufferedWriter(CONFIG_FILE, StandardCharsets.UTF_8)) {
                    GSON.toJson(config, writer);
                }
                return config;
            }

            try (Reader reader = Files.newBufferedReader(CONFIG_FILE, StandardCharsets.UTF_8)) {
                EloConfig loadedConfig = GSON.fromJson(reader, EloConfig.class);
                // Gson returns null for an empty file, and the defaults then stay.
                if (loadedConfig != null) {
                    config = loadedConfig;
                }
            }
        } catch (Exception exception) {
            // A file that can't be read leaves the defaults in place.
            ServerElo.LOGGER.error("Failed to load ELO config", exception);
        }
        return config;
    }

    public String getPublicHost() {
        return publicHost;
    }

    public int getWebPort() {
        return webPort;
    }
}

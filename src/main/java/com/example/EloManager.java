/*
 * Keeps every player's EloProfile in memory, keyed by UUID, and mirrors the map to a
 * pretty-printed JSON list in the world's data directory. load must run first, because it sets the
 * file path that save depends on. After that, each kill goes through handlePlayerKill, which
 * updates both profiles and saves at once. The saved file, the export string and getRank all use
 * the ranking order from getSortedProfiles. Whenever a server is current, save ends by asking the
 * HTTP server to refresh its files from this manager, and load does the same once it has parsed a
 * list or logged a failure.
 */
package com.example;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

public class EloManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type PROFILE_LIST_TYPE = new TypeToken<List<EloProfile>>() {
    }.getType();

    /**
     * Insertion-ordered, but that order carries no meaning: callers that need ranking go through
     * getSortedProfiles.
     */
    private final Map<UUID, EloProfile> profiles = new LinkedHashMap<>();
    /**
     * Null until load runs; save does nothing while it stays null.
     */
    private Path dataFile;

    public void load(MinecraftServer server) {
        dataFile = server.method_27050(class_5218.field_24188).resolve("server-elo-data.json");
        // Clearing first means a reload replaces the previous set of profiles instead of merging
        // into it.
        profiles.clear();

        try {
            if (!Files.exists(dataFile)) {
                Files.createDirectories(dataFile.getParent());
                // Writes an empty list so that the file exists for the next start.
                save();
                return;
            }

            try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
                List<EloProfile> loadedProfiles = GSON.fromJson(reader, PROFILE_LIST_TYPE);
                // Gson returns null for an empty file, and the map then stays empty.
                if (loadedProfiles == null) {
                    return;
                }
                for (EloProfile profile : loadedProfiles) {
                    // If two entries share a UUID, the later one in the file wins.
                    profiles.put(profile.getUuid(), profile);
                }
            }
        } catch (Exception exception) {
            // Errors are logged, not thrown, so loading still goes on to the HTTP refresh. A file
            // that can't be read is moved aside first, so the next save doesn't overwrite it.
            ServerElo.LOGGER.error("Failed to load ELO data", exception);
            try {
                Files.move(dataFile, dataFile.resolveSibling("server-elo-data.json.broken-" + System.currentTimeMillis()));
            } catch (Exception moveException) {
                ServerElo.LOGGER.error("Failed to move the unreadable ELO data aside", moveException);
            }
        }

        ServerElo.getHttpServer().updateFiles(server, this);
    }

    public void save() {
        if (dataFile == null) {
            return;
        }

        try {
            Files.createDirectories(dataFile.getParent());
            try (Writer writer = Files.newBufferedWriter(dataFile, StandardCharsets.UTF_8)) {
                // Written in ranking order, so the file itself reads as a leaderboard.
                GSON.toJson(getSortedProfiles(), PROFILE_LIST_TYPE, writer);
            }
        } catch (Exception exception) {
            ServerElo.LOGGER.error("Failed to save ELO data", exception);
        }

        // Null before the server has started and after it stops, so saves at those times skip the
        // refresh.
        if (ServerElo.getCurrentServer() != null) {
            ServerElo.getHttpServer().updateFiles(ServerElo.getCurrentServer(), this);
        }
    }

    public EloProfile getOrCreateProfile(class_3222 player) {
        return getOrCreateProfile(player.method_5667(), player.method_5477().getString());
    }

    public EloProfile getOrCreateProfile(UUID uuid, String playerName) {
        // A new profile starts at 1000 ELO. The name is set on every call, so a renamed player
        // keeps their latest name.
        EloProfile profile = profiles.computeIfAbsent(uuid, key -> new EloProfile(key, playerName));
        profile.setPlayerName(playerName);
        return profile;
    }

    public double handlePlayerKill(class_3222 killer, class_3222 victim) {
        EloProfile killerProfile = getOrCreateProfile(killer);
        EloProfile victimProfile = getOrCreateProfile(victim);

        // Read from the killer's rating before addKill raises it, using the same tiers addKill
        // uses, so the returned value is the amount actually gained; for example, a killer at 1995
        // gains 10 and ends at 2005.
        double gain = ServerElo.getDeltaForElo(killerProfile.getElo());
        killerProfile.addKill();
        victimProfile.addDeath();

        save();
        return gain;
    }

    public List<EloProfile> getSortedProfiles() {
        List<EloProfile> sortedProfiles = new ArrayList<>(profiles.values());
        // Highest ELO first, then most kills, then player name from A to Z, ignoring case.
        sortedProfiles.sort((left, right) -> {
            int byElo = Double.compare(right.getElo(), left.getElo());
            if (byElo != 0) {
                return byElo;
            }

            int byKills = Integer.compare(right.getKills(), left.getKills());
            if (byKills != 0) {
                return byKills;
            }

            return String.CASE_INSENSITIVE_ORDER.compare(left.getPlayerName(), right.getPlayerName());
        });
        return sortedProfiles;
    }

    public int getRank(EloProfile targetProfile) {
        List<EloProfile> sortedProfiles = getSortedProfiles();
        for (int index = 0; index < sortedProfiles.size(); index++) {
            if (sortedProfiles.get(index).getUuid().equals(targetProfile.getUuid())) {
                return index + 1;
            }
        }
        // A profile that is not in the map is reported at the last rank; with no profiles this
        // returns 0.
        return sortedProfiles.size();
    }

    public String exportLeaderboardJson() {
        // Same content and order as the saved file, returned as a string.
        return GSON.toJson(getSortedProfiles(), PROFILE_LIST_TYPE);
    }
}

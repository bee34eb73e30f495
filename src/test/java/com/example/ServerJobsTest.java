/*
 * Runs the whole mod end to end: each test starts a separate server process through StandInServer
 * in a fresh JUnit directory and types console lines into it. It then checks the printed output,
 * the JSON files under world/, or live HTTP responses. Most tests call configureFreePort first so
 * the web server binds a free port instead of 8080. In "kill Alice Bob" the killer comes first, as
 * Alice's +10 and Bob's -10 show.
 */
package com.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the mod, each run through the stand-in server with the mixin woven in.
 */
class ServerJobsTest {
    @TempDir
    Path workDir;

    /**
     * The server's world is the world folder in the working directory.
     */
    private JsonArray readArray(String worldFile) throws IOException {
        return JsonParser.parseString(Files.readString(workDir.resolve("world").resolve(worldFile))).getAsJsonArray();
    }

    /**
     * Renders a profile as "name elo kills/deaths", e.g. "Alice 1020.0 3/1".
     */
    private static String profile(JsonArray profiles, int index) {
        JsonObject profile = profiles.get(index).getAsJsonObject();
        return profile.get("playerName").getAsString() + " " + profile.get("elo").getAsDouble() + " "
                + profile.get("kills").getAsInt() + "/" + profile.get("deaths").getAsInt();
    }

    @Test
    void loadWritesDefaultConfigAndInitializes() throws Exception {
        String output = StandInServer.run(workDir);

        assertTrue(output.contains("Server ELO initialized."), output);
        JsonObject config = JsonParser.parseString(Files.readString(workDir.resolve("config/server-elo.json"))).getAsJsonObject();
        assertEquals("localhost", config.get("publicHost").getAsString());
        assertEquals(8080, config.get("webPort").getAsInt());
    }

    @Test
    void unreadableConfigFallsBackToTheDefaults() throws Exception {
        Files.createDirectories(workDir.resolve("config"));
        // Cut off after its first key, this JSON can't be parsed, so the failure is logged and the
        // defaults appear in the startup line.
        Files.writeString(workDir.resolve("config/server-elo.json"), "{\"webPort\": ");

        String output = StandInServer.run(workDir);

        assertTrue(output.contains("Failed to load ELO config"), output);
        assertTrue(output.contains("Public host='localhost', webPort=8080"), output);
    }

    @Test
    void startWritesEmptyDataAndBothLeaderboardFiles() throws Exception {
        int port = StandInServer.configureFreePort(workDir);

        String output = StandInServer.run(workDir);

        assertTrue(output.contains("Public host='localhost', webPort=" + port), output);
        assertEquals(0, readArray("server-elo-data.json").size());
        assertEquals(0, readArray("leaderboard.json").size());
        assertTrue(Files.readString(workDir.resolve("world/leaderboard.html")).contains("Henuz kayitli oyuncu verisi yok."));
    }

    @Test
    void pvpKillsByHitArrowTntAndRecentDamageMoveRatings() throws Exception {
        StandInServer.configureFreePort(workDir);

        // Trace: three kills take Alice to 1030. Carol, who hit her last, is then credited with
        // her death, which leaves Alice at 1020 and 3/1. Bob falls to 970, Carol rises to 1010,
        // and the file is sorted by ELO.
        String output = StandInServer.run(workDir,
                "kill Alice Bob", "kill Alice Bob arrow", "kill Alice Bob tnt", "hit Carol Alice", "die Alice");

        // With limit -1 trailing pieces are kept, so the number of pieces minus one counts the
        // matches.
        assertEquals(3, output.split("\\[Alice] \\+10.0 ELO \\| Rakip: Bob", -1).length - 1, output);
        assertEquals(3, output.split("\\[Bob] -10 ELO \\| Olduren: Alice", -1).length - 1, output);
        assertTrue(output.contains("[Carol] +10.0 ELO | Rakip: Alice"), output);
        assertTrue(output.contains("[Alice] -10 ELO | Olduren: Carol"), output);
        JsonArray profiles = readArray("server-elo-data.json");
        assertEquals("Alice 1020.0 3/1", profile(profiles, 0));
        assertEquals("Carol 1010.0 1/0", profile(profiles, 1));
        assertEquals("Bob 970.0 0/3", profile(profiles, 2));
        // leaderboard.json holds the same array as the data file, in the same order.
        assertEquals(profiles, readArray("leaderboard.json"));
        assertTrue(Files.readString(workDir.resolve("world/leaderboard.html")).contains("<strong>Carol</strong>"));
    }

    @Test
    void deathWithoutPlayerKillerOrByOwnHandOnlySavesTheProfile() throws Exception {
        StandInServer.configureFreePort(workDir);

        // A kill by oneself and a death without a player killer score nothing, yet both players
        // get a saved profile at 1000 and 0/0.
        String output = StandInServer.run(workDir, "kill Bob Bob", "die Dave");

        assertFalse(output.contains("ELO |"), output);
        JsonArray profiles = readArray("server-elo-data.json");
        assertEquals("Bob 1000.0 0/0", profile(profiles, 0));
        assertEquals("Dave 1000.0 0/0", profile(profiles, 1));
    }

    @Test
    void eloShowsThePlayersStatsAndFailsFromTheConsole() throws Exception {
        StandInServer.configureFreePort(workDir);

        // Alice dies to Bob (990), then kills Bob and Carol (1010), and ranks first over Bob at
        // 1000 and Carol at 990.
        String output = StandInServer.run(workDir, "kill Bob Alice", "kill Alice Bob", "kill Alice Carol", "Alice /elo", "/elo", "/elo top");

        assertTrue(output.contains("[Alice] ELO: 1010.0 | Lig: Bronze | Siralama: #1 | Kill: 2 | Death: 1 | K/D: 2.0 | Peak ELO: 1010.0"), output);
        assertTrue(output.contains("[console] A player is required to run this command here"), output);
        // The error text drops the leading slash, and the unknown child top fails the whole line.
        assertTrue(output.contains("[console] Unknown or incomplete command: elo top"), output);
    }

    @Test
    void eloWebShowsTheAddressAndLastRefresh() throws Exception {
        int port = StandInServer.configureFreePort(workDir);

        String output = StandInServer.run(workDir, "Alice /elo web");

        // The leaderboard files have been refreshed before the command runs, so the reply already
        // shows a time rather than the not-yet-refreshed text.
        assertTrue(output.contains("[Alice] Siralama tablosu: http://localhost:" + port + "/ | son yenileme: "), output);
    }

    @Test
    void webServesThePageAndJsonUntilStop() throws Exception {
        int port = StandInServer.configureFreePort(workDir);
        StandInServer server = new StandInServer(workDir);
        server.type("kill Alice Bob");
        // Waiting for Bob's loss line makes sure the kill was handled before the pages are
        // fetched.
        server.awaitOutput("[Bob] -10 ELO");

        assertTrue(get(port, "/").contains("<strong>Alice</strong>"));
        assertTrue(get(port, "/").contains("<strong>Bob</strong>"));
        JsonArray profiles = JsonParser.parseString(get(port, "/leaderboard.json")).getAsJsonArray();
        assertEquals("Alice 1010.0 1/0", profile(profiles, 0));
        assertEquals("Bob 990.0 0/1", profile(profiles, 1));
        // The raw data file is not served.
        assertEquals("404", get(port, "/server-elo-data.json"));

        server.stop();
        // Binding the port again throws if stop left the web server listening.
        new ServerSocket(port).close();
    }

    @Test
    void busyWebPortIsLoggedAndTheServerGoesOn() throws Exception {
        int port = StandInServer.configureFreePort(workDir);
        String output;
        // The port stays taken for the whole run, so the web server can't bind, yet the kill is
        // still scored.
        try (ServerSocket taken = new ServerSocket(port)) {
            output = StandInServer.run(workDir, "kill Alice Bob");
        }

        assertTrue(output.contains("Failed to start leaderboard web server"), output);
        assertTrue(output.contains("[Alice] +10.0 ELO | Rakip: Bob"), output);
    }

    private static String get(int port, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) URI.create("http://localhost:" + port + path).toURL().openConnection();
        // Other statuses come back as their number, so a test can compare the result with "404".
        if (connection.getResponseCode() != 200) {
            return String.valueOf(connection.getResponseCode());
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    void restartOnTheSameWorldLoadsTheSameProfiles() throws Exception {
        StandInServer.configureFreePort(workDir);
        StandInServer.run(workDir, "kill Alice Bob");
        String saved = Files.readString(workDir.resolve("world/server-elo-data.json"));

        String output = StandInServer.run(workDir, "Bob /elo");

        // After a restart Bob's 990 and rank #2 come from the saved file, and a run with only /elo
        // writes that file back unchanged.
        assertTrue(output.contains("[Bob] ELO: 990.0 | Lig: Bronze | Siralama: #2 | Kill: 0 | Death: 1"), output);
        assertEquals(saved, Files.readString(workDir.resolve("world/server-elo-data.json")));
    }
}

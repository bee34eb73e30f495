/*
 * Checks the ELO arithmetic, league names, leaderboard order, saving and loading, and the
 * generated leaderboard files by calling EloProfile, EloManager, ServerElo and EloHttpServer
 * directly, without a server process. The file tests build a MinecraftServer over the per-test
 * temporary directory, which is where the data file is found.
 */
package com.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules that the jobs rest on, through the mod's own classes.
 */
class EloRulesTest {
    @TempDir
    Path worldDir;

    /**
     * Names come in leaderboard order, so one assertion checks the whole ranking.
     */
    private static List<String> names(EloManager eloManager) {
        return eloManager.getSortedProfiles().stream().map(EloProfile::getPlayerName).toList();
    }

    @Test
    void killGainFollowsTheTiersAndDeathsAreFlooredAtZero() {
        // The tiers switch exactly at 2000 and 4000: 1999.9 still gains 10, and 3999.9 still gains
        // 1.
        assertEquals(10.0, ServerElo.getDeltaForElo(1999.9));
        assertEquals(1.0, ServerElo.getDeltaForElo(2000.0));
        assertEquals(1.0, ServerElo.getDeltaForElo(3999.9));
        assertEquals(0.1, ServerElo.getDeltaForElo(4000.0));

        // The gain shown to the killer must be what addKill adds, in every tier.
        EloProfile killer = new EloProfile(UUID.randomUUID(), "Killer");
        while (killer.getElo() < 4000.2) {
            double before = killer.getElo();
            killer.addKill();
            assertEquals(ServerElo.getDeltaForElo(before), killer.getElo() - before, 1e-9);
        }
        // The delta comes from the ELO before each kill. 100 kills at +10 take 1000 to 2000, 2000
        // kills at +1 reach 4000, and two kills at +0.1 reach 4000.2 and end the loop, which makes
        // 2102 in all.
        assertEquals(2102, killer.getKills());

        EloProfile victim = new EloProfile(UUID.randomUUID(), "Victim");
        for (int death = 0; death < 101; death++) {
            victim.addDeath();
        }
        // 100 deaths at -10 take 1000 to 0, and the 101st must not go below it; the peak keeps the
        // 1000 start.
        assertEquals(0.0, victim.getElo());
        assertEquals(1000.0, victim.getPeakElo());
    }

    @Test
    void leagueNamesChangeAtTheirThresholds() {
        Gson gson = new Gson();
        String[][] cases = {{"1199.9", "Bronze"}, {"1200", "Silver"}, {"1500", "Gold"}, {"2000", "Platinum"},
                {"3000", "Diamond"}, {"4000", "Master"}, {"4999.9", "Master"}, {"5000", "Mythic"}};
        for (String[] eloAndLeague : cases) {
            // Only elo is set from the JSON, so the league rests on it alone; the third argument
            // names the failing value in the report.
            EloProfile profile = gson.fromJson("{\"elo\": " + eloAndLeague[0] + "}", EloProfile.class);
            assertEquals(eloAndLeague[1], profile.getRankName(), eloAndLeague[0]);
        }
    }

    @Test
    void leaderboardOrdersByEloThenKillsThenNameAndRanksAMissingProfileLast() {
        EloManager eloManager = new EloManager();
        EloProfile bob = eloManager.getOrCreateProfile(UUID.randomUUID(), "bob");
        bob.addKill();
        EloProfile carl = eloManager.getOrCreateProfile(UUID.randomUUID(), "Carl");
        carl.addKill();
        carl.addKill();
        carl.addDeath();
        eloManager.getOrCreateProfile(UUID.randomUUID(), "Anna");
        eloManager.getOrCreateProfile(UUID.randomUUID(), "alice");

        // Carl and bob both have 1010, and Carl's second kill puts him first. alice and Anna tie
        // at 1000, and alice leading shows that names are compared ignoring case, since plain
        // String order puts capital A first.
        assertEquals(List.of("Carl", "bob", "alice", "Anna"), names(eloManager));
        assertEquals(2, eloManager.getRank(bob));
        // A profile the manager does not hold gets 4, the rank of the last listed player, not 5.
        assertEquals(4, eloManager.getRank(new EloProfile(UUID.randomUUID(), "Nobody")));
    }

    @Test
    void saveThenLoadRestoresProfilesFromMissingEmptyAndDuplicateFilesAndKeepsABrokenOne() throws Exception {
        MinecraftServer server = new MinecraftServer(worldDir, "Test");
        Path dataFile = worldDir.resolve("server-elo-data.json");
        EloManager eloManager = new EloManager();
        eloManager.load(server);
        // With no data file, load writes an empty array.
        assertEquals("[]", Files.readString(dataFile));

        UUID aliceId = UUID.randomUUID();
        EloProfile alice = eloManager.getOrCreateProfile(aliceId, "Alice");
        alice.addKill();
        eloManager.getOrCreateProfile(UUID.randomUUID(), "Bob").addDeath();
        eloManager.save();
        EloManager reloaded = new EloManager();
        reloaded.load(server);
        assertEquals(List.of("Alice", "Bob"), names(reloaded));
        assertEquals(1010.0, reloaded.getOrCreateProfile(aliceId, "Alice").getElo());

        Files.writeString(dataFile, "");
        // An empty file leaves no profiles, so the Alice and Bob loaded before are dropped, not
        // kept.
        reloaded.load(server);
        assertTrue(reloaded.getSortedProfiles().isEmpty());

        Files.writeString(dataFile, "[{\"uuid\": \"" + aliceId + "\", \"playerName\": \"Old\", \"elo\": 1.0},"
                + " {\"uuid\": \"" + aliceId + "\", \"playerName\": \"New\", \"elo\": 2.0}]");
        // Two entries with one UUID keep only the later one.
        reloaded.load(server);
        assertEquals(List.of("New"), names(reloaded));

        String broken = "[{\"uuid\": \"" + aliceId + "\", \"playerName\": \"Alice\", \"elo\": 1.0";
        Files.writeString(dataFile, broken);
        reloaded.load(server);
        // The kept copy is checked after save rewrites the data file, so the unparsable text must
        // outlive that save.
        reloaded.save();
        try (var keptFiles = Files.newDirectoryStream(worldDir, "server-elo-data.json.broken-*")) {
            assertEquals(broken, Files.readString(keptFiles.iterator().next()));
        }
    }

    @Test
    void updateFilesEscapesNamesAndShowsThePlaceholderWhenEmpty() throws Exception {
        MinecraftServer server = new MinecraftServer(worldDir, "Test <Server>");
        EloHttpServer httpServer = new EloHttpServer();
        EloManager eloManager = new EloManager();

        httpServer.updateFiles(server, eloManager);
        // updateFiles records the time that /elo web reports as the last refresh.
        assertNotNull(httpServer.getLastUpdatedAt());
        // With no profiles the table holds one row spanning all 9 columns.
        assertTrue(Files.readString(httpServer.getHtmlPath(server)).contains("<td colspan=\"9\">Henuz kayitli oyuncu verisi yok.</td>"));

        eloManager.getOrCreateProfile(UUID.randomUUID(), "<b>Tom & \"Jerry\"</b>").addKill();
        httpServer.updateFiles(server, eloManager);
        String html = Files.readString(httpServer.getHtmlPath(server));
        // The characters <, >, & and the double quote in names become entities, and the server
        // name is escaped too.
        assertTrue(html.contains("<strong>&lt;b&gt;Tom &amp; &quot;Jerry&quot;&lt;/b&gt;</strong>"));
        assertTrue(html.contains("Test &lt;Server&gt;"));
        assertFalse(html.contains("<strong><b>Tom"));
        assertFalse(html.contains("Henuz kayitli oyuncu verisi yok."));
        assertEquals(eloManager.exportLeaderboardJson(), Files.readString(httpServer.getJsonPath(server)));
    }
}

/*
 * Registers /elo with its web child and answers each with one line built from state held by
 * ServerElo. The bare literal reads the caller's profile and rank from the shared EloManager,
 * while web reads EloConfig and the time the HTTP server last wrote its files. Both handlers
 * return 1.
 */
package com.example;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * /elo shows the calling player's stats, and /elo web the leaderboard's address.
 */
public final class EloCommand {
    private EloCommand() {
    }

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("elo")
                .executes(context -> showStats(context.getSource()))
                .then(class_2170.method_9247("web").executes(context -> showWeb(context.getSource()))));
    }

    private static int showStats(class_2168 source) throws CommandSyntaxException {
        // The console has no player, so method_9207() fails with the source's own error.
        class_3222 player = source.method_9207();
        EloManager eloManager = ServerElo.getEloManager();
        EloProfile profile = eloManager.getOrCreateProfile(player);
        // Worked case: after one death and two kills Alice has 1010, so this reads ELO: 1010.0,
        // Kill: 2, Death: 1, K/D: 2.0 and Peak ELO: 1010.0, and she is #1 while Bob has 1000 and
        // Carol 990.
        String stats = "ELO: " + ServerElo.formatDelta(profile.getElo())
                + " | Lig: " + profile.getRankName()
                + " | Siralama: #" + eloManager.getRank(profile)
                + " | Kill: " + profile.getKills()
                + " | Death: " + profile.getDeaths()
                + " | K/D: " + ServerElo.formatDelta(profile.getKdRatio())
                + " | Peak ELO: " + ServerElo.formatDelta(profile.getPeakElo());
        source.method_9226(() -> class_2561.method_43470(stats), false);
        return 1;
    }

    private static int showWeb(class_2168 source) {
        EloConfig config = ServerElo.getConfig();
        Instant lastUpdatedAt = ServerElo.getHttpServer().getLastUpdatedAt();
        String address = "http://" + config.getPublicHost() + ":" + config.getWebPort() + "/";
        // A null time means no refresh was recorded; otherwise the truncation drops the fraction
        // of a second from the ISO-8601 text.
        String refreshed = lastUpdatedAt == null
                ? "henuz yenilenmedi"
                : "son yenileme: " + lastUpdatedAt.truncatedTo(ChronoUnit.SECONDS);
        source.method_9226(() -> class_2561.method_43470("Siralama tablosu: " + address + " | " + refreshed), false);
        return 1;
    }
}

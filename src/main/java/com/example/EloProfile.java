/*
 * Holds one player's rating and kill record, together with the rules for how a kill or a death
 * changes the rating and which named rank a rating falls in.
 */
package com.example;

import java.util.UUID;

public class EloProfile {
    private final UUID uuid;
    private String playerName;
    private double elo;
    private double peakElo;
    private int kills;
    private int deaths;

    public EloProfile(UUID uuid, String playerName) {
        this.uuid = uuid;
        this.playerName = playerName;
        // Current and peak rating both start at 1000, which getRankName places in Bronze.
        this.elo = 1000.0;
        this.peakElo = 1000.0;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public double getElo() {
        return elo;
    }

    public double getPeakElo() {
        return peakElo;
    }

    public int getKills() {
        return kills;
    }

    public int getDeaths() {
        return deaths;
    }

    public double getKdRatio() {
        if (deaths == 0) {
            // With no deaths the ratio is the kill count, so 7 kills and 0 deaths gives 7.0
            // instead of dividing by zero.
            return kills;
        }
        return (double) kills / deaths;
    }

    public void addKill() {
        kills++;
        double gain;
        // Gains shrink as the rating climbs: 10 below 2000, 1 from 2000 and 0.1 from 4000.
        // ServerElo.getDeltaForElo keeps the same tiers.
        if (elo >= 4000.0) {
            gain = 0.1;
        } else if (elo >= 2000.0) {
            gain = 1.0;
        } else {
            gain = 10.0;
        }

        elo = elo + gain;
        // The peak only moves up here; addDeath never lowers it.
        peakElo = Math.max(peakElo, elo);
    }

    public void addDeath() {
        deaths++;
        // Clamped at zero, so a player at 4 drops to 0, not to -6.
        elo = Math.max(0.0, elo - 10.0);
    }

    public String getRankName() {
        if (elo >= 5000.0) {
            return "Mythic";
        }
        if (elo >= 4000.0) {
            return "Master";
        }
        if (elo >= 3000.0) {
            return "Diamond";
        }
        if (elo >= 2000.0) {
            return "Platinum";
        }
        if (elo >= 1500.0) {
            return "Gold";
        }
        if (elo >= 1200.0) {
            return "Silver";
        }
        return "Bronze";
    }
}

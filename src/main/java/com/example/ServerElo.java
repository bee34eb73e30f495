/*
 * Fabric entry point that wires the mod together. It loads the config, registers the ELO command,
 * and ties the shared EloManager and EloHttpServer to the server's start and stop events. The
 * static getters give other classes the single manager, web server, config and running server.
 * getDeltaForElo and formatDelta produce the kill reward text that players see.
 */
package com.example;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServerElo implements ModInitializer {
    public static final String MOD_ID = "server-elo";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private static final DecimalFormat DELTA_FORMAT = new DecimalFormat("0.0#", DecimalFormatSymbols.getInstance(Locale.US));
    private static final EloManager ELO_MANAGER = new EloManager();
    private static final EloHttpServer HTTP_SERVER = new EloHttpServer();

    private static EloConfig CONFIG;
    /**
     * Set before the manager loads, so saves made during loading reach the HTTP refresh; cleared
     * only after the final save on stop.
     */
    private static MinecraftServer CURRENT_SERVER;

    @Override
    public void onInitialize() {
        CONFIG = EloConfig.load();

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> EloCommand.register(dispatcher));

        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            CURRENT_SERVER = server;
            ELO_MANAGER.load(server);
            HTTP_SERVER.start(server);
            LOGGER.info("Server ELO data loaded. Public host='{}', webPort={}", CONFIG.getPublicHost(), CONFIG.getWebPort());
        });

        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Runs while CURRENT_SERVER is still set, so this last save also calls updateFiles
            // before the web server is stopped.
            ELO_MANAGER.save();
            HTTP_SERVER.stop();
            CURRENT_SERVER = null;
        });

        LOGGER.info("Server ELO initialized.");
    }

    public static EloManager getEloManager() {
        return ELO_MANAGER;
    }

    public static EloHttpServer getHttpServer() {
        return HTTP_SERVER;
    }

    public static EloConfig getConfig() {
        return CONFIG;
    }

    public static MinecraftServer getCurrentServer() {
        return CURRENT_SERVER;
    }

    public static double getDeltaForElo(double currentElo) {
        // Same tiers as EloProfile.addKill; handlePlayerKill relies on the two agreeing to report
        // the gain correctly.
        if (currentElo >= 4000.0) {
            return 0.1;
        }
        if (currentElo >= 2000.0) {
            return 1.0;
        }
        return 10.0;
    }

    public static String formatDelta(double value) {
        // The 0.0# pattern keeps one or two decimals with a US decimal point, so 10.0 prints as
        // 10.0 and 0.1 as 0.1 whatever the server locale.
        return DELTA_FORMAT.format(value);
    }
}

// Stand-in for the Fabric loader's server launch: hands the mod's mixin configs to the Mixin
// library, loads the game and the mods through a class loader that runs Mixin's transformer, calls
// each "main" entrypoint, then starts the stand-in dedicated server (net.minecraft.server.Main).
package net.fabricmc.loader.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;

public final class ServerLauncher {
    private ServerLauncher() {
    }

    public static void main(String[] args) throws Exception {
        // Set before the bootstrap, so Mixin does not pick a service of its own jar.
        System.setProperty("mixin.service", LauncherMixinService.class.getName());
        MixinBootstrap.init();

        JsonObject modJson;
        try (Reader reader = new InputStreamReader(ClassLoader.getSystemResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
            modJson = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement config : modJson.getAsJsonArray("mixins")) {
            Mixins.addConfiguration(config.getAsString());
        }

        LauncherMixinService service = (LauncherMixinService) MixinService.getService();
        ClassLoader gameLoader = service.startGame();
        Thread.currentThread().setContextClassLoader(gameLoader);

        // The entrypoints are reached by reflection: the types this class sees are the parent's.
        for (JsonElement entrypoint : modJson.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
            Object initializer = Class.forName(entrypoint.getAsString(), true, gameLoader).getDeclaredConstructor().newInstance();
            initializer.getClass().getMethod("onInitialize").invoke(initializer);
        }
        Class.forName("net.minecraft.server.Main", true, gameLoader).getMethod("main", String[].class).invoke(null, (Object) args);
    }
}

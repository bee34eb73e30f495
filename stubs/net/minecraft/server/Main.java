// Stand-in for Minecraft's dedicated server: a world folder, the command dispatcher and the
// lifecycle events, and a console on standard input where players fight, die and type commands:
//   hit ATTACKER VICTIM                  ATTACKER hurts VICTIM in melee
//   kill KILLER VICTIM [arrow|tnt]       VICTIM dies of KILLER's hit, arrow or primed TNT
//   die VICTIM                           VICTIM dies of a fall
//   NAME /command, /command              a player, or the console, types a command
//   stop                                 the server stops (so does the end of the input)
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1541;
import net.minecraft.class_1676;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7157;

public final class Main {
    private final Map<String, class_3222> players = new HashMap<>();
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    private Main() {
    }

    /** The one argument is the world folder, "world" under the working directory by default. */
    public static void main(String[] args) throws IOException {
        MinecraftServer server = new MinecraftServer(Path.of(args.length > 0 ? args[0] : "world"), "A Minecraft Server");
        Main main = new Main();
        CommandRegistrationCallback.EVENT.invoker().register(main.dispatcher, new class_7157(), class_2170.class_5364.DEDICATED);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);

        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = console.readLine()) != null && !line.trim().equals("stop")) {
            main.handle(line.trim());
        }
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
    }

    private void handle(String line) {
        if (line.isEmpty()) {
            return;
        }
        String[] words = line.split("\\s+");
        if (line.startsWith("/")) {
            runCommand(line.substring(1), new class_2168(null));
        } else if (words.length > 1 && words[1].startsWith("/")) {
            runCommand(line.substring(line.indexOf('/') + 1), new class_2168(player(words[0])));
        } else if (words[0].equals("hit") && words.length == 3) {
            class_3222 attacker = player(words[1]);
            player(words[2]).damage(new class_1282(attacker, attacker));
        } else if (words[0].equals("kill") && (words.length == 3 || words.length == 4)) {
            class_3222 killer = player(words[1]);
            String weapon = words.length == 4 ? words[3] : "melee";
            class_1282 source = switch (weapon) {
                case "arrow" -> new class_1282(new class_1676(killer), null);
                case "tnt" -> new class_1282(new class_1541(killer), null);
                default -> new class_1282(killer, killer);
            };
            die(words[2], source);
        } else if (words[0].equals("die") && words.length == 2) {
            die(words[1], new class_1282(null, null));
        } else {
            System.out.println("[console] Unknown console line: " + line);
        }
    }

    // A player who dies comes back as a new entity, with no damage or attacker remembered.
    private void die(String name, class_1282 source) {
        player(name).method_6078(source);
        players.remove(name);
    }

    private class_3222 player(String name) {
        return players.computeIfAbsent(name, class_3222::new);
    }

    private void runCommand(String command, class_2168 source) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException exception) {
            source.method_9213(class_2561.method_43470(exception.getMessage()));
        }
    }
}

// Stand-in for Minecraft's ServerCommandSource (intermediary class_2168): who runs a command, a
// player or the console, and where its feedback goes.
package net.minecraft;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2168 {
    private final class_3222 player;

    /** A null player is the console. */
    public class_2168(class_3222 player) {
        this.player = player;
    }

    /** getPlayerOrThrow. */
    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    /** sendFeedback. */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        send(feedback.get());
    }

    /** sendError. */
    public void method_9213(class_2561 message) {
        send(message);
    }

    private void send(class_2561 message) {
        if (player != null) {
            player.method_7353(message, false);
        } else {
            System.out.println("[console] " + message.getString());
        }
    }
}

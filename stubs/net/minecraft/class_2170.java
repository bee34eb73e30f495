// Stand-in for Minecraft's CommandManager (intermediary class_2170): builds literal command nodes.
package net.minecraft;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

public class class_2170 {
    /** literal. */
    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return LiteralArgumentBuilder.literal(literal);
    }

    /** RegistrationEnvironment: this stand-in is a dedicated server. */
    public enum class_5364 {
        DEDICATED
    }
}

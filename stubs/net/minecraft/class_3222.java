// Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222): a player whose chat
// messages print on the console as "[NAME] text".
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class class_3222 extends class_1309 {
    public class_3222(String name) {
        // An offline-mode server derives the UUID from the name.
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    /** onDeath, declared here too: the mod's mixin targets this one. */
    @Override
    public void method_6078(class_1282 damageSource) {
        super.method_6078(damageSource);
    }

    /** sendMessage. */
    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println("[" + method_5477().getString() + "] " + message.getString());
    }
}

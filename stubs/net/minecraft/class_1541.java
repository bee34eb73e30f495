// Stand-in for Minecraft's TntEntity (intermediary class_1541): primed TNT and who lit it.
package net.minecraft;

import java.util.UUID;

public class class_1541 extends class_1297 {
    private final class_1309 owner;

    public class_1541(class_1309 owner) {
        super(UUID.randomUUID(), "Primed TNT");
        this.owner = owner;
    }

    /** getOwner. */
    public class_1309 method_6970() {
        return owner;
    }
}

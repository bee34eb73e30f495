// Stand-in for Minecraft's ProjectileEntity (intermediary class_1676): an arrow and its owner.
package net.minecraft;

import java.util.UUID;

public class class_1676 extends class_1297 {
    private final class_1297 owner;

    public class_1676(class_1297 owner) {
        super(UUID.randomUUID(), "Arrow");
        this.owner = owner;
    }

    /** getOwner. */
    public class_1297 method_24921() {
        return owner;
    }
}

// Stand-in for Minecraft's LivingEntity (intermediary class_1309): it remembers the last damage it
// took and who dealt it, and can die.
package net.minecraft;

import java.util.UUID;

public class class_1309 extends class_1297 {
    private class_1282 recentDamageSource;
    private class_1309 attacker;

    public class_1309(UUID uuid, String name) {
        super(uuid, name);
    }

    /** Takes a hit: the source becomes the recent damage source, its living attacker the tracked one. */
    public void damage(class_1282 source) {
        recentDamageSource = source;
        if (source.method_5529() instanceof class_1309 living) {
            attacker = living;
        }
    }

    /** onDeath. */
    public void method_6078(class_1282 damageSource) {
    }

    /** getRecentDamageSource. */
    public class_1282 method_6081() {
        return recentDamageSource;
    }

    /** getAttacker. */
    public class_1309 method_6065() {
        return attacker;
    }

    /** getPrimeAdversary: here the same tracked attacker. */
    public class_1309 method_6124() {
        return attacker;
    }
}

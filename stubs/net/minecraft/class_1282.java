// Stand-in for Minecraft's DamageSource (intermediary class_1282): the entity that dealt the damage
// and the one to blame for it, either may be null.
package net.minecraft;

public class class_1282 {
    private final class_1297 source;
    private final class_1297 attacker;

    public class_1282(class_1297 source, class_1297 attacker) {
        this.source = source;
        this.attacker = attacker;
    }

    /** getAttacker. */
    public class_1297 method_5529() {
        return attacker;
    }

    /** getSource: the direct entity, such as an arrow. */
    public class_1297 method_5526() {
        return source;
    }
}

/*
 * Hooks the end of method_6078 on class_3222 to turn a player's death into ELO changes. The victim
 * always gets a profile. The code then looks for a class_3222 responsible for the death, checking
 * attackers, projectile owners and TNT sources across the killing damage and the last recorded
 * damage. With no such killer, or on a self-kill, it only saves. Otherwise it applies the kill
 * through EloManager and sends each side a chat message with the change.
 */
package com.example.mixin;

import com.example.ServerElo;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1541;
import net.minecraft.class_1676;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3222.class)
public abstract class ServerPlayerEntityMixin {
    @Inject(method = "method_6078", at = @At("TAIL"))
    private void serverElo$handleDeath(class_1282 damageSource, CallbackInfo callbackInfo) {
        class_3222 victim = (class_3222) (Object) this;
        // Ensures that even a death with no player killer leaves the victim with a saved profile.
        ServerElo.getEloManager().getOrCreateProfile(victim);

        class_3222 killer = serverElo$resolveKiller(victim, damageSource);
        // Compared by UUID, so a player credited with their own death gains nothing.
        if (killer == null || killer.method_5667().equals(victim.method_5667())) {
            // handlePlayerKill saves on its own, so only this branch needs an explicit save.
            ServerElo.getEloManager().save();
            return;
        }

        double gain = ServerElo.getEloManager().handlePlayerKill(killer, victim);
        // The gain shown was computed from the killer's rating before the kill was applied.
        killer.method_7353(class_2561.method_43470("+" + ServerElo.formatDelta(gain) + " ELO | Rakip: " + victim.method_5477().getString()), false);
        victim.method_7353(class_2561.method_43470("-10 ELO | Olduren: " + killer.method_5477().getString()), false);
    }

    // Tries the killing damage source first, then the last recorded damage, then the tracked attackers.
    private class_3222 serverElo$resolveKiller(class_3222 victim, class_1282 damageSource) {
        class_3222 directKiller = serverElo$asServerPlayer(damageSource.method_5529());
        if (directKiller != null) {
            return directKiller;
        }

        class_3222 sourceKiller = serverElo$resolvePlayerFromEntity(damageSource.method_5526());
        if (sourceKiller != null) {
            return sourceKiller;
        }

        class_1282 recentDamageSource = victim.method_6081();
        if (recentDamageSource != null) {
            class_3222 recentKiller = serverElo$asServerPlayer(recentDamageSource.method_5529());
            if (recentKiller != null) {
                return recentKiller;
            }

            class_3222 recentSourceKiller = serverElo$resolvePlayerFromEntity(recentDamageSource.method_5526());
            if (recentSourceKiller != null) {
                return recentSourceKiller;
            }
        }

        class_3222 trackedAttacker = serverElo$asServerPlayer(victim.method_6065());
        if (trackedAttacker != null) {
            return trackedAttacker;
        }

        // Last fallback; returns null when this entity is not a class_3222 either.
        return serverElo$asServerPlayer(victim.method_6124());
    }

    private class_3222 serverElo$asServerPlayer(class_1297 entity) {
        // A null entity fails the instanceof check and yields null.
        return entity instanceof class_3222 serverPlayer ? serverPlayer : null;
    }

    private class_3222 serverElo$resolvePlayerFromEntity(class_1297 entity) {
        class_3222 player = serverElo$asServerPlayer(entity);
        if (player != null) {
            return player;
        }

        if (entity instanceof class_1676 projectile) {
            // Recurses on the owner, following a chain of owners until it reaches a class_3222 or
            // an entity of neither handled kind.
            return serverElo$resolvePlayerFromEntity(projectile.method_24921());
        }

        if (entity instanceof class_1541 tntEntity) {
            // Same recursion for class_1541, through method_6970.
            return serverElo$resolvePlayerFromEntity(tntEntity.method_6970());
        }

        return null;
    }
}

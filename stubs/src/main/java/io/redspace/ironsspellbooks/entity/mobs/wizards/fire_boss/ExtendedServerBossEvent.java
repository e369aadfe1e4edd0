// Stand-in for the spell mod's ExtendedServerBossEvent: a server boss bar whose id is given (the boss's UUID).
package io.redspace.ironsspellbooks.entity.mobs.wizards.fire_boss;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;

public class ExtendedServerBossEvent extends ServerBossEvent {
    public ExtendedServerBossEvent(UUID id, Component name, BossBarColor color, BossBarOverlay overlay) {
        super(id, name, color, overlay);
    }
}

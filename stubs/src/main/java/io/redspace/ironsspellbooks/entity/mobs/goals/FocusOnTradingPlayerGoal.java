// Stand-in for the spell mod's FocusOnTradingPlayerGoal: a merchant mob stands still and looks at the player trading with it.
package io.redspace.ironsspellbooks.entity.mobs.goals;

import io.redspace.ironsspellbooks.entity.mobs.wizards.IMerchantWizard;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

/**
 * Holds the mob still and facing a living trader within 16 blocks; stopping clears a dead or
 * distant trader.
 */
public class FocusOnTradingPlayerGoal<T extends Mob & IMerchantWizard> extends Goal {
    private final T mob;

    public FocusOnTradingPlayerGoal(T mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        Player player = mob.getTradingPlayer();
        return player != null && player.isAlive() && mob.distanceToSqr(player) <= 16.0 * 16.0;
    }

    @Override
    public void start() {
        mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        Player player = mob.getTradingPlayer();
        if (player != null) {
            mob.getLookControl().setLookAt(player);
        }
    }

    @Override
    public void stop() {
        Player player = mob.getTradingPlayer();
        if (player != null && (!player.isAlive() || mob.distanceToSqr(player) > 16.0 * 16.0)) {
            mob.setTradingPlayer(null);
        }
    }
}

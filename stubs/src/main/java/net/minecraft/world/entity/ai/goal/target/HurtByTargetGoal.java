// Stand-in for Minecraft's HurtByTargetGoal: targets whoever last hurt the mob.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;

public class HurtByTargetGoal extends TargetGoal {
    private final Class<?>[] toIgnoreDamage;
    /**
     * No setter in this stub ever sets this flag, so it stays false and start never calls
     * alertOthers, unlike Minecraft, where setAlertOthers turns it on.
     */
    private boolean alertSameType;
    private int timestamp;
    private Class<?>[] toIgnoreAlert = new Class<?>[0];

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
        this.toIgnoreDamage = toIgnoreDamage;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        int now = mob.getLastHurtByMobTimestamp();
        LivingEntity attacker = mob.getLastHurtByMob();
        if (now == timestamp || attacker == null) return false;
        for (Class<?> ignored : toIgnoreDamage) {
            if (ignored.isAssignableFrom(attacker.getClass())) return false;
        }
        // The constructor passes mustSee as true, so this stub also needs line of sight to the
        // attacker, unlike Minecraft, whose hurt-by check ignores line of sight.
        return canAttack(attacker);
    }

    @Override
    public void start() {
        mob.setTarget(mob.getLastHurtByMob());
        targetMob = mob.getTarget();
        timestamp = mob.getLastHurtByMobTimestamp();
        unseenMemoryTicks = 300;
        if (alertSameType) alertOthers();
        super.start();
    }

    protected void alertOthers() {
        double range = getFollowDistance();
        for (Mob other : mob.level().getEntitiesOfClass(mob.getClass(),
                mob.getBoundingBox().inflate(range, 10.0, range), e -> e != mob)) {
            if (other.getTarget() != null || mob.getLastHurtByMob() == null || other.isAlliedTo(mob.getLastHurtByMob())) continue;
            boolean ignored = false;
            for (Class<?> c : toIgnoreAlert) {
                if (c == other.getClass()) ignored = true;
            }
            if (!ignored) other.setTarget(mob.getLastHurtByMob());
        }
    }
}

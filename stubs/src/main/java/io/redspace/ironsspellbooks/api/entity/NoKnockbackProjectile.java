// Stand-in for the spell mod's NoKnockbackProjectile: marks a projectile whose hits give no knockback.
package io.redspace.ironsspellbooks.api.entity;

public interface NoKnockbackProjectile {
}

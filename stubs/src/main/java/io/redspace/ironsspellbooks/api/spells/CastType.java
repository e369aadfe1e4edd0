// Stand-in for the spell mod's CastType: how a cast runs over time (at once, after a wind-up, or held).
package io.redspace.ironsspellbooks.api.spells;

public enum CastType {
    INSTANT, LONG, CONTINUOUS
}

// Stand-in for the spell mod's AntiMagicSusceptible: something that reacts to anti-magic (e.g. a counterspell).
package io.redspace.ironsspellbooks.entity.mobs;

import io.redspace.ironsspellbooks.api.magic.MagicData;

public interface AntiMagicSusceptible {
    void onAntiMagic(MagicData playerMagicData);
}

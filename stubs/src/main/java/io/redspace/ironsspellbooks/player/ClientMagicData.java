// Stand-in for the spell mod's ClientMagicData: the local player's magic values as last synced from the server.
package io.redspace.ironsspellbooks.player;

public final class ClientMagicData {
    private static volatile float mana;

    public static void setMana(float value) {
        mana = value;
    }

    private ClientMagicData() {
    }
}

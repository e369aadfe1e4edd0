// Stand-in for the spell mod's ClientMagicData: the local player's magic values as last synced from the server.
package io.redspace.ironsspellbooks.player;

public final class ClientMagicData {
    public static void setMana(float value) {
    }

    private ClientMagicData() {
    }
}

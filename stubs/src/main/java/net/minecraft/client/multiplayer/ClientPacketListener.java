// Stand-in for Minecraft's ClientPacketListener: the client's connection, with the server's player list.
package net.minecraft.client.multiplayer;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> players = new ConcurrentHashMap<>();

    /** The server's particles: one moving as given when count is 0, else count scattered by a gaussian spread. */
    public static void handleParticleEvent(net.minecraft.core.particles.ParticleOptions options, double x, double y, double z,
                                           int count, double dx, double dy, double dz, double speed) {
        ClientLevel level = net.minecraft.client.Minecraft.getInstance().level;
        if (level == null) return;
        if (count == 0) {
            level.addParticle(options, x, y, z, speed * dx, speed * dy, speed * dz);
            return;
        }
        net.minecraft.util.RandomSource random = level.random;
        for (int i = 0; i < count; i++) {
            level.addParticle(options, x + random.nextGaussian() * dx, y + random.nextGaussian() * dy,
                    z + random.nextGaussian() * dz, random.nextGaussian() * speed, random.nextGaussian() * speed,
                    random.nextGaussian() * speed);
        }
    }

    @Nullable
    public PlayerInfo getPlayerInfo(UUID id) {
        return players.get(id);
    }
}

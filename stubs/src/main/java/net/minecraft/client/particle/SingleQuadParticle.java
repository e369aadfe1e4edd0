// Stand-in for Minecraft's SingleQuadParticle: a particle drawn as one camera-facing quad (vertices go nowhere).
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Always faces the camera's own rotation, turned by roll; Minecraft lets a particle choose a
 * facing mode, such as turning only about the vertical axis.
 */
public abstract class SingleQuadParticle extends Particle {
    protected float quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz) {
        super(level, x, y, z, dx, dy, dz);
    }

    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTick) {
        Quaternionf rotation = new Quaternionf(camera.rotation());
        if (roll != 0.0F) rotation.rotateZ(Mth.lerp(partialTick, oRoll, roll));
        renderRotatedQuad(buffer, camera, rotation, partialTick);
    }

    protected void renderRotatedQuad(VertexConsumer buffer, Camera camera, Quaternionf rotation, float partialTick) {
        float px = (float) (Mth.lerp(partialTick, xo, x) - camera.getPosition().x());
        float py = (float) (Mth.lerp(partialTick, yo, y) - camera.getPosition().y());
        float pz = (float) (Mth.lerp(partialTick, zo, z) - camera.getPosition().z());
        renderRotatedQuad(buffer, rotation, px, py, pz, partialTick);
    }

    protected void renderRotatedQuad(VertexConsumer buffer, Quaternionf rotation, float x, float y, float z, float partialTick) {
        float size = getQuadSize(partialTick);
        int light = getLightColor(partialTick);
        vertex(buffer, rotation, x, y, z, 1.0F, -1.0F, size, getU1(), getV1(), light);
        vertex(buffer, rotation, x, y, z, 1.0F, 1.0F, size, getU1(), getV0(), light);
        vertex(buffer, rotation, x, y, z, -1.0F, 1.0F, size, getU0(), getV0(), light);
        vertex(buffer, rotation, x, y, z, -1.0F, -1.0F, size, getU0(), getV1(), light);
    }

    private void vertex(VertexConsumer buffer, Quaternionf rotation, float x, float y, float z, float dx, float dy,
                        float size, float u, float v, int light) {
        Vector3f at = new Vector3f(dx, dy, 0.0F).rotate(rotation).mul(size).add(x, y, z);
        buffer.addVertex(at.x(), at.y(), at.z()).setUv(u, v).setColor(rCol, gCol, bCol, alpha).setLight(light);
    }

    public float getQuadSize(float partialTick) {
        return quadSize;
    }

    protected abstract float getU0();

    protected abstract float getU1();

    protected abstract float getV0();

    protected abstract float getV1();
}

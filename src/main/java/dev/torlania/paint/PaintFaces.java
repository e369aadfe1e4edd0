package dev.torlania.paint;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.SugarCaneBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Which voxel faces the paint reaches, computed from the splat centre,
 * the brush size and the collision shapes around it.
 *
 * <p>Faces turned towards the centre and inside the brush radius take
 * paint directly; faces turned away that border a directly painted face
 * of the same shape piece are wrapped, and the wrap then spreads along
 * those planes to touching faces.
 */
public final class PaintFaces {

    /**
     * One paintable rectangle: a face of a collision shape piece,
     * with its footprint in the face's plane.
     */
    public record Face(
            /** The shape piece the face belongs to (position + block). */
            BlockPos pos,
            BlockState block,
            /** Outward direction of the face. */
            Direction dir,
            /**
             * The block whose light the face uses: the neighbouring cell
             * when the face lies on its cell's boundary, otherwise the
             * piece's own cell.
             */
            BlockPos lightPos,
            /** Coordinate of the face's plane along its axis. */
            double plane,
            /** Footprint: (X, Z) on an up/down face, (Z, -y) on an X face, */
            double u0, double v0,
            /** (X, -y) on a Z face. */
            double u1, double v1,
            /** The splat centre in the face's plane, in 1/16 block units. */
            int originU, int originV,
            /** Paint radius on this face, capped at the brush radius. */
            float radius,
            /** Whether the face was hit directly rather than wrapped. */
            boolean direct) {

        /** Same direction and plane, footprints overlapping or abutting. */
        boolean touches(Face other) {
            // Planes within EPSILON count as equal, and the edge tests are inclusive, so
            // footprints that only share an edge or a corner still touch.
            if (dir != other.dir || Math.abs(plane - other.plane) >= EPSILON) return false;
            return u0 <= other.u1 + EPSILON && other.u0 <= u1 + EPSILON
                    && v0 <= other.v1 + EPSILON && other.v0 <= v1 + EPSILON;
        }
    }

    /** A plant the spray soaks through. */
    public record Plant(BlockPos pos, BlockState block, float reach) {
    }

    /** One shape piece: its cell, state, and box. */
    private record Box(BlockPos pos, BlockState block, AABB shape) {
    }

    /** A face direction and its plane coordinate, quantised. */
    private record Plane(Direction dir, long plane) {
        static Plane of(Face face) {
            // Quantises the plane into steps of EPSILON, so equal planes compare equal in a hash
            // set; for example, plane 64.5 becomes key 645000.
            return new Plane(face.dir, Math.round(face.plane / EPSILON));
        }
    }

    /**
     * The faces the splat reaches: those hit directly, plus the wrapped
     * faces around them. Empty when no face is in reach.
     *
     * @param paintRadius  the brush radius
     * @param reach        extra distance added to the search radius
     */
    public static List<Face> find(Level level, Vec3 c, Vec3 normal, float paintRadius, float reach) {
        float radius = paintRadius + reach;
        // The occlusion ray only runs when a normal is given and the brush is wider than one
        // block. It starts SHOOT_BACK out from the centre along the normal.
        Vec3 eye = normal == null || paintRadius <= 1 ? null
                : c.add(normal.normalize().scale(SHOOT_BACK));
        ArrayList<Box> boxes = new ArrayList<>();
        // The box is a cube of the search radius around the centre, and it can hold cells whose
        // pieces the sphere never reaches. The cursor is reused on each step, so it is copied with
        // immutable() before being stored.
        for (BlockPos cursor : BlockPos.betweenClosed(
                BlockPos.containing(c.x - radius, c.y - radius, c.z - radius),
                BlockPos.containing(c.x + radius, c.y + radius, c.z + radius))) {
            BlockState block = level.getBlockState(cursor);
            if (block.isAir()) continue;
            VoxelShape shape = block.getCollisionShape(level, cursor);
            if (shape.isEmpty()) continue;
            List<AABB> parts = shape.toAabbs();
            // A complex shape is left out entirely, so none of its faces take paint.
            if (parts.size() > MAX_BOXES) continue;
            BlockPos pos = cursor.immutable();
            for (AABB part : parts) {
                boxes.add(new Box(pos, block, part));
            }
        }
        ArrayList<Face> result = new ArrayList<>();
        HashSet<Long> taken = new HashSet<>();
        HashSet<Plane> wrappedPlanes = new HashSet<>();
        Direction[] directions = Direction.values();
        // Faces turned towards the centre, in reach and not occluded
        for (int i = 0; i < boxes.size(); i++) {
            for (Direction dir : directions) {
                Face face = face(level, boxes.get(i), dir, c, eye, radius, paintRadius, true);
                if (face != null) {
                    result.add(face);
                    // The key is box index * 6 + direction ordinal, which is unique per face
                    // because there are six directions. It is a long so that i * 6 cannot overflow
                    // an int.
                    taken.add(i * 6L + dir.ordinal());
                }
            }
        }
        // The wrap: faces turned away from the centre whose opposite face
        // was not hit directly
        HashSet<Long> hitDirectly = new HashSet<>(taken);
        // hitDirectly is a snapshot of the direct faces. taken keeps growing with wrapped faces,
        // and the tests below must still see only direct hits.
        for (int i = 0; i < boxes.size(); i++) {
            for (Direction dir : directions) {
                if (taken.contains(i * 6L + dir.ordinal())) continue;
                // The back of a piece whose front was painted directly is never wrapped, so paint
                // does not go through thin pieces.
                if (hitDirectly.contains(i * 6L + dir.getOpposite().ordinal())) continue;
                // Only next to a directly hit face of the same piece on another axis
                boolean besideDirect = false;
                // A face parallel to the direct face cannot border it, so only faces on other axes
                // count.
                for (Direction other : directions) {
                    besideDirect |= other.getAxis() != dir.getAxis()
                            && hitDirectly.contains(i * 6L + other.ordinal());
                }
                if (!besideDirect) continue;
                // Wrapped faces get no eye, so they skip the occlusion test.
                Face face = face(level, boxes.get(i), dir, c, null, radius, paintRadius, false);
                if (face != null) {
                    result.add(face);
                    taken.add(i * 6L + dir.ordinal());
                    wrappedPlanes.add(Plane.of(face));
                }
            }
        }
        // Spread the wrap along the wrapped planes to faces touching a
        // wrapped face, until nothing more joins
        boolean grew = !wrappedPlanes.isEmpty();
        // Each pass adds at least one new box/direction key or stops. With at most boxes * 6 keys,
        // the loop always ends.
        while (grew) {
            grew = false;
            for (int i = 0; i < boxes.size(); i++) {
                for (Direction dir : directions) {
                    if (taken.contains(i * 6L + dir.ordinal())) continue;
                    if (hitDirectly.contains(i * 6L + dir.getOpposite().ordinal())) continue;
                    Face face = face(level, boxes.get(i), dir, c, null, radius, paintRadius, false);
                    // wrappedPlanes is filled only by the wrap step, so the spread never reaches a
                    // plane that no first-step wrapped face lies on.
                    if (face == null || !wrappedPlanes.contains(Plane.of(face))) continue;
                    boolean joined = false;
                    for (Face painted : result) {
                        // Faces join only through wrapped faces, including ones added in earlier
                        // passes, and never straight from a direct face.
                        if (!painted.direct && painted.touches(face)) {
                            joined = true;
                            break;
                        }
                    }
                    if (!joined) continue;
                    result.add(face);
                    taken.add(i * 6L + dir.ordinal());
                    grew = true;
                }
            }
        }
        // Direct faces come first, then wrapped ones, each group in box order.
        return result;
    }

    /**
     * The plants standing on painted top faces and within the face's
     * paint radius, plus up to two blocks of the same plant above them.
     */
    public static List<Plant> plants(Level level, List<Face> faces, Vec3 c, float paintRadius) {
        ArrayList<Plant> result = new ArrayList<>();
        HashSet<BlockPos> seen = new HashSet<>();
        for (Face face : faces) {
            BlockPos pos = face.lightPos();
            // Only top faces on the cell's upper boundary qualify. Here lightPos is the cell
            // above, where a plant would stand. seen makes each cell count once, even when several
            // pieces share it.
            if (face.dir != Direction.UP || pos.equals(face.pos) || !seen.add(pos)) continue;
            BlockState block = level.getBlockState(pos);
            if (!soaks(level, pos, block)) continue;
            // Horizontal distance from the centre to the plant's offset
            // position, relative to the face's paint radius
            Vec3 offset = block.getOffset(level, pos);
            double dx = pos.getX() + 0.5 + offset.x - c.x;
            double dz = pos.getZ() + 0.5 + offset.z - c.z;
            // The overhang term makes the distance greater than zero even at the centre. Example:
            // paintRadius 2, face.radius 2, dx 1, dz 0 gives sqrt((1 + 0.35 * 4) / 4) ≈ 0.77,
            // which is kept. The floor of 1e-06 keeps the division away from zero.
            double reach = Math.sqrt((dx * dx + dz * dz + OVERHANG_REACH * paintRadius * paintRadius)
                    / Math.max(1e-06, face.radius * face.radius));
            if (reach > 1) continue;
            result.add(new Plant(pos, block, (float) reach));
            // The same plant stacked above soaks too
            BlockPos up = pos.above();
            // Checks at most MAX_PLANT_HEIGHT cells above the base and stops at the first cell
            // that is a different block, does not soak, or was already taken. Stacked cells reuse
            // the base's reach.
            while (up.getY() - pos.getY() <= MAX_PLANT_HEIGHT) {
                BlockState above = level.getBlockState(up);
                if (above.getBlock() != block.getBlock() || !soaks(level, up, above)
                        || !seen.add(up)) {
                    break;
                }
                result.add(new Plant(up, above, (float) reach));
                up = up.above();
            }
        }
        return result;
    }

    /**
     * Bushes, sugar cane and snow layers with a plain model, no fluid
     * and no collision soak up the spray.
     */
    private static boolean soaks(Level level, BlockPos pos, BlockState block) {
        Block kind = block.getBlock();
        return (kind instanceof BushBlock || kind instanceof SugarCaneBlock
                || kind instanceof SnowLayerBlock)
                && block.getRenderShape() == RenderShape.MODEL
                && block.getFluidState().isEmpty()
                && block.getCollisionShape(level, pos).isEmpty();
    }

    private static Face face(Level level, Box box, Direction dir, Vec3 c, Vec3 eye,
                             float radius, float paintRadius, boolean direct) {
        Direction.Axis axis = dir.getAxis();
        BlockPos pos = box.pos;
        AABB shape = box.shape;
        boolean positive = dir.getAxisDirection() == Direction.AxisDirection.POSITIVE;
        // local is the piece's coordinate inside its cell. It can lie outside 0..1 for shapes that
        // reach past the cell.
        double local = positive ? shape.max(axis) : shape.min(axis);
        double plane = pos.get(axis) + local;
        // Signed distance of the centre in front of the face: direct faces
        // must face the centre, wrapped faces must face away
        double front = (c.get(axis) - plane) * (positive ? 1 : -1);
        if (direct ? front < -GRAZE : front >= -GRAZE) return null;
        double depth = Math.abs(front);
        if (depth >= radius) return null;
        // A face on its cell's boundary takes the neighbour's light and is
        // skipped when that neighbour covers it
        BlockPos lightPos = pos;
        // A face past the cell edge, such as a top at 1.5, also counts as on the boundary and
        // takes the neighbour's light.
        if (positive ? local > 1 - LOCAL_EPSILON : local < LOCAL_EPSILON) {
            lightPos = pos.relative(dir);
            BlockState neighbour = level.getBlockState(lightPos);
            if (neighbour.isSolidRender(level, lightPos)
                    || Block.isFaceFull(neighbour.getCollisionShape(level, lightPos),
                    dir.getOpposite())) {
                return null;
            }
        }
        // The footprint in the face's plane; side faces use -y as v
        double u0, u1, v0, v1, cu, cv;
        switch (axis) {
            case Y -> {
                u0 = pos.getX() + shape.minX; u1 = pos.getX() + shape.maxX;
                v0 = pos.getZ() + shape.minZ; v1 = pos.getZ() + shape.maxZ;
                cu = c.x; cv = c.z;
            }
            case X -> {
                u0 = pos.getZ() + shape.minZ; u1 = pos.getZ() + shape.maxZ;
                // Negating y puts the top at v0, which keeps v0 <= v1.
                v0 = -(pos.getY() + shape.maxY); v1 = -(pos.getY() + shape.minY);
                cu = c.z; cv = -c.y;
            }
            default -> {
                u0 = pos.getX() + shape.minX; u1 = pos.getX() + shape.maxX;
                v0 = -(pos.getY() + shape.maxY); v1 = -(pos.getY() + shape.minY);
                cu = c.x; cv = -c.y;
            }
        }
        // Radius of the sphere's cut through the face's plane; the
        // footprint must come closer to the centre than that
        double inPlane = Math.sqrt(Math.max(0, radius * radius - depth * depth));
        // Clamping the centre into the rectangle gives the footprint's point nearest to the
        // centre.
        double nearU = Mth.clamp(cu, u0, u1);
        double nearV = Mth.clamp(cv, v0, v1);
        if ((nearU - cu) * (nearU - cu) + (nearV - cv) * (nearV - cv) >= inPlane * inPlane) {
            return null;
        }
        // Occlusion check for direct faces: a ray from the eye to the
        // nearest point of the face must not be blocked by another block
        if (direct && eye != null) {
            Vec3 target = point(axis, plane, nearU, nearV)
                    .add(Vec3.atLowerCornerOf(dir.getNormal()).scale(OUT_TOLERANCE));
            BlockHitResult hit = level.clip(new ClipContext(eye, target,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                    CollisionContext.empty()));
            // A hit blocks only when it is in another cell and more than 0.2 blocks from the
            // target.
            if (hit.getType() != HitResult.Type.MISS
                    && !hit.getBlockPos().equals(pos)
                    && hit.getLocation().distanceToSqr(target) > OCCLUSION_SLOP_SQR) {
                return null;
            }
        }
        return new Face(pos, box.block, dir, lightPos, plane, u0, v0, u1, v1,
                Mth.floor(cu * 16), Mth.floor(cv * 16), (float) Math.min(inPlane, paintRadius), direct);
    }

    /** A point in world space from a face's plane coordinates. */
    public static Vec3 point(Direction.Axis axis, double plane, double u, double v) {
        return switch (axis) {
            case Y -> new Vec3(u, plane, v);
            // Inverts the footprint mapping: on X faces u is Z and v is -y.
            case X -> new Vec3(plane, -v, u);
            default -> new Vec3(u, -v, plane);
        };
    }

    /** How far behind a face's plane the centre may lie. */
    private static final double GRAZE = 0.05;
    /** How far out of the face the occlusion ray's target lies. */
    private static final double OUT_TOLERANCE = 0.05;
    /** How far the occlusion ray's start backs off along the normal. */
    private static final double SHOOT_BACK = 0.25;
    /** Squared slack between the ray's hit and its target. */
    private static final double OCCLUSION_SLOP_SQR = 0.04;
    /** Tolerance for a face lying on its cell's boundary. */
    private static final double LOCAL_EPSILON = 1.0E-3;
    /**
     * Tolerance for matching planes and footprint edges, and the step that Plane rounds to.
     */
    private static final double EPSILON = 1.0E-4;
    /** Shapes made of more boxes than this are skipped. */
    private static final int MAX_BOXES = 8;
    /** How many blocks of a stacked plant above the base soak too. */
    private static final int MAX_PLANT_HEIGHT = 2;
    /** Share of the brush radius added to a plant's distance. */
    private static final double OVERHANG_REACH = 0.35;

    private PaintFaces() {
    }
}

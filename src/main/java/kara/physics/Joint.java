/*
 * A hinge constraint between two bodies. The world point is stored in each body's local frame when
 * the joint is built. Each step PhysWorld calls prepare once, then solve several times. prepare
 * caches the lever arms, the inverse effective mass matrix and a bias velocity that closes any
 * gap. solve applies the impulse that brings the relative point velocity to that bias.
 */
package kara.physics;

/**
 * A hinge: keeps one point of two bodies together, each free to turn about it. Without a second
 * body the point is pinned to the background
 */
public class Joint
{

    private static final float CORRECTION = 0.2f;

    final Body body1;
    final Body body2;
    private final Vector local1;
    private final Vector local2;
    private float r1x, r1y, r2x, r2y;
    private float m11, m12, m22;
    private float biasX, biasY;

    public Joint(final Body body1, final Body body2, final float x, final float y)
    {
        this.body1 = body1;
        // The created body is fixed and has no shapes, so its zero inverses keep the point pinned.
        this.body2 = body2 != null ? body2 : new Body(0, true, new Shape[0]);
        local1 = body1.toLocal(x, y);
        local2 = this.body2.toLocal(x, y);
    }

    /**
     * The hinge's point in the world
     */
    public Vector getPosition()
    {
        return body1.toWorld(local1);
    }

    void prepare(final float dt)
    {
        final Vector p1 = body1.toWorld(local1), p2 = body2.toWorld(local2);
        r1x = p1.x - body1.position.x;
        r1y = p1.y - body1.position.y;
        r2x = p2.x - body2.position.x;
        r2y = p2.y - body2.position.y;
        final float m = body1.invMass + body2.invMass, i1 = body1.invInertia, i2 = body2.invInertia;
        final float k11 = m + i1 * r1y * r1y + i2 * r2y * r2y, k22 = m + i1 * r1x * r1x + i2 * r2x * r2x;
        final float k12 = -i1 * r1x * r1y - i2 * r2x * r2y;
        final float det = k11 * k22 - k12 * k12;
        // Inverse of K = [[k11,k12],[k12,k22]]; a singular K, e.g. two fixed bodies, gives zeros
        // and no impulse.
        m11 = det != 0 ? k22 / det : 0;
        m12 = det != 0 ? -k12 / det : 0;
        m22 = det != 0 ? k11 / det : 0;
        // A fifth of the gap per step as a velocity, e.g. a gap of 0.1 with dt 1/60 gives 1.2.
        biasX = -CORRECTION / dt * (p2.x - p1.x);
        biasY = -CORRECTION / dt * (p2.y - p1.y);
    }

    void solve()
    {
        final float dvx = body2.velocity.x - body2.angularVelocity * r2y - body1.velocity.x + body1.angularVelocity * r1y;
        final float dvy = body2.velocity.y + body2.angularVelocity * r2x - body1.velocity.y - body1.angularVelocity * r1x;
        // The impulse is the inverse matrix times the velocity error, so one pass cancels the
        // error for this pair alone.
        final float px = m11 * (biasX - dvx) + m12 * (biasY - dvy), py = m12 * (biasX - dvx) + m22 * (biasY - dvy);
        body1.applyImpulse(-px, -py, r1x, r1y);
        body2.applyImpulse(px, py, r2x, r2y);
    }
}

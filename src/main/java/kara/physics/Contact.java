/*
 * Builds the contact of two shapes in the narrow phase, then solves it. collide picks a circle,
 * circle-polygon or polygon-polygon test; each test stores point pairs as four floats, a's point
 * followed by b's. PhysWorld calls warmStart with the same pair's previous contact, then prepare
 * once, solve repeatedly, and after integration solvePosition.
 */
package kara.physics;

/**
 * Contact of two shapes of different bodies: up to two points, each a point of body a and a point
 * of body b, along one normal from a to b. Solved with sequential impulses and friction, then the
 * bodies are pushed apart in position
 */
class Contact
{

    /**
     * Coulomb coefficient: the tangent impulse is clamped to this fraction of the normal impulse.
     */
    private static final float FRICTION = 0.5f;
    /**
     * Overlap left alone by solvePosition, so resting bodies are not pushed at every tiny overlap.
     */
    private static final float SLOP = 0.005f;
    /**
     * Fraction of the overlap removed per position pass; it also caps each push at 0.2 length
     * units.
     */
    private static final float CORRECTION = 0.2f;
    /**
     * Distance within which a new point on b counts as an old one for warm starting.
     */
    private static final float MATCH = 0.02f;

    private final Body a;
    private final Body b;
    private final float nx;
    private final float ny;
    /**
     * Point pairs in use: one from the circle tests, at most two from polygon clipping.
     */
    private int count;
    private final float[] points = new float[8];
    private final Vector[] localA = new Vector[2];
    private final Vector[] localB = new Vector[2];
    /**
     * Lever arms from each body's centre to a pair's midpoint, two floats per point, set in
     * prepare.
     */
    private final float[] ra = new float[4];
    private final float[] rb = new float[4];
    private final float[] normalMass = new float[2];
    private final float[] tangentMass = new float[2];
    /**
     * Accumulated impulses, kept across solve passes and carried between steps by warmStart.
     */
    private final float[] normalImpulse = new float[2];
    private final float[] tangentImpulse = new float[2];

    private Contact(final Body a, final Body b, final float nx, final float ny)
    {
        this.a = a;
        this.b = b;
        this.nx = nx;
        this.ny = ny;
    }

    private void add(final float ax, final float ay, final float bx, final float by)
    {
        final int i = 4 * count++;
        points[i] = ax;
        points[i + 1] = ay;
        points[i + 2] = bx;
        points[i + 3] = by;
    }

    /**
     * The contact of two shapes, or null where they do not touch
     */
    static Contact collide(final Shape s1, final Shape s2)
    {
        // When only s1 is a circle, polygonCircle gets the polygon first and flip swaps the bodies
        // back, so a is still s1's body.
        final boolean circle1 = s1.getType() == Shape.ShapeType.CIRCLE_SHAPE;
        final boolean circle2 = s2.getType() == Shape.ShapeType.CIRCLE_SHAPE;
        if (circle1 && circle2) return circles(s1, s2);
        if (circle2) return polygonCircle(s1, s2, false);
        if (circle1) return polygonCircle(s2, s1, true);
        return polygons(s1, s2);
    }

    private static Contact circles(final Shape s1, final Shape s2)
    {
        final float dx = s2.position.x - s1.position.x, dy = s2.position.y - s1.position.y;
        final float dist = (float)Math.hypot(dx, dy);
        if (dist > s1.radius + s2.radius) return null;
        // Coincident centres have no direction, so the normal falls back to (0,1).
        final float nx = dist > 0 ? dx / dist : 0, ny = dist > 0 ? dy / dist : 1;
        final Contact c = new Contact(s1.body, s2.body, nx, ny);
        // Each point is its circle's surface point facing the other, so overlapping circles give
        // points that have passed each other.
        c.add(s1.position.x + nx * s1.radius, s1.position.y + ny * s1.radius, s2.position.x - nx * s2.radius, s2.position.y - ny * s2.radius);
        return c;
    }

    private static float normalX(final Vector[] v, final int i)
    {
        final Vector a = v[i], b = v[(i + 1) % v.length];
        // Outward normal for a counter-clockwise outline: the edge direction turned clockwise,
        // e.g. edge (0,0) to (1,0) gives (0,-1).
        return (b.y - a.y) / (float)Math.hypot(b.x - a.x, b.y - a.y);
    }

    private static float normalY(final Vector[] v, final int i)
    {
        final Vector a = v[i], b = v[(i + 1) % v.length];
        return (a.x - b.x) / (float)Math.hypot(b.x - a.x, b.y - a.y);
    }

    /**
     * How far the point p lies outside the edge i of the outline v
     */
    private static float distance(final Vector[] v, final int i, final Vector p)
    {
        // Signed: positive outside the edge, negative inside.
        return normalX(v, i) * (p.x - v[i].x) + normalY(v, i) * (p.y - v[i].y);
    }

    private static Contact polygonCircle(final Shape polygon, final Shape circle, final boolean flip)
    {
        final Vector[] v = polygon.vertices;
        final Vector p = circle.position;
        int edge = 0;
        // The edge of largest signed distance; for a centre inside the polygon this is the edge of
        // least penetration.
        for (int i = 1; i < v.length; i++)
        {
            if (distance(v, i, p) > distance(v, edge, p)) edge = i;
        }
        final float sep = distance(v, edge, p);
        if (sep > circle.radius) return null;
        final Vector a = v[edge], b = v[(edge + 1) % v.length];
        Vector corner = null;
        // A centre outside the edge and beyond one of its ends is nearest to that corner, not to
        // the edge.
        if (sep > 0 && (p.x - a.x) * (b.x - a.x) + (p.y - a.y) * (b.y - a.y) < 0) corner = a;
        if (sep > 0 && (p.x - b.x) * (a.x - b.x) + (p.y - b.y) * (a.y - b.y) < 0) corner = b;
        // By default the polygon's point is the centre's projection on the edge line.
        float nx = normalX(v, edge), ny = normalY(v, edge), fx = p.x - nx * sep, fy = p.y - ny * sep;
        if (corner != null)
        {
            final float dist = (float)Math.hypot(p.x - corner.x, p.y - corner.y);
            // Near a corner the true distance can exceed the edge distance, so the circle may
            // still miss; dist is positive because a corner needs sep > 0.
            if (dist > circle.radius) return null;
            nx = (p.x - corner.x) / dist;
            ny = (p.y - corner.y) / dist;
            fx = corner.x;
            fy = corner.y;
        }
        // The circle's point lies on its surface, against the normal, towards the polygon.
        final float cx = p.x - nx * circle.radius, cy = p.y - ny * circle.radius;
        // The normal must point from a to b, so swapping the bodies negates it.
        final Contact c = flip ? new Contact(circle.body, polygon.body, -nx, -ny) : new Contact(polygon.body, circle.body, nx, ny);
        if (flip) c.add(cx, cy, fx, fy);
        else c.add(fx, fy, cx, cy);
        return c;
    }

    /**
     * Separating axis test over the edges of v1 against v2: the edge along which v2 lies furthest out
     */
    private static int deepestEdge(final Vector[] v1, final Vector[] v2)
    {
        int edge = 0;
        float max = separation(v1, 0, v2);
        for (int i = 1; i < v1.length; i++)
        {
            final float sep = separation(v1, i, v2);
            if (sep > max)
            {
                max = sep;
                edge = i;
            }
        }
        return edge;
    }

    private static float separation(final Vector[] v1, final int i, final Vector[] v2)
    {
        // The deepest vertex of v2 along edge i's normal; a positive value means all of v2 lies
        // outside that edge, a separating axis.
        float min = Float.MAX_VALUE;
        for (final Vector p : v2)
        {
            min = Math.min(min, distance(v1, i, p));
        }
        return min;
    }

    /**
     * Clips the segment q to the side where t . q <= offset; false when nothing of it is left
     */
    private static boolean clip(final float[] q, final float tx, final float ty, final float offset)
    {
        final float d0 = tx * q[0] + ty * q[1] - offset, d1 = tx * q[2] + ty * q[3] - offset;
        if (d0 > 0 && d1 > 0) return false;
        // When one end lies outside, it is replaced by the crossing point, e.g. d0=1 and d1=-3
        // give s=0.25, a quarter of the way from the first end.
        final int i = d0 > 0 ? 0 : 2;
        if (d0 > 0 || d1 > 0)
        {
            final float s = d0 / (d0 - d1);
            q[i] = q[0] + s * (q[2] - q[0]);
            q[i + 1] = q[1] + s * (q[3] - q[1]);
        }
        return true;
    }

    /**
     * Convex against convex: the reference edge is the one of least penetration, the incident
     * edge of the other polygon is clipped to it
     */
    private static Contact polygons(final Shape s1, final Shape s2)
    {
        final int e1 = deepestEdge(s1.vertices, s2.vertices), e2 = deepestEdge(s2.vertices, s1.vertices);
        final float sep1 = separation(s1.vertices, e1, s2.vertices), sep2 = separation(s2.vertices, e2, s1.vertices);
        // A positive separation on either side is a separating axis, so there is no contact.
        if (sep1 > 0 || sep2 > 0) return null;
        // s2 becomes the reference only when clearly shallower, by 0.001, so near ties keep s1.
        final boolean flip = sep2 > sep1 + 0.001f;
        final Vector[] ref = flip ? s2.vertices : s1.vertices, inc = flip ? s1.vertices : s2.vertices;
        final int edge = flip ? e2 : e1;
        final float nx = normalX(ref, edge), ny = normalY(ref, edge);
        int k = 0;
        // The incident edge is the other polygon's edge whose normal is most opposed to the
        // reference normal.
        for (int i = 1; i < inc.length; i++)
        {
            if (normalX(inc, i) * nx + normalY(inc, i) * ny < normalX(inc, k) * nx + normalY(inc, k) * ny) k = i;
        }
        final Vector a = ref[edge], b = ref[(edge + 1) % ref.length], c1 = inc[k], c2 = inc[(k + 1) % inc.length];
        final float[] q = {c1.x, c1.y, c2.x, c2.y};
        final float tx = b.x - a.x, ty = b.y - a.y;
        // Keeps the part of the incident edge between the reference edge's two end points along
        // its direction.
        if (!clip(q, tx, ty, tx * b.x + ty * b.y) || !clip(q, -tx, -ty, -tx * a.x - ty * a.y)) return null;
        final Contact c = new Contact(s1.body, s2.body, flip ? -nx : nx, flip ? -ny : ny);
        for (int i = 0; i < 4; i += 2)
        {
            // Depth below the reference edge; clipped points in front of it (s > 0) are dropped.
            final float s = nx * (q[i] - a.x) + ny * (q[i + 1] - a.y);
            if (s > 0) continue;
            // The matching point on the reference edge is the clipped point moved back by s along
            // the normal; the argument order keeps a's point first.
            if (flip) c.add(q[i], q[i + 1], q[i] - nx * s, q[i + 1] - ny * s);
            else c.add(q[i] - nx * s, q[i + 1] - ny * s, q[i], q[i + 1]);
        }
        return c.count > 0 ? c : null;
    }

    /**
     * Effective mass along (dx,dy): the inverse of both inverse masses plus each inverse inertia
     * times the squared cross of lever arm and direction.
     */
    private float mass(final float rax, final float ray, final float rbx, final float rby, final float dx, final float dy)
    {
        final float cra = rax * dy - ray * dx, crb = rbx * dy - rby * dx;
        return 1 / (a.invMass + b.invMass + a.invInertia * cra * cra + b.invInertia * crb * crb);
    }

    void prepare()
    {
        for (int i = 0; i < count; i++)
        {
            final float px = (points[4 * i] + points[4 * i + 2]) / 2, py = (points[4 * i + 1] + points[4 * i + 3]) / 2;
            // Local copies let solvePosition follow the points after the bodies have been
            // integrated.
            localA[i] = a.toLocal(points[4 * i], points[4 * i + 1]);
            localB[i] = b.toLocal(points[4 * i + 2], points[4 * i + 3]);
            ra[2 * i] = px - a.position.x;
            ra[2 * i + 1] = py - a.position.y;
            rb[2 * i] = px - b.position.x;
            rb[2 * i + 1] = py - b.position.y;
            normalMass[i] = mass(ra[2 * i], ra[2 * i + 1], rb[2 * i], rb[2 * i + 1], nx, ny);
            tangentMass[i] = mass(ra[2 * i], ra[2 * i + 1], rb[2 * i], rb[2 * i + 1], -ny, nx);
            // Reapplies the impulses warmStart copied over, which only works because warmStart
            // runs first; new contacts start at zero.
            apply(i, normalImpulse[i], nx, ny);
            apply(i, tangentImpulse[i], -ny, nx);
        }
    }

    /**
     * Warm start: takes the impulses of the points where the same two shapes touched a step before
     */
    void warmStart(final Contact old)
    {
        for (int i = 0; old != null && i < count; i++)
        {
            for (int j = 0; j < old.count; j++)
            {
                // Points are matched by their point on b; a later match overwrites an earlier one.
                if (Math.hypot(points[4 * i + 2] - old.points[4 * j + 2], points[4 * i + 3] - old.points[4 * j + 3]) < MATCH)
                {
                    normalImpulse[i] = old.normalImpulse[j];
                    tangentImpulse[i] = old.tangentImpulse[j];
                }
            }
        }
    }

    /**
     * Relative velocity of b to a at the point i along (dx, dy)
     */
    private float relativeVelocity(final int i, final float dx, final float dy)
    {
        // A point's velocity is v + w × r, in 2D (vx - w ry, vy + w rx).
        final float vx = b.velocity.x - b.angularVelocity * rb[2 * i + 1] - a.velocity.x + a.angularVelocity * ra[2 * i + 1];
        final float vy = b.velocity.y + b.angularVelocity * rb[2 * i] - a.velocity.y - a.angularVelocity * ra[2 * i];
        return vx * dx + vy * dy;
    }

    private void apply(final int i, final float p, final float dx, final float dy)
    {
        a.applyImpulse(-p * dx, -p * dy, ra[2 * i], ra[2 * i + 1]);
        b.applyImpulse(p * dx, p * dy, rb[2 * i], rb[2 * i + 1]);
    }

    void solve()
    {
        for (int i = 0; i < count; i++)
        {
            // The accumulated normal impulse is clamped at zero, so the contact only pushes; only
            // the change from the last pass is applied.
            final float n = Math.max(normalImpulse[i] - normalMass[i] * relativeVelocity(i, nx, ny), 0);
            apply(i, n - normalImpulse[i], nx, ny);
            normalImpulse[i] = n;
            // e.g. a normal impulse of 4 allows a tangent impulse in [-2, 2].
            final float max = FRICTION * n;
            final float t = Math.max(-max, Math.min(max, tangentImpulse[i] - tangentMass[i] * relativeVelocity(i, -ny, nx)));
            apply(i, t - tangentImpulse[i], -ny, nx);
            tangentImpulse[i] = t;
        }
    }

    /**
     * Pushes the bodies apart where they still overlap by more than the slop
     */
    void solvePosition()
    {
        for (int i = 0; i < count; i++)
        {
            final Vector pa = a.toWorld(localA[i]), pb = b.toWorld(localB[i]);
            final float sep = (pb.x - pa.x) * nx + (pb.y - pa.y) * ny;
            // A fifth of the overlap beyond the slop, kept in [-0.2, 0], e.g. sep -0.055 gives
            // error -0.01.
            final float error = Math.max(-CORRECTION, Math.min(0, CORRECTION * (sep + SLOP)));
            final float px = (pa.x + pb.x) / 2, py = (pa.y + pb.y) / 2;
            final float rax = px - a.position.x, ray = py - a.position.y, rbx = px - b.position.x, rby = py - b.position.y;
            // The positional impulse that removes this error, applied through move in opposite
            // directions.
            final float p = -error * mass(rax, ray, rbx, rby, nx, ny);
            a.move(-p * nx, -p * ny, rax, ray);
            b.move(p * nx, p * ny, rbx, rby);
        }
    }
}

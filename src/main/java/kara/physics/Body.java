/*
 * Builds a rigid body from shapes. Concave shapes are flattened into their convex parts, and these
 * parts give the mass, centre and inertia. Each shape is then attached, so its offset from that
 * centre stays fixed. PhysWorld integrates the position, velocity, force and torque, and Contact
 * and Joint change them through impulses. A zero inverse mass or inertia leaves the body unmoved
 * by all of these.
 */
package kara.physics;

import java.util.ArrayList;

/**
 * A rigid body of shapes given in world coordinates: its centre, mass and inertia follow from them.
 * A fixed body never moves by itself
 */
public class Body
{

    private static final float STIFFNESS = 40;
    private static final float DAMPING = 3;

    final int id;
    final boolean fixed;
    private final Shape[] shapes;
    /**
     * Convex parts and circles used for mass and collision; a concave shape adds its parts, not
     * itself.
     */
    final ArrayList<Shape> parts = new ArrayList<Shape>();
    final Vector position = new Vector(0, 0);
    final Vector velocity = new Vector(0, 0);
    float angle;
    float angularVelocity;
    /**
     * Force and torque add up from pull until the next world step consumes and clears them.
     */
    float forceX;
    float forceY;
    float torque;
    float mass;
    final float invMass;
    final float invInertia;

    public Body(final int id, final boolean fixed, final Shape[] shapes)
    {
        this.id = id;
        this.fixed = fixed;
        this.shapes = shapes;
        for (final Shape shape : shapes)
        {
            if (shape instanceof ConcavePolygonShape) parts.addAll(((ConcavePolygonShape)shape).parts);
            else parts.add(shape);
        }
        for (final Shape part : parts)
        {
            // The centre is the mass-weighted mean, e.g. parts of mass 1 at x=0 and 3 at x=4 give
            // a centre at x=3.
            final float m = part.density * part.area();
            mass += m;
            position.x += m * part.position.x;
            position.y += m * part.position.y;
        }
        // With zero total mass every sum stays zero, so the centre remains at the origin.
        if (mass > 0)
        {
            position.x /= mass;
            position.y /= mass;
        }
        float inertia = 0;
        for (final Shape part : parts)
        {
            final float dx = part.position.x - position.x, dy = part.position.y - position.y;
            // Parallel axis theorem: each part's own second moment plus its area times its squared
            // distance to the body centre, scaled by density.
            inertia += part.density * (part.inertia() + part.area() * (dx * dx + dy * dy));
        }
        // Fixed and massless bodies get zero inverses, so applyImpulse and move leave them still.
        invMass = fixed || mass <= 0 ? 0 : 1 / mass;
        invInertia = fixed || inertia <= 0 ? 0 : 1 / inertia;
        // Must follow the centre computation, because attach stores each shape's offset from the
        // body position.
        for (final Shape shape : shapes)
        {
            shape.attach(this);
        }
        update();
    }

    public Shape[] getShapes()
    {
        return shapes;
    }

    public Vector getPosition()
    {
        return position;
    }

    public float getAngle()
    {
        return angle;
    }

    public boolean isFixed()
    {
        return fixed;
    }

    /**
     * Puts the centre at (x, y); the body keeps no speed
     */
    public void setPosition(final float x, final float y)
    {
        // The shapes keep their old placement until update is called.
        position.x = x;
        position.y = y;
        stop();
    }

    /**
     * Turns the body about its centre; it keeps no speed
     */
    public void setAngle(final float angle)
    {
        this.angle = angle;
        stop();
    }

    private void stop()
    {
        velocity.x = 0;
        velocity.y = 0;
        angularVelocity = 0;
    }

    public Vector toLocal(final float x, final float y)
    {
        // Rotates the offset from the centre by minus the angle, e.g. at angle pi/2 the world
        // offset (0,1) maps to local (1,0).
        final float c = (float)Math.cos(angle), s = (float)Math.sin(angle);
        final float dx = x - position.x, dy = y - position.y;
        return new Vector(c * dx + s * dy, c * dy - s * dx);
    }

    public Vector toWorld(final Vector local)
    {
        final float c = (float)Math.cos(angle), s = (float)Math.sin(angle);
        return new Vector(position.x + c * local.x - s * local.y, position.y + s * local.x + c * local.y);
    }

    /**
     * Pulls the point local of the body towards (x, y) like a damped spring, for the next step
     */
    public void pull(final Vector local, final float x, final float y)
    {
        final Vector p = toWorld(local);
        final float rx = p.x - position.x, ry = p.y - position.y;
        // The spring force is scaled by mass, so any body gets the same acceleration; damping uses
        // the point's velocity, which is the centre velocity plus the angular velocity crossed
        // with the offset.
        final float fx = mass * (STIFFNESS * (x - p.x) - DAMPING * (velocity.x - angularVelocity * ry));
        final float fy = mass * (STIFFNESS * (y - p.y) - DAMPING * (velocity.y + angularVelocity * rx));
        forceX += fx;
        forceY += fy;
        torque += rx * fy - ry * fx;
    }

    boolean contains(final float x, final float y)
    {
        for (final Shape shape : shapes)
        {
            if (shape.contains(x, y)) return true;
        }
        return false;
    }

    void applyImpulse(final float px, final float py, final float rx, final float ry)
    {
        velocity.x += invMass * px;
        velocity.y += invMass * py;
        angularVelocity += invInertia * (rx * py - ry * px);
    }

    /**
     * The same as an impulse, on the position: pushes the body out of another
     */
    void move(final float px, final float py, final float rx, final float ry)
    {
        // Scaled like applyImpulse, but it changes position and angle directly.
        position.x += invMass * px;
        position.y += invMass * py;
        angle += invInertia * (rx * py - ry * px);
    }

    void update()
    {
        for (final Shape shape : shapes)
        {
            shape.update();
        }
    }
}

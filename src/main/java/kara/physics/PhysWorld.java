/*
 * Owns bodies and joints and advances them by fixed steps. step refreshes the shapes and finds
 * contacts by sweep and prune over the shape bounds. It then applies gravity and forces and runs
 * joint and contact velocity passes. Last it integrates positions, pushes overlaps apart and
 * refreshes the shapes again. Contacts are kept by shape pair, so the next step can warm start
 * them.
 */
package kara.physics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The world: its bodies and joints, stepped 1/60 s at a time under gravity
 */
public class PhysWorld
{

    private static final float DT = 1f / 60;
    private static final int VELOCITY_ITERATIONS = 10;
    private static final int POSITION_ITERATIONS = 3;

    private final ArrayList<Body> bodies = new ArrayList<Body>();
    private final ArrayList<Joint> joints = new ArrayList<Joint>();
    /**
     * Begin and end bound markers of every collision part, re-sorted by x on each step.
     */
    private final ArrayList<SortableObject> sorted = new ArrayList<SortableObject>();
    private final Vector gravity = new Vector(0, 0);
    /**
     * This step's contacts, read by the next collide for warm starting.
     */
    private HashMap<List<Shape>, Contact> contacts = new HashMap<List<Shape>, Contact>();

    public void addBody(final Body body)
    {
        bodies.add(body);
        // Only parts collide, so a concave shape is swept as its convex pieces.
        for (final Shape part : body.parts)
        {
            sorted.add(part.aabb.begin);
            sorted.add(part.aabb.end);
        }
    }

    public Body[] getBodies()
    {
        return bodies.toArray(new Body[bodies.size()]);
    }

    public void addJoint(final Joint joint)
    {
        joints.add(joint);
    }

    public Joint[] getJoints()
    {
        return joints.toArray(new Joint[joints.size()]);
    }

    public void setGravity(final float x, final float y)
    {
        gravity.x = x;
        gravity.y = y;
    }

    /**
     * The topmost body that holds the point, beneath the body above (null: from the top)
     */
    public Body getBodyAt(final float x, final float y, final Body above)
    {
        // Later bodies count as higher; starting below above lets repeated calls cycle through
        // stacked bodies, and an unknown above gives index -1, so null.
        for (int i = (above == null ? bodies.size() : bodies.indexOf(above)) - 1; i >= 0; i--)
        {
            if (bodies.get(i).contains(x, y)) return bodies.get(i);
        }
        return null;
    }

    /**
     * Brings the shapes up to date with their bodies, moving nothing
     */
    public void update()
    {
        for (final Body body : bodies)
        {
            body.update();
        }
    }

    public void step()
    {
        // Brings shapes in line with bodies placed from outside, e.g. by setPosition, before
        // testing.
        update();
        contacts = collide();
        for (final Body body : bodies)
        {
            // Unmovable bodies get neither gravity nor force.
            if (body.invMass == 0) continue;
            body.velocity.x += (gravity.x + body.forceX * body.invMass) * DT;
            body.velocity.y += (gravity.y + body.forceY * body.invMass) * DT;
            body.angularVelocity += body.torque * body.invInertia * DT;
            body.forceX = body.forceY = body.torque = 0;
        }
        for (final Joint joint : joints)
        {
            joint.prepare(DT);
        }
        for (final Contact contact : contacts.values())
        {
            contact.prepare();
        }
        // Joints and contacts alternate for 10 passes, so each works on the others' latest
        // impulses.
        for (int i = 0; i < VELOCITY_ITERATIONS; i++)
        {
            for (final Joint joint : joints)
            {
                joint.solve();
            }
            for (final Contact contact : contacts.values())
            {
                contact.solve();
            }
        }
        // Semi-implicit Euler: positions use the velocities after the solver.
        for (final Body body : bodies)
        {
            body.position.x += body.velocity.x * DT;
            body.position.y += body.velocity.y * DT;
            body.angle += body.angularVelocity * DT;
        }
        // Reuses this step's contacts without detecting them again.
        for (int i = 0; i < POSITION_ITERATIONS; i++)
        {
            for (final Contact contact : contacts.values())
            {
                contact.solvePosition();
            }
        }
        update();
    }

    /**
     * Sweep and prune on the x axis, then the narrow phase on each pair that overlaps
     */
    private HashMap<List<Shape>, Contact> collide()
    {
        // Insertion sort, near linear when markers barely move; at equal x a begin goes before an
        // end, so bounds that just touch still overlap.
        for (int i = 1; i < sorted.size(); i++)
        {
            final SortableObject o = sorted.get(i);
            int j = i - 1;
            for (; j >= 0 && (sorted.get(j).value > o.value || (sorted.get(j).value == o.value && o.begin && !sorted.get(j).begin)); j--)
            {
                sorted.set(j + 1, sorted.get(j));
            }
            sorted.set(j + 1, o);
        }
        final HashMap<List<Shape>, Contact> touching = new HashMap<List<Shape>, Contact>();
        final ArrayList<SortableAABB> open = new ArrayList<SortableAABB>();
        // In x order, open holds bounds whose begin is passed and end not yet; each new begin is
        // paired with all of them.
        for (final SortableObject o : sorted)
        {
            if (!o.begin)
            {
                open.remove(o.aabb);
                continue;
            }
            for (final SortableAABB other : open)
            {
                final Body b1 = other.begin.parent.body, b2 = o.parent.body;
                // Skips pairs on one body, of two unmovable bodies, joined by a joint, or apart in
                // y.
                if (b1 == b2 || (b1.invMass == 0 && b2.invMass == 0) || joined(b1, b2) || !o.aabb.overlapsY(other)) continue;
                // Ordering by identity hash gives a pair the same key whatever the sweep order, so
                // the last step's contact can be found.
                final boolean swap = System.identityHashCode(o.parent) < System.identityHashCode(other.begin.parent);
                final List<Shape> pair = swap ? Arrays.asList(o.parent, other.begin.parent) : Arrays.asList(other.begin.parent, o.parent);
                final Contact contact = Contact.collide(pair.get(0), pair.get(1));
                if (contact == null) continue;
                // contacts still holds the previous step's map, since it is replaced only when
                // collide returns.
                contact.warmStart(contacts.get(pair));
                touching.put(pair, contact);
            }
            open.add(o.aabb);
        }
        return touching;
    }

    private boolean joined(final Body b1, final Body b2)
    {
        for (final Joint joint : joints)
        {
            if ((joint.body1 == b1 && joint.body2 == b2) || (joint.body1 == b2 && joint.body2 == b1)) return true;
        }
        return false;
    }
}

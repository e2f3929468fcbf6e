package kara.physics;

import java.util.ArrayList;

/**
 * A polygon of any outline, drawn as it is and colliding through the convex parts that its outline
 * is split into by ear clipping
 */
public class ConcavePolygonShape extends Shape
{

    final ArrayList<ConvexPolygonShape> parts = new ArrayList<ConvexPolygonShape>();

    /**
     * The outline is in world coordinates, in either winding
     */
    public ConcavePolygonShape(final float[] xs, final float[] ys, final float density)
    {
        super(0, 0, 0, 0, density);
        split(xs, ys);
        float area = 0;
        for (final ConvexPolygonShape part : parts)
        {
            area += part.area();
            position.x += part.area() * part.position.x;
            position.y += part.area() * part.position.y;
        }
        position.x = area > 0 ? position.x / area : xs[0];
        position.y = area > 0 ? position.y / area : ys[0];
        final Vector[] outline = new Vector[xs.length];
        for (int i = 0; i < xs.length; i++)
        {
            outline[i] = new Vector(xs[i] - position.x, ys[i] - position.y);
        }
        setOutline(outline);
    }

    private static float cross(final Vector a, final Vector b, final Vector c)
    {
        return (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
    }

    /**
     * Ear clipping on a ring of positive winding. Where a whole round finds no ear (an outline that
     * crosses itself), the vertex is cut anyway, so that the split always ends
     */
    private void split(final float[] xs, final float[] ys)
    {
        float area = 0;
        for (int i = 0; i < xs.length; i++)
        {
            final int j = (i + 1) % xs.length;
            area += xs[i] * ys[j] - xs[j] * ys[i];
        }
        VertexLoop first = null, last = null;
        int n = 0;
        for (int k = 0; k < xs.length; k++)
        {
            final int i = area >= 0 ? k : xs.length - 1 - k;
            if (last != null && last.v.x == xs[i] && last.v.y == ys[i]) continue;
            final VertexLoop loop = new VertexLoop(xs[i], ys[i]);
            if (first == null) first = loop;
            else
            {
                last.next = loop;
                loop.prev = last;
            }
            last = loop;
            n++;
        }
        last.next = first;
        first.prev = last;
        VertexLoop v = first;
        for (int tries = 0; n >= 3; v = v.next)
        {
            final boolean convex = cross(v.prev.v, v.v, v.next.v) > 0;
            if ((convex && !holdsVertex(v)) || n == 3 || ++tries > n)
            {
                if (convex) parts.add(new ConvexPolygonShape(new Vector[] {new Vector(v.prev.v.x, v.prev.v.y), new Vector(v.v.x, v.v.y), new Vector(v.next.v.x, v.next.v.y)}, density));
                v.prev.next = v.next;
                v.next.prev = v.prev;
                n--;
                tries = 0;
            }
        }
    }

    /**
     * Point in polygon: whether another vertex of the ring lies in the ear at v
     */
    private static boolean holdsVertex(final VertexLoop v)
    {
        for (VertexLoop w = v.next.next; w != v.prev; w = w.next)
        {
            if (cross(v.prev.v, v.v, w.v) >= 0 && cross(v.v, v.next.v, w.v) >= 0 && cross(v.next.v, v.prev.v, w.v) >= 0
                && !(w.v.x == v.prev.v.x && w.v.y == v.prev.v.y) && !(w.v.x == v.next.v.x && w.v.y == v.next.v.y)) return true;
        }
        return false;
    }

    @Override
    public ShapeType getType()
    {
        return ShapeType.CONCAVE_SHAPE;
    }

    @Override
    boolean contains(final float x, final float y)
    {
        for (final ConvexPolygonShape part : parts)
        {
            if (part.contains(x, y)) return true;
        }
        return false;
    }

    @Override
    void attach(final Body body)
    {
        super.attach(body);
        for (final ConvexPolygonShape part : parts)
        {
            part.attach(body);
        }
    }

    @Override
    void update()
    {
        super.update();
        for (final ConvexPolygonShape part : parts)
        {
            part.update();
        }
    }
}

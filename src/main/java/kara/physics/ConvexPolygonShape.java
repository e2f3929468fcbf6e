/*
 * Convex polygon shapes. They are built either from a world outline, whose centroid becomes the
 * position, or from a position whose outline a subclass such as BoxShape sets. contains checks the
 * point against each edge with a cross product.
 */
package kara.physics;

/**
 * A convex polygon, its outline wound so that its area is positive
 */
public class ConvexPolygonShape extends Shape
{

    /**
     * The outline is in world coordinates
     */
    ConvexPolygonShape(final Vector[] outline, final float density)
    {
        super(0, 0, 0, 0, density);
        // toCentroid shifts the outline's vectors in place, so setOutline gets centre-relative
        // vertices.
        final Vector centre = toCentroid(outline);
        position.x = centre.x;
        position.y = centre.y;
        setOutline(outline);
    }

    /**
     * Moves the outline (world coordinates) to its centroid and returns the centroid
     */
    private static Vector toCentroid(final Vector[] outline)
    {
        double area = 0, cx = 0, cy = 0;
        for (int i = 0; i < outline.length; i++)
        {
            final Vector a = outline[i], b = outline[(i + 1) % outline.length];
            // Shoelace sums in double; area holds twice the area, e.g. triangle (0,0),(3,0),(0,3)
            // gives area 9 and centroid (27/27, 27/27) = (1,1).
            final double c = (double)a.x * b.y - (double)b.x * a.y;
            area += c;
            cx += (a.x + b.x) * c;
            cy += (a.y + b.y) * c;
        }
        final Vector centre = new Vector((float)(cx / (3 * area)), (float)(cy / (3 * area)));
        for (final Vector v : outline)
        {
            v.x -= centre.x;
            v.y -= centre.y;
        }
        return centre;
    }

    ConvexPolygonShape(final float x, final float y, final float angle, final float density)
    {
        super(x, y, 0, angle, density);
    }

    @Override
    public ShapeType getType()
    {
        return ShapeType.CONVEX_SHAPE;
    }

    @Override
    boolean contains(final float x, final float y)
    {
        for (int i = 0; i < vertices.length; i++)
        {
            final Vector a = vertices[i], b = vertices[(i + 1) % vertices.length];
            // A point right of any edge is outside, which needs counter-clockwise winding; points
            // on an edge count as inside.
            if ((b.x - a.x) * (y - a.y) - (b.y - a.y) * (x - a.x) < 0) return false;
        }
        return true;
    }
}

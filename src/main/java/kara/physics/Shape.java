/*
 * Shared state and geometry of all shapes. A shape is built at a world position, and attach
 * records its offset and angle relative to the body. update then rebuilds the world position,
 * angle, vertices and bounds from the body, so it must come after attach. Polygons keep a
 * centre-relative outline in local and its turned world copy in vertices; circles have no outline
 * and use radius.
 */
package kara.physics;

import java.awt.Color;

/**
 * Base of the shapes: a part of a body, placed relative to the body's centre. update() brings its
 * world position, angle, vertices and bounds up to date
 */
public abstract class Shape
{

    public enum ShapeType
    {
        BOX_SHAPE, CIRCLE_SHAPE, CONCAVE_SHAPE, CONVEX_SHAPE
    }

    final float density;
    /**
     * Zero for polygons; it widens the bounds in update.
     */
    final float radius;
    final Vector position;
    float angle;
    Body body;
    /**
     * Offset of the centre from the body's centre in the body's unturned frame, set by attach.
     */
    float localX;
    float localY;
    float localAngle;
    Vector[] local = new Vector[0];
    Vector[] vertices = new Vector[0];
    final SortableAABB aabb = new SortableAABB(this);
    /**
     * A random pale colour, chosen once per shape.
     */
    private final Color color = Color.getHSBColor((float)Math.random(), 0.4f, 0.95f);

    Shape(final float x, final float y, final float radius, final float angle, final float density)
    {
        position = new Vector(x, y);
        this.radius = radius;
        this.angle = angle;
        this.density = density;
    }

    public abstract ShapeType getType();

    abstract boolean contains(final float x, final float y);

    /**
     * The outline, given relative to the shape's centre and not turned
     */
    void setOutline(final Vector[] outline)
    {
        local = outline;
        // World vertices are made once here and then overwritten in place by update.
        vertices = new Vector[outline.length];
        for (int i = 0; i < outline.length; i++)
        {
            vertices[i] = new Vector(0, 0);
        }
    }

    float area()
    {
        float area = 0;
        for (int i = 0; i < local.length; i++)
        {
            final Vector a = local[i], b = local[(i + 1) % local.length];
            // Shoelace formula, positive for counter-clockwise outlines; an empty outline gives 0.
            area += (a.x * b.y - b.x * a.y) / 2;
        }
        return area;
    }

    /**
     * Second moment of area about the shape's centre
     */
    float inertia()
    {
        float inertia = 0;
        for (int i = 0; i < local.length; i++)
        {
            final Vector a = local[i], b = local[(i + 1) % local.length];
            // Polar second moment about the outline's origin, e.g. a unit square centred there
            // gives 1/6.
            inertia += (a.x * b.y - b.x * a.y) * (a.x * a.x + a.x * b.x + b.x * b.x + a.y * a.y + a.y * b.y + b.y * b.y) / 12;
        }
        return inertia;
    }

    void attach(final Body body)
    {
        this.body = body;
        // Reads world positions before any update, so the body's centre and angle must already be
        // final.
        localX = position.x - body.position.x;
        localY = position.y - body.position.y;
        localAngle = angle - body.angle;
    }

    void update()
    {
        final float c = (float)Math.cos(body.angle), s = (float)Math.sin(body.angle);
        position.x = body.position.x + c * localX - s * localY;
        position.y = body.position.y + s * localX + c * localY;
        angle = body.angle + localAngle;
        final float ca = (float)Math.cos(angle), sa = (float)Math.sin(angle);
        // Bounds start at the centre, so a circle's box is just the radius around it.
        float minX = position.x, minY = position.y, maxX = minX, maxY = minY;
        for (int i = 0; i < local.length; i++)
        {
            final Vector v = vertices[i];
            v.x = position.x + ca * local[i].x - sa * local[i].y;
            v.y = position.y + sa * local[i].x + ca * local[i].y;
            minX = Math.min(minX, v.x);
            minY = Math.min(minY, v.y);
            maxX = Math.max(maxX, v.x);
            maxY = Math.max(maxY, v.y);
        }
        aabb.set(minX - radius, minY - radius, maxX + radius, maxY + radius);
    }

    public Vector getPosition()
    {
        return position;
    }

    public float getAngle()
    {
        return angle;
    }

    /**
     * The outline in world coordinates
     */
    public Vector[] getVertices()
    {
        return vertices;
    }

    public Color getColor()
    {
        return color;
    }

    public Color getStrokeColor()
    {
        return color.darker().darker();
    }
}

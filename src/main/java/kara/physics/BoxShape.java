/*
 * Builds a rectangle as a four-vertex convex outline centred on its position, e.g. width 2 and
 * height 4 give corners from (-1,-2) to (1,2). Shape.update then turns it by the angle and places
 * it in the world.
 */
package kara.physics;

/**
 * A rectangle around its centre, turned by its angle
 */
public class BoxShape extends ConvexPolygonShape
{

    private final float width;
    private final float height;

    public BoxShape(final float x, final float y, final float width, final float height, final float angle, final float density)
    {
        super(x, y, angle, density);
        this.width = width;
        this.height = height;
        final float w = width / 2, h = height / 2;
        setOutline(new Vector[] {new Vector(-w, -h), new Vector(w, -h), new Vector(w, h), new Vector(-w, h)});
    }

    public float getWidth()
    {
        return width;
    }

    public float getHeight()
    {
        return height;
    }

    @Override
    public ShapeType getType()
    {
        return ShapeType.BOX_SHAPE;
    }
}

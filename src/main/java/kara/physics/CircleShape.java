/*
 * A circle has an empty outline, so Shape.update makes its bounds the centre widened by the
 * radius. Its area is pi r squared and its inertia pi r^4/2, the second moment about the centre.
 */
package kara.physics;

/**
 * A circle around its centre
 */
public class CircleShape extends Shape
{

    public CircleShape(final float x, final float y, final float radius, final float angle, final float density)
    {
        super(x, y, radius, angle, density);
    }

    public float getRadius()
    {
        return radius;
    }

    @Override
    public ShapeType getType()
    {
        return ShapeType.CIRCLE_SHAPE;
    }

    @Override
    boolean contains(final float x, final float y)
    {
        return Math.hypot(x - position.x, y - position.y) <= radius;
    }

    @Override
    float area()
    {
        return (float)Math.PI * radius * radius;
    }

    @Override
    float inertia()
    {
        return area() * radius * radius / 2;
    }
}

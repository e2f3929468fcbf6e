package kara.physics;

/**
 * A point or a direction in the world, in metres (y grows downwards)
 */
public class Vector
{

    public float x;
    public float y;

    public Vector(final float x, final float y)
    {
        this.x = x;
        this.y = y;
    }
}

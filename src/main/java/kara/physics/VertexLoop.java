/*
 * Holds one point of a doubly linked polygon loop, with neighbour links, a paired vertex link and
 * a cross-point flag.
 */
package kara.physics;

/**
 * Intersection of Arcline. Point in polygon
 */
public class VertexLoop
{

    public VertexLoop(final float x, final float y)
    {
        v = new Vector(x, y);
    }

    public VertexLoop(final Vector vector)
    {
        v = vector;
    }

    public Vector v;
    public Vector epsilon;
    public boolean crossPoint;
    public VertexLoop prev;
    public VertexLoop next;
    public VertexLoop pair;
}

package kara.physics;

/**
 * Broad phase: the axis aligned bounding box of a shape, with its begin and its end on the x axis
 * as SortableObjects that the world keeps sorted and sweeps for overlapping pairs
 */
public class SortableAABB
{

    final SortableObject begin;
    final SortableObject end;
    float minY;
    float maxY;

    public SortableAABB(final Shape shape)
    {
        begin = new SortableObject(shape, this, 0, true);
        end = new SortableObject(shape, this, 0, false);
    }

    void set(final float minX, final float minY, final float maxX, final float maxY)
    {
        begin.value = minX;
        end.value = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }

    boolean overlapsY(final SortableAABB other)
    {
        return minY <= other.maxY && other.minY <= maxY;
    }
}

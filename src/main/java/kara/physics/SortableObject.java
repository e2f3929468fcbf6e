package kara.physics;

/**
 * Collision: An instance of SortableObject will be created for each shape in world (bounded by
 * its axis aligned bounding box). One shape has 2 objects in list (one for begin the other for end)
 */
public class SortableObject
{

    SortableAABB aabb;
    boolean begin;
    /**
     * Sort key for the list; begin tells whether it opens or closes the shape's interval.
     */
    float value;
    Shape parent;

    public SortableObject(final Shape parent, final SortableAABB aabb, final float value, final boolean begin)
    {
        this.parent = parent;
        this.aabb = aabb;
        this.value = value;
        this.begin = begin;
    }
}

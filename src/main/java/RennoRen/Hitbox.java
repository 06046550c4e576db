/*
 * Fires a world event when the owner sprite's bounds overlap a fixed rectangle, tested once per
 * update. A hitbox built with fireOnHit removes itself on the first overlap, so its event fires
 * once; otherwise the event repeats on every overlapping update.
 */
package RennoRen;

class Hitbox extends Entity {
    Sprite owner;
    int maxX, maxY;
    int eventId;
    boolean fireOnHit;

    Hitbox(Entity parent, Sprite owner, int minX, int minY, int maxX, int maxY, int eventId, boolean fireOnHit) {
        this.parent = parent;
        this.owner = owner;
        // Corners arrive in pixels and are stored in 1/256-pixel units to match getBounds; parent
        // must be a TileMap or the cast below throws.
        x = minX << 8;
        y = minY << 8;
        this.maxX = maxX << 8;
        this.maxY = maxY << 8;
        this.fireOnHit = fireOnHit;
        this.eventId = eventId;
        state = STATE_OTHER;
        ((TileMap) parent).addObject(this, false);
    }

    final void update() {
        int id = eventId;
        int[] overlap = new int[4];
        int[] bounds = owner.getBounds();
        overlap[0] = bounds[0] > x ? bounds[0] : x;
        overlap[1] = bounds[1] > y ? bounds[1] : y;
        overlap[2] = bounds[2] < maxX ? bounds[2] : maxX;
        overlap[3] = bounds[3] < maxY ? bounds[3] : maxY;
        // Edges that only touch count as overlap, since both tests use <=.
        if (overlap[0] <= overlap[2] && overlap[1] <= overlap[3]) {
            if (fireOnHit) {
                SplinterCellCanvas.world.removeObject(this);

            }
            SplinterCellCanvas.world.onEvent(id);
        }
        return;
    }


}

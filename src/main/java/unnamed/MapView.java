package unnamed;

import com.action.NpcList;
import com.action.SpriteBank;
import com.action.TileMap;

/**
 * MoveActor's base: the map plus its objects placed on the actor layers, and GameScene's names
 * for MoveActor's methods.
 */
public class MapView extends TileMap {

    public MapView(int width, int height, int tileSize, boolean isometric) {
        super(width, height, tileSize, isometric);
    }

    /**
     * Loads the map's sprite banks into slots 30+n, then spawns its objects on layers 0, 1 and 2
     * (items, objects, extra), each from slot 0, at x = col * 16, y = row * 16.
     */
    public final void attach(NpcList items, NpcList objects, NpcList extra) {
        NpcList[] layers = { items, objects, extra };
        // Next index per layer, so each layer numbers its objects 0, 1, 2 in list order.
        int[] next = new int[3];
        for (int n = 0; n < mapBanks.size(); n++) {
            String[] b = (String[]) mapBanks.elementAt(n);
            SpriteBank.load((short) Integer.parseInt(b[1]), b[2], 30 + n);
        }
        for (int n = 0; n < mapObjects.size(); n++) {
            short[] o = (short[]) mapObjects.elementAt(n);
            // o[0] must be 0, 1 or 2. Position scales by tileSize, e.g. column 3 at tileSize 16
            // gives x = 48.
            layers[o[0]].spawn(next[o[0]]++, o[2] * tileSize, o[3] * tileSize, o[1], (byte) o[5], (byte) 0, o[7] == 1, "", (byte) 0, (byte) 0, (byte) o[6], o[4]);
        }
    }

    /**
     * Needs this object to be a MoveActor, or the cast throws ClassCastException; the same holds
     * below.
     */
    public final void load(short id, byte state, boolean trace) {
        ((MoveActor) this).moveTo(id, state, trace);
    }

    public final void centerOn(int x, int y, int cell) {
        ((MoveActor) this).centerCamera(x, y, cell);
    }

    public final void scroll(int fromX, int fromY, int clipWidth, int clipHeight, int clipX, int clipY) {
        ((MoveActor) this).resolveMove(fromX, fromY, clipWidth, clipHeight, clipX, clipY);
    }
}

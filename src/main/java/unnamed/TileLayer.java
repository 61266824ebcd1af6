/*
 * Grid layer whose cells carry a type and a value, painted per cell by two hooks. paintMarker
 * picks a colour or hands type-4 cells to game.map.draw with the cell value, and paintGlow draws
 * dark ellipses under the monster whose index is a type-1 cell's value and under the hero for
 * type-3 cells.
 */
package unnamed;

import com.action.GridLayer;
import unnamed.MapView;
import javax.microedition.lcdui.Graphics;

public final class TileLayer extends GridLayer {

    GameCanvas game;

    public TileLayer(int width, int height, int tileSize, int zoom, GameCanvas game) {
        super(width, height, tileSize, zoom);
        this.game = game;
    }

    public final void paintMarker(Graphics g, int x, int y) {
        byte idx = getCellType(x, y);
        short attr = getCellValue(x, y);
        // Types 1 and 3 only set the colour on g and nothing is drawn here; other types leave g
        // unchanged.
        switch (idx) {
            case 1:
                g.setColor(0, 0, 255);
                break;
            case 3:
                g.setColor(255, 0, 0);
                break;
            case 4:
                game.map.draw(g, attr);
                break;
        }
    }

    public final void paintGlow(Graphics g, int x, int y) {
        byte idx = getCellType(x, y);
        short attr = getCellValue(x, y);
        switch (idx) {
            case 1:
                // Only active, visible monsters get an ellipse, and only for type 168 or types 151
                // to 164, 190 and 17.
                if(game.monsterController.isActive(attr)){
                    if (!game.monsterController.isHidden(attr)) {
                        if (game.monsterController.getType(attr) == 168) {
                            // Type 168 uses the base box: the ellipse starts 20 pixels below its
                            // top, is 10 tall and 2 wider than the box.
                            game.monsterController.updateBounds(attr);
                            g.setColor(0x353232);
                            // The clip is reset to a 240 by 320 area before each fill, replacing
                            // whatever clip the caller had set.
                            g.setClip(0, 0, 240, 320);
                            g.fillArc(MapView.toScreenX(game.monsterController.getX(attr) + game.monsterController.getBaseX(attr)),
                                    MapView.toScreenY(game.monsterController.getY(attr)) + game.monsterController.getBaseY(attr) + 20, game.monsterController.getBaseWidth(attr) + 2, 10, 0, 360);
                        }
                        if ((game.monsterController.getType(attr) >= 151 && game.monsterController.getType(attr) <= 164) || game.monsterController.getType(attr) == 190 || game.monsterController.getType(attr) == 17) {
                            // These types use the collision box instead, widened by 2 on each side
                            // and 15 tall.
                            game.monsterController.updateBounds(attr);
                            g.setColor(0x353232);
                            g.setClip(0, 0, 240, 320);
                            g.fillArc(MapView.toScreenX(game.monsterController.getX(attr) + game.monsterController.getBoxX(attr)) - 2, MapView.toScreenY(game.monsterController.getY(attr)) + game.monsterController.getBoxY(attr), game.monsterController.getBoxWidth(attr) + 4, 15, 0, 360);
                        } 
                    }
                }
                break;
            case 3:
                // The hero's ellipse uses the base box of sprite 0, widened by 2 on each side and
                // 13 tall.
                game.hero.updateBounds(0);
                g.setColor(0x353232);
                g.setClip(0, 0, 240, 320);
                g.fillArc(MapView.toScreenX(game.hero.getX(0) + game.hero.getBaseX(0)) - 2, MapView.toScreenY(game.hero.getY(0)) + game.hero.getBaseY(0), game.hero.getBaseWidth(0) + 4, 13, 0, 360);
                break;
        }
    }
}

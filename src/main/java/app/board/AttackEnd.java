/*
 * Completes a bug attack after its flash. It removes the flash, optionally draws a stretch from
 * the launch cell to the target, and resolves the target cell. Then, by kind, it places a thunder
 * or rocket effect or plays a match explosion.
 */
package app.board;

import app.game.level.Cell;
import app.game.level.CellList;

class AttackEnd implements Runnable {
    final AttackAction attack;
    final SpriteImage sprite;

    AttackEnd(AttackAction attack,SpriteImage spriteImage) {
        this.attack = attack;
        this.sprite = spriteImage;
    }

    @Override
    public void run() {
        sprite.remove();
        if (attack.spread) {
            CellList linkedList = new CellList();
            // The launch cell is listed first, the target cell second.
            linkedList.add(new Cell(attack.sourceX, attack.sourceY));
            linkedList.add(attack.cell);
            attack.gameBoard.spreadStretch(linkedList, false);
        }
        attack.gameBoard.processCell(attack.cell.x, attack.cell.y, false, true, 50, true, true);
        // Kind 2 returns early and kinds 3 and 4 pick the other effects; any other kind adds no
        // follow-up effect.
        if (attack.kind == 2) {
            attack.gameBoard.placeThunderEffect(attack.cell.x, attack.cell.y, attack.tileType);
            return;
        }
        if (attack.kind == 3) {
            attack.gameBoard.placeRocketEffect(attack.cell.x, attack.cell.y, attack.tileType);
        } else if (attack.kind == 4) {
            attack.gameBoard.playMatchExplosion(attack.cell);
        }
    }

}

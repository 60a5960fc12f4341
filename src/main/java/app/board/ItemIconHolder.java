package app.board;

import app.game.level.Tile;
import com.badlogic.gdx.scenes.scene2d.Group;
import game.effect.ItemEffect;

public class ItemIconHolder extends Group {

    // === Fields ===
    ItemEffect itemIcon;

    // === Constructor ===
    public ItemIconHolder(Tile tile) {
        String itemName = tile.getType().toString();
        itemIcon = new ItemEffect(itemName);
        // Centring uses the unscaled L() and A() against the 70 cell; 0.7777778 is the same 7/9
        // board scale used elsewhere.
        itemIcon.p0(itemIcon.L() / 2, itemIcon.A() / 2);
        itemIcon.v0(0.7777778f);
        itemIcon.s0(
                (70 - itemIcon.L()) / 2f,
                (70 - itemIcon.A()) / 2f
        );
        M0(itemIcon);
        x0(70, 70);
    }
}

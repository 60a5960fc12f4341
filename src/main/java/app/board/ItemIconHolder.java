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
        // Centring uses the unscaled getWidth() and getHeight() against the 70 cell; 0.7777778 is the same 7/9
        // board scale used elsewhere.
        itemIcon.setOrigin(itemIcon.getWidth() / 2, itemIcon.getHeight() / 2);
        itemIcon.setScale(0.7777778f);
        itemIcon.setPosition(
                (70 - itemIcon.getWidth()) / 2f,
                (70 - itemIcon.getHeight()) / 2f
        );
        addActor(itemIcon);
        setSize(70, 70);
    }
}

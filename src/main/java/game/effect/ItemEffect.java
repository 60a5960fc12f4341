package game.effect;

import app.board.SpriteImage;
import app.game.assets.Assets;

/**
 * The icon of one tile type (its region in main_icon.pak, named after the type, e.g. "Type3"),
 * sized to the region, shown by ItemIconHolder on reward tiles.
 */
public class ItemEffect extends SpriteImage {
    public ItemEffect(String tileTypeName) {
        super(Assets.getMainIconAtlas().findRegion(tileTypeName));
    }
}

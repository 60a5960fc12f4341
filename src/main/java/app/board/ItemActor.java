/*
 * Shows one board tile as a 70 by 70 group: the variant-specific effects from setupKind go in
 * first, then the tile type's icon on top when the atlas has a region for it. showHint swaps the
 * icon for a fruit hint animation. The static activeCount lets only one item across the board play
 * a hint at a time, and both the animation's finish listener and setStage release it.
 */
package app.board;

import app.game.assets.Assets;
import app.game.assets.UiFactory;
import app.game.level.Tile;
import app.spine.SpineFruit;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.brashmonkey.spriter.Animation;
import com.brashmonkey.spriter.Mainline;
import com.brashmonkey.spriter.Player;

public class ItemActor extends Group {
	private TextureImage icon;
	private boolean multiItem = false;
	private Tile.TileType kind;
	private float wiggleDelay = 0;
	private SpineFruit hintSpine;
	private boolean locked = false;
	private static int activeCount = 0;

    public ItemActor(Tile tile) {
		super();

		setSize(70, 70);
		// Called before the icon is added so the effect actors draw beneath it.
		setupKind(tile);

		this.kind = tile.getType();
		TextureAtlas.AtlasRegion region = Assets.getMainIconAtlas().findRegion(kind.toString());
		if (region != null) {
			icon = new TextureImage(region);
			icon.setScale(0.73f);
			icon.setPosition(
					(getWidth() - icon.getWidth()) / 2,
					(getHeight() - icon.getHeight()) / 2);
			addActor(icon);
		}
		wiggleDelay = MathUtils.random(15f, 50f);
	}

	public void showHint() {
		if (hintSpine != null)
			return;

		// A hint requested while another item's hint is playing is dropped, not queued.
		if (activeCount == 0) {
			activeCount = 1;
			locked = false;
			String spineName = "normal";
			// Items with a variant above 1 play the triggered animation instead of normal.
			if (multiItem)
				spineName = "triggered";
			hintSpine = UiFactory.createSpriteNodeFromPak(kind.toString(), "fruit");
			hintSpine.setAnimation(spineName);
			hintSpine.setPosition((getWidth() - hintSpine.getWidth()) / 2 - 3, (getHeight() - hintSpine.getHeight()) / 2 - 3);
			hintSpine.setScale(1.26f);
			hintSpine.addAnimationListener(new Player.PlayerListener() {
				@Override
				public void preProcess(Player state) {
				}

				@Override
				public void animationFinished(Animation entry) {
					// Puts the icon back and frees the shared slot for the next hint.
					hintSpine.remove();
					if (icon != null) icon.setVisible(true);
					activeCount = 0;
					hintSpine = null;
				}

				@Override
				public void animationChanged(Animation first, Animation second) {

				}

				@Override
				public void postProcess(Player state) {

				}

				@Override
				public void mainlineKeyChanged(Mainline.Key first, Mainline.Key second) {

				}
			});
			if (icon != null) icon.setVisible(false);
			addActor(hintSpine);
		}
	}

	/** An item taken off the board while its hint plays frees the hint for the others. */
	@Override
	protected void setStage(Stage stage) {
		super.setStage(stage);
		if (stage == null && hintSpine != null) activeCount = 0;
	}

	public void setupKind(Tile tile){
		int type = tile.variant;

		// Variant 2 adds the horizontal thunder hint, 3 the vertical one, and 4 or 5 a looping
		// fire animation; other variants add no effect.
		multiItem = type<=1?false:true;
		if (type == 4 || type == 5){
			Actor anim = new AnimationActor(Assets.getMainEffectSpriteAtlas().createSprites("fire"), 0.05f);
			anim.setSize(70, 70);
			this.addActor(anim);
		} else if (type == 2){
			SpineFruit spine = UiFactory.createSpriteNode("thunder_hint", Assets.getMainIconEffectAtlas());
			spine.setPosition(7, 5);
			addActor(spine);
		} else if (type == 3){
			SpineFruit spine = UiFactory.createSpriteNode("thunder_hint", Assets.getMainIconEffectAtlas());
			spine.setPosition(7, 5);
			spine.setAnimation("vertical");
			addActor(spine);
		}
	}
}

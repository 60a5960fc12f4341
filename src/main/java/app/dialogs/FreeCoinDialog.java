package app.dialogs;

import app.board.CountLabel;
import app.board.SpriteImage;
import app.board.TouchCell;
import app.game.assets.Assets;
import app.game.assets.UiFactory;
import app.game.level.BoardEvents;
import app.ui.LanguageManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Banner offering 100 free coins. Tapping the embedded reward button
 * notifies the tap listener.
 */
public class FreeCoinDialog extends Group {

    private BoardEvents.BoardCallback tapListener;
    BaseDialog.DialogState phase = BaseDialog.DialogState.None;

    public FreeCoinDialog() {
        buildLayout();
    }

    private void buildLayout() {
        TextureRegion bgRegion = Assets.getDialogScreenAtlas().findRegion("free_coin_bg");
        Actor background = new SpriteImage(bgRegion);
        background.setPosition(0.0F, 0.0F);
        // Background should not consume touch events itself.
        background.setTouchable(Touchable.disabled);
        addActor(background);
        setSize(bgRegion.getRegionWidth(), bgRegion.getRegionHeight());

        // Coin icon and 100 caption.
        Actor coinIcon = new SpriteImage(Assets.getDialogScreenAtlas().findRegion("coin"), 60.0F, 60.0F);
        coinIcon.setPosition(25.0F, (background.getHeight() - coinIcon.getHeight()) / 2.0F);
        addActor(coinIcon);

        CountLabel coinCount = new CountLabel("100", "dialog_text");
        coinCount.setFontScale(0.8F);
        coinCount.setAlignment(Align.left);
        // The "100" caption sits 58 right of the icon and the free label 10 right of it, so the
        // two do not overlap.
        coinCount.setPosition(coinIcon.getX() + coinIcon.getWidth() + 58.0F, coinIcon.getY() + 24.0F);
        addActor(coinCount);

        CountLabel freeLabel = new CountLabel(LanguageManager.getInstance().getString("free_coins"), "dialog_text");
        freeLabel.setFontScale(LanguageManager.getInstance().getScale("free_coins"));
        freeLabel.setAlignment(Align.left);
        freeLabel.setPosition(coinIcon.getX() + coinIcon.getWidth() + 10.0F, coinIcon.getY() - 10.0F);
        addActor(freeLabel);

        // Reward button on the right side of the banner.
        TouchCell rewardButton = UiFactory.createFreeButton();
        rewardButton.setPosition(307.0F, 25.0F);
        rewardButton.bindClick(Actions.run(new Runnable() {
            @Override
            public void run() {
                // With no listener set, the tap does nothing. The banner never hides or removes
                // itself.
                if (FreeCoinDialog.this.tapListener != null) {
                    FreeCoinDialog.this.tapListener.onComplete();
                }
            }
        }));
        addActor(rewardButton);

        // Animated icon layered over the reward button.
        Actor giftIcon = new SpriteImage(Assets.getMainIconEffectAtlas().findRegion("win_item2"));
        giftIcon.setOrigin(Align.center);
        giftIcon.addAction(Actions.forever(Actions.rotateBy(10.0F, 0.15F)));
        giftIcon.setPosition(rewardButton.getX() + (rewardButton.getWidth() - giftIcon.getWidth()) / 2.0F,
                rewardButton.getY() + (rewardButton.getHeight() - giftIcon.getHeight()) / 2.0F + 9.0F);
        giftIcon.setScale(0.8F);
        addActorBefore(rewardButton, giftIcon);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The phase moves from None to Init once, on the first update where hasParent() returns true.
        // Unlike FreeMoveDialog, nothing else starts here.
        if (this.phase == BaseDialog.DialogState.None && hasParent()) {
            this.phase = BaseDialog.DialogState.Init;
        }
    }

    /**
     * The completion runnable is empty, so nothing follows the slide. Unlike FreeMoveDialog.show,
     * there is no null check on getStage().
     */
    public void show() {
        UiFactory.slideOutRight(this, Actions.run(new Runnable() {
            @Override
            public void run() {
            }
        }));
    }

    public void setTapListener(BoardEvents.BoardCallback listener) {
        this.tapListener = listener;
    }
}

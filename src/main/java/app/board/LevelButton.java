/*
 * Draws a regular level-select button. The locked form shows an inactive background with the level
 * number and takes no touches; the unlocked form shows a background, the level number and three
 * stars. tryUnlock rebuilds a locked button as unlocked with no stars when the clock allows it.
 * setTouchAction turns short taps into an animated select that then runs the caller's action, and
 * playPulse adds a blinking highlight over the background.
 */
package app.board;

import app.game.assets.Assets;
import app.game.level.Clock;
import app.ui.AudioManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.utils.Align;
import com.cyrira.fruitwonderland.GameApp;

public class LevelButton extends Group {
    private TextureImage background;
    private AudioManager.EffectType sound = AudioManager.EffectType.Select;
    public boolean selectable = true;
    private float touchY;
    private int level;
    public boolean unlocked;

    public LevelButton(final int level, int stars, boolean unlocked) {
        super();

        this.level = level;
        this.unlocked = unlocked;


        if (!unlocked){
            setTouchable(Touchable.disabled);
            background = new TextureImage(Assets.getLevelAtlas().findRegion("inactive"));
            setSize(background.getWidth(), background.getHeight());
            addActor(background);
            CountLabel levelLabel = new CountLabel(Integer.toString(this.level), "fntLevelNumber");
            levelLabel.setWidth(background.getWidth());
            levelLabel.setAlignment(Align.center);
            // The label sits 71 units above the background's bottom in both forms.
            levelLabel.setPosition(background.getX(), background.getY() + 71);
            addActor(levelLabel);
        } else {
            buildStars(stars);
        }

        setOrigin(Align.center);
    }

    private void playSelectEffect(RunnableAction action) {
        setTouchable(Touchable.disabled);
        ((GameApp) Gdx.app.getApplicationListener()).getAudioManager().getEffect(sound);

        // Touch stays off until the trailing run step turns it back on.
        clearActions();
        addAction(Actions.sequence(
                Actions.parallel(Actions.scaleBy(7f, 7f, 0.4f), Actions.alpha(0.2f, 0.4f)),
                Actions.scaleTo(1f, 1f),
                Actions.alpha(1f),
                action,
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        setTouchable(Touchable.enabled);
                    }
                })));
    }

    private void buildStars(int stars){

        setTouchable(Touchable.enabled);
        // The background alternates every three levels because (level-1)/3 is either even or odd.
        // Levels 1 to 3 use active0, 4 to 6 use active1 (level 5 gives 4/3 = 1, and 1 % 2 = 1),
        // and 7 to 9 use active0 again.
        background = new TextureImage(Assets.getLevelAtlas().findRegion("active"+((level-1)/3)%2));
        setSize(background.getWidth(), background.getHeight());
        addActor(background);

        CountLabel levelLabel = new CountLabel(Integer.toString(this.level), "fntLevelNumber");
        levelLabel.setWidth(background.getWidth());
        levelLabel.setAlignment(Align.center);
        levelLabel.setPosition(background.getX(), background.getY() + 71);
        addActor(levelLabel);

        // Star n is active when stars is at least n, so 3 lights all three stars and 0 lights
        // none.
        Actor star = stars>=1?new TextureImage(Assets.getLevelAtlas().findRegion("star_active")):new TextureImage(Assets.getLevelAtlas().findRegion("star_inactive"));
        star.setPosition(34,37);
        addActor(star);
        star = stars>=2?new TextureImage(Assets.getLevelAtlas().findRegion("star_active")):new TextureImage(Assets.getLevelAtlas().findRegion("star_inactive"));
        star.setPosition(60,42);
        addActor(star);
        star = stars>=3?new TextureImage(Assets.getLevelAtlas().findRegion("star_active")):new TextureImage(Assets.getLevelAtlas().findRegion("star_inactive"));
        star.setPosition(86,37);
        addActor(star);
    }

    public void tryUnlock(){
        Clock clock = ((GameApp) Gdx.app.getApplicationListener()).getClock();
        // clearChildren drops the locked background and label; listeners added by setTouchAction
        // stay, since only children are cleared, and buildStars turns touch back on.
        if (!unlocked && clock.canUnlock(clock.getCurrentChapter(), level)){
            unlocked = true;
            clearChildren();
            buildStars(0);
        }
    }

    public void setTouchAction(RunnableAction action) {
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                touchY = y;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Only a release within 10 units vertically of the press counts as a tap, so
                // vertical drags don't select; a fresh RunnableAction wraps the runnable for each
                // tap.
                if (Math.abs(y - touchY) < 10) {
                    RunnableAction actionCopy = new RunnableAction();
                    actionCopy.setRunnable(action.getRunnable());
                    playSelectEffect(actionCopy);
                }
            }
        });
    }

    public void playPulse(){
        // Uses the same alternating variant as the background. Inserting it right after the
        // background draws it under the label and stars. Each call adds another highlight.
        Actor highlight = new TextureImage(Assets.getMainEffectSpriteAtlas().findRegion("active"+ ((level-1)/3)%2 +"_anim"));
        addActorAfter(background, highlight);
        highlight.setColor(1,1,1,0);
        highlight.addAction(Actions.forever(Actions.sequence(
                Actions.alpha(1, 0.5f),
                Actions.alpha(0, 0.5f))));
    }
}

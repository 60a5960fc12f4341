/*
 * Shows a promo image for another game. Tapping it opens that game's store page, and a close
 * button removes the picker. The no-argument constructor draws from a static list of ids filled by
 * populateIds through callbacks. It picks one shown fewer than three times and not flagged in the
 * Clock, counts that display, and skips ids that have no background file. The one-argument
 * constructor shows a given id once its not-installed check calls back. When nothing fits, the
 * group stays hidden.
 */
package app.board;

import app.game.assets.Assets;
import app.game.assets.UiFactory;
import app.game.level.BoardEvents;
import app.game.level.Clock;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.cyrira.fruitwonderland.GameApp;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import java.util.ArrayList;
import java.util.List;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Align;

public class BackgroundPicker extends Group {

    /**
     * Static and shared by every instance. Entries are added only from checkGameNotInstalled callbacks,
     * and only for ids still locked at that time, each id once.
     */
    private static final List<String> gameIds = new ArrayList<>();

    public BackgroundPicker() {
        // Only ids whose callbacks have already run are in the list at this pick.
        if (gameIds.size() == 0) {
            populateIds();
        }
        String gameId = pickBackground(gameIds);
        // Works on a copy, so ids without a file are dropped only for this search and stay in the
        // shared list.
        List<String> gameIdTemp = new ArrayList<>(gameIds);
        Clock clock=((GameApp) Gdx.app.getApplicationListener()).getClock();
        while (!UiFactory.hasFile("backgrounds/" + gameId + ".png")) {
            gameIdTemp.remove(gameId);
            gameId = pickBackground(gameIdTemp);
            // pickBackground returns null only when the ids left are none, so this is the only early
            // exit. The clock is saved in both paths.
            if (gameId==null) {
                clock.flush();
                setVisible(false);
                return;
            }
        }
        // flush persists the display counter that pickBackground incremented.
        clock.flush();
        showBackground(gameId);

    }
    /**
     * The callback checks the Clock flag at the time it runs, not at the time of the call.
     */
    private static void collectMissing(final String gameId) {
        ((GameApp) Gdx.app.getApplicationListener()).checkGameNotInstalled(gameId, new BoardEvents.BoardCallback() {
            @Override
            public void onComplete() {
                if (!((GameApp) Gdx.app.getApplicationListener()).getClock().getBoolean(gameId) && !gameIds.contains(gameId)) {
                    gameIds.add(gameId);
                }
            }
        });
    }
    public static void populateIds() {
        collectMissing("com.cyrira.jewelsatlantic");
        collectMissing("com.cyrira.bubbleprehistoric");
        collectMissing("com.cyrira.witchforest");
        collectMissing("com.cyrira.jewelsancient");
        collectMissing("com.cyrira.jewelsancient2");
    }

    /**
     * Takes the first id in list order whose display count is below 3 and whose Clock flag is
     * false, then increments its count. If none qualifies and the list is non-empty, every count
     * is reset to 0 and the first id is returned without being counted. For example, counts 3,3,1
     * pick the third id and make its count 2, while counts 3,3,3 reset all to 0 and pick the
     * first. An empty list gives null.
     */
    private String pickBackground(List<String> ids) {
        Clock clock=((GameApp) Gdx.app.getApplicationListener()).getClock();
        String gameId=null;
        for (String id : ids) {
            if (clock.getInteger("display_" + id) < 3 && !clock.getBoolean(id)) {
                gameId = id;
                clock.putInteger("display_" + id,clock.getInteger("display_" + id)+1);
                break;
            }
        }
        if (ids.size()>0 && gameId==null){
            for (String id:ids){
                clock.putInteger("display_" + id,0);
            }
            gameId=ids.get(0);
        }

        return gameId;
    }

    /**
     * Returns the shared list itself, whose contents can still grow as callbacks arrive.
     */
    public static List<String> getGameIds() {
        if (gameIds.size()==0) populateIds();
        return gameIds;
    }

    /**
     * Shows one given id. The group stays setVisible(false) until that game's load callback runs.
     */
    public BackgroundPicker(String msg) {
        setVisible(false);
        BackgroundPicker self=this;
        ((GameApp) Gdx.app.getApplicationListener()).checkGameNotInstalled(msg, new BoardEvents.BoardCallback() {
            @Override
            public void onComplete() {
                self.setVisible(true);
                self.showBackground(msg);
            }
        });

    }

    /**
     * Null hides the group and disables touch. Otherwise the group is sized to the image, the
     * close button is placed half past the right edge at the top, and the group is scaled to 0.8
     * around its right-middle origin.
     */
    private void showBackground(final String gameId) {
        if (gameId !=null) {
            TouchCell bg = new TouchCell(Assets.loadTexture("backgrounds/" + gameId + ".png"));
            bg.bindClick(Actions.run(new Runnable() {
                @Override
                public void run() {
                    ((GameApp) Gdx.app.getApplicationListener()).openStorePage(gameId);
                }
            }));
            addActor(bg);
            TextureRegion closeTex = Assets.getDialogScreenAtlas()
                    .findRegion("PRGame_close");
            TouchCell closeGame = new TouchCell(closeTex);
            closeGame.setPosition(bg.getWidth() - closeGame.getWidth() / 2, bg.getHeight() - closeGame.getHeight());
            closeGame.bindClick(Actions.run(new Runnable() {
                @Override
                public void run() {
                    // This remove() belongs to the picker, so closing takes the whole promo away,
                    // not just the button.
                    remove();
                }
            }));
            addActor(closeGame);
            setSize(bg.getWidth(),bg.getHeight());
            setOrigin(Align.right);
            setScale(0.8f);
        }else{
            setVisible(false);
            setTouchable(Touchable.disabled);
        }

    }

}

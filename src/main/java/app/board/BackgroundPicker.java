package app.board;

import app.game.assets.Assets;
import app.game.assets.UiFactory;
import app.game.level.BoardEvents;
import app.game.level.Clock;
import b4.j_2;
import b4.r_2;
import c4.b0_2;
import com.cyrira.fruitwonderland.GameApp;
import i3.s_2;
import java.util.ArrayList;
import java.util.List;
import y2.i_2;

/**
 * Shows the background of another game id that the clock does not mark as unlocked. If none is
 * available, it stays hidden.
 */
public class BackgroundPicker extends j_2 {

    /**
     * Static and shared by every instance. Entries are added only from loadGameAsync callbacks,
     * and only for ids still locked at that time.
     */
    private static final List<String> gameIds = new ArrayList<>();

    public BackgroundPicker() {
        if (gameIds.size() == 0) {
            populateIds();
        }
        String gameId = pickBackground();
        List<String> gameIdTemp = new ArrayList<>(gameIds);
        Clock clock=((GameApp) i_2.a.p()).getClock();
        while (!UiFactory.hasFile("backgrounds/" + gameId + ".png")) {
            gameIdTemp.remove(gameId);
            gameId = pickBackground();
            // pickBackground returns null only when gameIds is empty, so this is the only early
            // exit. The clock is saved in both paths.
            if (gameId==null) {
                clock.save();
                B0(false);
                return;
            }
        }
        clock.save();
        showBackground(gameId);

    }
    private static void collectMissing(final String gameId) {
        ((GameApp) i_2.a.p()).loadGameAsync(gameId, new BoardEvents.BoardCallback() {
            @Override
            public void onLoaded() {
                if (!((GameApp) i_2.a.p()).getClock().isUnlocked(gameId)) {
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

    private String pickBackground() {
        Clock clock=((GameApp) i_2.a.p()).getClock();
        String gameId=null;
        for (String id : gameIds) {
            // Each id is shown at most 3 times per round. Picking an id increments its display_
            // counter.
            if (clock.getInt("display_" + id) < 3 && !clock.isUnlocked(id)) {
                gameId = id;
                clock.putInt("display_" + id,clock.getInt("display_" + id)+1);
                break;
            }
        }
        // Once every id has reached 3 or is unlocked, all counters reset to 0 and the first id is
        // used.
        if (gameIds.size()>0 && gameId==null){
            for (String id:gameIds){
                clock.putInt("display_" + id,0);
            }
            gameId=gameIds.get(0);
        }

        return gameId;
    }

    public static List<String> getGameIds() {
        if (gameIds.size()==0) populateIds();
        return gameIds;
    }

    /**
     * Shows one given id. The group stays B0(false) until that game's load callback runs.
     */
    public BackgroundPicker(String msg) {
        B0(false);
        BackgroundPicker self=this;
        ((GameApp) i_2.a.p()).loadGameAsync(msg, new BoardEvents.BoardCallback() {
            @Override
            public void onLoaded() {
                self.B0(true);
                self.showBackground(msg);
            }
        });

    }

    private void showBackground(final String gameId) {
        if (gameId !=null) {
            TouchCell bg = new TouchCell(Assets.loadTexture("backgrounds/" + gameId + ".png"));
            bg.bindClick(b0_2.x(new Runnable() {
                @Override
                public void run() {
                    ((GameApp) i_2.a.p()).openGame(gameId);
                }
            }));
            M0(bg);
            s_2 closeTex = Assets.getDialogScreenAtlas()
                    .l("PRGame_close");
            TouchCell closeGame = new TouchCell(closeTex);
            closeGame.s0(bg.L() - closeGame.L() / 2, bg.A() - closeGame.A());
            closeGame.bindClick(b0_2.x(new Runnable() {
                @Override
                public void run() {
                    d0();
                }
            }));
            M0(closeGame);
            x0(bg.L(),bg.A());
            q0(16);
            v0(0.8f);
        }else{
            // No id: hidden and made untouchable.
            B0(false);
            z0(r_2.disabled);
        }

    }

}

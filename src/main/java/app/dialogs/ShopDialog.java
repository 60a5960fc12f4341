/*
 * Runs the in-game shop, where four boosters can be bought with coins. buildLayout counts the
 * visit in saved data, then places the boards, the title, the close button, one row per booster
 * via addBoosterRow, the divider lines and the coin panel. Each row's buy button compares saved
 * coins with the price. A purchase runs buyBooster, which saves the new booster count and coin
 * totals and animates the icon, and showCoinReward, which floats the negative price and then
 * refreshes coinBar from saved coins. The coinBar field is set in buildLayout and read by
 * showCoinReward. A nested dismiss starts the level on the game screen.
 */
package app.dialogs;

import app.board.CoinPanel;
import app.board.CountLabel;
import app.board.SpriteImage;
import app.board.TextureImage;
import app.board.TiledFill;
import app.board.TouchCell;
import app.board2.GameScreen2;
import app.game.assets.Assets;
import app.game.assets.UiFactory;
import app.game.level.LevelInfo;
import app.ui.LanguageManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.cyrira.fruitwonderland.GameApp;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.Gdx;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class ShopDialog extends BaseDialog {
    private GameScreen2 gameScreen;
    /**
     * Number of shop visits including this one, taken from the saved "Shop_Launch" counter.
     */
    int launchCount;

    public ShopDialog(GameScreen2 screen) {
        this.gameScreen = screen;
        ((GameApp) Gdx.app.getApplicationListener()).logEvent("visit_shop", "shop", "ShopDlg");
    }

    private void showNotEnoughCoins(TouchCell button, int amount) {

    }

    /**
     * Floating coin label that fades in and rises 150 px over 0.8 s, then removes itself and
     * reloads the coin bar from saved coins. Positive amounts get a "+" prefix; negative ones keep
     * their own sign, e.g. -150 shows as "-150".
     */
    private void showCoinReward(float x, float y, int amount) {
        final Group group = new Group();
        group.setPosition(x, y);

        group.setColor(1, 1, 1, 0);
        group.addAction(sequence(parallel(Actions.alpha(1f, 0.2f), Actions.moveBy(0, 150, 0.8f)), Actions.run(new Runnable() {
            @Override
            public void run() {
                group.remove();
                // The purchase has already been saved by then, so the bar reads the reduced total
                // and not the coins held before the purchase.
                coinBar.setCoinCount(saveData.getCoins());
            }
        })));
        container.addActor(group);

        String coinTextReward = "+" + amount;
        if (amount < 0) {
            coinTextReward = amount + "";
        }
        Actor coinText = new CountLabel(coinTextReward, "dialog_text");
        group.addActor(coinText);


        Actor coinImage = new TextureImage(Assets.getDialogScreenAtlas().findRegion("coin"));
        coinImage.setPosition(coinText.getWidth() + 10, 0);
        group.addActor(coinImage);
    }

    /**
     * Mua booster
     *
     * @param perBuy     so luot mua
     * @param perCoinBuy so coin cho moi luot mua
     * @param key        key booster
     */
    private void buyBooster(int perBuy, int perCoinBuy, String key, CountLabel countLabel, SpriteImage imageFrom, SpriteImage imageTo) {
        // The booster count and coin totals are written and flushed before the animation starts,
        // so the purchase is stored even if the dialog closes mid-flight.
        int num = saveData.getInteger(key);
        saveData.putInteger(key, num + perBuy);
        saveData.addCoins(- perCoinBuy);
        saveData.addSpentCoins(perCoinBuy);
        saveData.flush();

        final SpriteImage imageBuy = new SpriteImage(imageFrom);
        container.addActor(imageBuy);
        // The copied icon moves to the display icon's position in 0.5 s, and the label is updated
        // only on arrival.
        imageBuy.addAction(sequence(moveTo(imageTo.getX(), imageTo.getY(), 0.5f), Actions.run(new Runnable() {
            @Override
            public void run() {
                imageBuy.remove();
                // After a purchase the label shows the bare saved total, for example "5", in place
                // of its initial "xN" bundle size.
                countLabel.setText(saveData.getInteger(key, 0) + "");
            }
        })));

        ((GameApp) Gdx.app.getApplicationListener()).logEvent("my_game", "buy_booster", key);
    }

    /**
     * Builds one booster row. A display icon sits height units above the shop icon at (x, y), with
     * a count badge overlapping its right edge by 9 units. A price button is centred under the
     * shop icon. For the top rows, height 285 puts the display icon 285 above the shop icon.
     */
    private void addBoosterRow(float x, float y, int price, int numBuy, String key, String image, float height) {
        SpriteImage displayImage = new SpriteImage(Assets.getDialogScreenAtlas().findRegion(image));
        displayImage.setPosition(x, y + height);
        container.addActor(displayImage);
        Actor countBadge = new SpriteImage(Assets.getDialogScreenAtlas().findRegion("bg_number_coin"));
        countBadge.setTouchable(Touchable.disabled);
        countBadge.setPosition(displayImage.getX() + displayImage.getWidth() - 9, displayImage.getY());
        container.addActor(countBadge);

        CountLabel countLabel = new CountLabel("x" + numBuy, "booster");
        countLabel.setWidth(countBadge.getWidth());
        countLabel.setAlignment(Align.center);
        countLabel.setPosition(countBadge.getX(), countBadge.getY());
        countLabel.setFontScale(0.55f);
        container.addActor(countLabel);

        SpriteImage imageInShop = new SpriteImage(Assets.getDialogScreenAtlas().findRegion(image));
        imageInShop.setPosition(x, y);
        container.addActor(imageInShop);

        TouchCell buyButton = UiFactory.createCoinCountButton(price);
        // The button is centred horizontally on the shop icon and hangs below it, overlapping its
        // bottom by 10 units.
        buyButton.setPosition(imageInShop.getX() + (imageInShop.getWidth() - buyButton.getWidth()) / 2, imageInShop.getY() - buyButton.getHeight() + 10);
        buyButton.setZIndex(4);
        buyButton.setScale(0.7f);
        buyButton.bindClick(Actions.run(new Runnable() {
            @Override
            public void run() {
                // The comparison is strict, so an exact balance can buy: 150 coins at price 150
                // buys and leaves 0.
                if (saveData.getCoins() < price) {
                    showNotEnoughCoins(buyButton, 1);
                } else {
                    // The button origin is converted into container space because showCoinReward
                    // adds its label group to the container.
                    Vector2 buyPos = buyButton.localToAscendantCoordinates(container, new Vector2(0, 0));
                    buyBooster(numBuy, price, key, countLabel, imageInShop, displayImage);
                    // A negative amount makes the floating label read, for example, "-150".
                    showCoinReward(buyPos.x, buyPos.y, -price); //Motion
                }
            }
        }));
        container.addActor(buyButton);
    }

    CoinPanel coinBar;

    @Override
    protected void buildLayout() {
        super.buildLayout();
        ((GameApp) Gdx.app.getApplicationListener()).logDialog("ShopDlg");
        // Increments and saves the visit counter each time the layout is built.
        int shopLaunch = saveData.getInteger("Shop_Launch");
        launchCount = shopLaunch + 1;
        saveData.putInteger("Shop_Launch", launchCount);
        saveData.flush();
        LevelInfo levelData = gameScreen.getLevelData();

        // height is a running y cursor: the box spans 50 to 440, and the mission board starts 5
        // above it at 445.
        float height = 50;
        Actor box = new TextureImage(Assets.getDialogScreenAtlas().findRegion("box_pause"));
        box.setSize(400, 390);
        box.setPosition(130, height);
        container.addActor(box);

        height += box.getHeight() + 5;
        Actor missionBoard = new TextureImage(Assets.getDialogScreenAtlas().findRegion("box_mission"));
        missionBoard.setSize(400, 309);
        missionBoard.setPosition(130, height);
        container.addActor(missionBoard);

        Actor chainLeft = new TextureImage(Assets.getDialogScreenAtlas().findRegion("chain"));
        chainLeft.setPosition(missionBoard.getX() + 60, height - 20);
        container.addActor(chainLeft);

        Actor chainRight = new TextureImage(Assets.getDialogScreenAtlas().findRegion("chain"));
        chainRight.setPosition(missionBoard.getX() + missionBoard.getWidth() - chainRight.getWidth() - 60, height - 20);
        container.addActor(chainRight);

        Actor shopTitle = new TextureImage(Assets.getDialogScreenAtlas().findRegion("shop_title"));
        // Centres the title art in a 640-unit width and places it 70 below the mission board's top
        // edge.
        shopTitle.setPosition((640 - shopTitle.getWidth()) / 2, missionBoard.getY() + missionBoard.getHeight() - 70);
        container.addActor(shopTitle);

        CountLabel title = new CountLabel(LanguageManager.getInstance().getString("dlg_title_shop"), "fntTitle");
        title.setWidth(287);
        title.setPosition(shopTitle.getX() + 98, shopTitle.getY() + 143);
        title.setAlignment(Align.center);
        container.addActor(title);

        TouchCell closeBtn = new TouchCell(Assets.getDialogScreenAtlas().findRegion("btn_close"));
        closeBtn.setPosition(shopTitle.getX() + 389, shopTitle.getY() + 121);
        container.addActor(closeBtn);
        closeBtn.bindClick(Actions.run(new Runnable() {
            @Override
            public void run() {
                // Closing fades the dialog out first and dismisses it only when the fade finishes.
                hideWithTransition(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }));
            }
        }));

        float xBooster = missionBoard.getX() + 50;
        float xLeft = xBooster + 30;
        // Worked layout: topRowY = 445 - 110 = 335 and the bottom row is at 165; xLeft = 130 + 50
        // + 30 = 210 and xRight = 400.
        float topRowY = height - 110;
        // Hammer gives 2 uses for 150 coins; Thunder and Boom give 1 for 150; Color gives 1 for
        // 250.
        addBoosterRow(xLeft, topRowY, 150, 2, "Hammer", "collect_fruit", 285);
        float xRight = xLeft + 190;
        addBoosterRow(xRight, topRowY, 150, 1, "Thunder", "thunder", 285);
        float bottomRowY = topRowY - 170;
        addBoosterRow(xLeft, bottomRowY, 150, 1, "Boom", "bomb", 340);
        addBoosterRow(xRight, bottomRowY, 250, 1, "Color", "harvest", 340);

        Actor lineX = new TiledFill(Assets.getDialogScreenAtlas().findRegion("dot_line2"), 305, 2);
        // The horizontal divider sits at y 335 - 160 + 71 = 246, between the two rows; the
        // vertical one at x 330 spans y 95 to 400.
        lineX.setPosition(xBooster, topRowY - 160 + 71);
        container.addActor(lineX);
        Actor lineY = new TiledFill(Assets.getDialogScreenAtlas().findRegion("dot_line"), 2, 305);
        lineY.setPosition(330, height - 350);
        container.addActor(lineY);

        // Assigned here so the purchase handlers, which run after layout, can refresh it through
        // showCoinReward.
        coinBar = new CoinPanel();
        coinBar.setPosition(shopTitle.getX() + 100, shopTitle.getY() + 65);
        container.addActor(coinBar);

        ((GameApp) Gdx.app.getApplicationListener()).reportLevelStart(LevelInfo.LevelMode.toCode(levelData.mode));
    }

    @Override
    protected void onNestedDismiss() {
        // The level starts on a nested dismiss only when a game screen was supplied.
        if (gameScreen != null)
            gameScreen.startLevel();

    }

    /**
     * Backdrop setup here only moves the banner to the top of the screen.
     */
    @Override
    protected void setupBackdrop() {
        ((GameApp) Gdx.app.getApplicationListener()).setBannerOnTop(true);
    }
}

package app.board;

import app.game.assets.Assets;
import app.game.level.Tile;
import b4.Group;
import c4.Actions;
import d4.Container;
import i3.TextureRegion;

/**
 * The super-chain sprite uses the same 7/9 scaling as tile icons, with the tile's number in a
 * label whose wrapper sits at 34,10.
 */
public class SuperChainView extends Group {
    private CountLabel countLabel;
    private int count = 0;
    private boolean active = false;

    public SuperChainView(Tile tile) {
        x0(70f, 70f);
        TextureRegion region = Assets.getMainIconAtlas().l("super_chain");
        M0(new SpriteImage(region, region.c() * 0.7777778f, region.b() * 0.7777778f));
        // The label starts from tile.number. Later values come only through setCount.
        countLabel = new CountLabel(tile.number + "", "booster");
        countLabel.S0(0.58f);
        countLabel.Q0(1);
        Container<CountLabel> wrapper = new Container<>(countLabel);
        wrapper.x0(countLabel.c(), countLabel.e());
        wrapper.s0(34f, 10f);
        wrapper.i1(true);
        wrapper.q0(1);
        M0(wrapper);
    }

    // Updates the number and pops its wrapper up and back to normal size.
    private void setCountText(int i) {
        countLabel.V0(i + "");
        countLabel.E().l(Actions.F(Actions.B(1.5f, 1.5f, 0.3f), Actions.A(1f, 1f)));
    }

    public void setCount(int i) {
        setCountText(i);
    }
}

package app.board;

import app.game.assets.Assets;
import app.game.level.Tile;
import b4.f_2;
import b4.j_2;
import c4.b0_2;
import i3.s_2;
import java.util.ArrayList;
import java.util.List;
import w3.g_2;

public class LockerPanel extends j_2 {

    private List<f_2> items;
    /**
     * Requires at least four tile.subTypes. Entries 0 to 3 fill a two by two grid at x 21 or 72
     * and y 30 or 79.333336.
     */
    public LockerPanel(Tile tile) {
        s_2 back = Assets.getMainIconAtlas().l("big_s_locker_bg");
        f_2 lockerBg=new SpriteImage(back,back.c()*0.7777778f,back.b()*0.7777778f);
        lockerBg.s0((140-lockerBg.L())/2,0);
        M0(lockerBg);


        items=new ArrayList<>();
        addItem(tile.subTypes.get(0), 21, 30);
        addItem(tile.subTypes.get(1), 72, 30);
        addItem(tile.subTypes.get(2), 21, 79.333336f);
        addItem(tile.subTypes.get(3), 72, 79.333336f);
        jitterItem();
        x0(140f,140f);

    }

    private void addItem(Tile.TileType type, float x, float y) {
        s_2 back = Assets.getMainIconAtlas().l(type.toString());
        // Combined factor of about 0.633. For example, 70 becomes about 44.3.
        f_2 lockerFruit=new SpriteImage(back,back.c()*0.8142857f*0.7777778f,back.b()*0.8142857f*0.7777778f);
        // removeItem matches items by comparing K() with the type using ==.
        lockerFruit.A0(type);
        lockerFruit.s0(x, y);
        M0(lockerFruit);
        items.add(lockerFruit);
    }

    /**
     * After a random 6 to 20 wait, a random remaining item is shaken five times by plus and minus
     * 2. The loop reschedules only while items remain, so an empty list ends it.
     */
    private void jitterItem() {
        l(b0_2.F(
                b0_2.e(g_2.l(6f,20f))
                , b0_2.x(new Runnable() {
            @Override
            public void run() {
                if (items.size()>0) {
                    f_2 item = items.get(g_2.n(0, items.size()-1));
                    float x = item.M();
                    float y = item.O();
                    // Shifted by -1 before the shake. The closing l(x,y) uses the values read
                    // before the shift.
                    item.s0(x -1, y);
                    item.l(b0_2.F(b0_2.s(5, b0_2.F(b0_2.j(2, 0, 0.08f), b0_2.j(-2, 0, 0.08f))),b0_2.l(x,y)));
                    jitterItem();
                }
            }
        })));

    }

    public f_2 removeItem(Tile.TileType type) {
        if (items.size()>0){
            // Searches from the end, so the last-added match is returned. Returns null when there
            // is no match. This method does not call d0 on the item.
            for (int i = items.size()-1; i >=0 ; i--) {
                if (type== items.get(i).K()){
                    f_2 item=items.get(i);
                    items.remove(i);
                    return item;
                }
            }
        }
        return null;
    }

    public void closeLocker() {
        q0(1);
        l(b0_2.F(b0_2.p(b0_2.B(7,7,1.5f), b0_2.c(0, 1.4f)),b0_2.x(new Runnable() {
            @Override
            public void run() {
                E().d0();
            }
        })));
    }
}

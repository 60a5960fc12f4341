package app.board;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;

public class ClippedGroup extends Group {

    // === Draw Logic ===
    @Override
    public void t(Batch batch, float parentAlpha) {
        // The batch is flushed on both sides, so the children are submitted apart from sprites
        // queued before and after; they are drawn only when r(...) returns true.
        batch.flush();

        if (r(M(), O(), L(), A())) {
            super.t(batch, parentAlpha);
            batch.flush();
            s();
        }
    }
}

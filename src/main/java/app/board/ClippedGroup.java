package app.board;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;

public class ClippedGroup extends Group {

    // === Draw Logic ===
    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The batch is flushed on both sides, so the children are submitted apart from sprites
        // queued before and after; they are drawn only when clipBegin(...) returns true.
        batch.flush();

        if (clipBegin(getX(), getY(), getWidth(), getHeight())) {
            super.draw(batch, parentAlpha);
            batch.flush();
            clipEnd();
        }
    }
}

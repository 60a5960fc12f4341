package app.board;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class TextureImage extends Actor {

    // === Fields ===
    protected TextureRegion texture;

    // === Constructors ===
    public TextureImage(TextureRegion tex) {
        // A null region gives a 0 by 0 actor, and nothing is drawn for it.
        float width = 0;
        float height = 0;

        if (tex != null) {
            width = tex.c();
            height = tex.b();
        }
        setTextureSize(tex, width, height);
    }

    public TextureImage(TextureRegion tex, float width, float height) {
        setTextureSize(tex, width, height);
    }

    // === Texture Setup ===
    public void setTextureSize(TextureRegion tex, float width, float height) {
        texture = tex;
        super.x0(width, height);
    }

    // === Draw Logic ===
    @Override
    public void t(Batch batch, float parentAlpha) {
        // The fourth value is the smaller of y().d and parentAlpha, not their product, so 0.5 and
        // 0.5 give 0.5 rather than 0.25.
        batch.M(
                y().a,
                y().b,
                y().c,
                y().d > parentAlpha ? parentAlpha : y().d
        );

        if (texture != null) {
            batch.I(
                    texture,
                    M(),
                    O(),
                    C(),
                    D(),
                    L(),
                    A(),
                    1,
                    1,
                    F()
            );
        }
    }
}

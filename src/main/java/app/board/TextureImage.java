/*
 * Draws one texture region stretched to the actor's width and height and rotated about its origin;
 * the actor's scale is not applied, since 1 and 1 are passed. The one-argument constructor takes
 * the region's pixel size, or 0 by 0 for a null region, and draw skips a null region after setting
 * the batch colour.
 */
package app.board;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class TextureImage extends Actor {

    // === Fields ===
    protected TextureRegion texture;

    // === Constructors ===
    public TextureImage(TextureRegion tex) {
        float width = 0;
        float height = 0;

        if (tex != null) {
            width = tex.getRegionWidth();
            height = tex.getRegionHeight();
        }
        setTextureSize(tex, width, height);
    }

    public TextureImage(TextureRegion tex, float width, float height) {
        setTextureSize(tex, width, height);
    }

    // === Texture Setup ===
    public void setTextureSize(TextureRegion tex, float width, float height) {
        texture = tex;
        // Replaces the region and the size together; the region is not checked, so a null region
        // is accepted and draws nothing.
        super.setSize(width, height);
    }

    // === Draw Logic ===
    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The fourth value is the smaller of getColor().a and parentAlpha, not their product, so 0.5 and
        // 0.5 give 0.5 rather than 0.25.
        batch.setColor(
                getColor().r,
                getColor().g,
                getColor().b,
                getColor().a > parentAlpha ? parentAlpha : getColor().a
        );

        if (texture != null) {
            batch.draw(
                    texture,
                    getX(),
                    getY(),
                    getOriginX(),
                    getOriginY(),
                    getWidth(),
                    getHeight(),
                    1,
                    1,
                    getRotation()
            );
        }
    }
}

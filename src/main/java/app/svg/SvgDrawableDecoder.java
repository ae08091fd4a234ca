/*
 * Decodes SVG input streams with AndroidSVG into a BitmapDrawable, rasterized at the display
 * density of the given Resources. It declares only the image/svg+xml type. The constructor checks
 * SvgSupport and throws IllegalStateException with its message when support is unavailable, so
 * create and createDefault fail the same way. createDefault uses the system Resources.
 */
package app.svg;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import media.MediaDecoder;

import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;

public class SvgDrawableDecoder extends MediaDecoder {

    private final Resources resources;

    SvgDrawableDecoder(Resources resources) {
        this.resources = resources;
        ensureSupported();
    }

    public static SvgDrawableDecoder createDefault() {
        // Resources.getSystem supplies the system-wide display metrics, not those of any app's own
        // configuration.
        return create(Resources.getSystem());
    }

    public static SvgDrawableDecoder create(Resources resources) {
        return new SvgDrawableDecoder(resources);
    }

    private static void ensureSupported() {
        if (!SvgSupport.isAvailable()) {
            throw new IllegalStateException(SvgSupport.getMissingMessage());
        }
    }

    @Override
    public Drawable decode(String id, InputStream inputStream) {
        SVG svg;
        try {
            svg = SVG.getFromInputStream(inputStream);
        } catch (SVGParseException e) {
            // A parse failure is rethrown unchecked, keeping the original exception as the cause.
            throw new IllegalStateException("Exception decoding SVG", e);
        }

        float imageWidth = svg.getDocumentWidth();
        float imageHeight = svg.getDocumentHeight();
        // A document without a width or height (-1) takes its size from its view box, which is
        // then set as its size so it renders at that size too.
        if (imageWidth < 0 || imageHeight < 0) {
            RectF viewBox = svg.getDocumentViewBox();
            imageWidth = viewBox.width();
            imageHeight = viewBox.height();
            svg.setDocumentWidth(imageWidth);
            svg.setDocumentHeight(imageHeight);
        }

        DisplayMetrics metrics = resources.getDisplayMetrics();
        float density = metrics.density;

        // Pixel size is the document size times density, rounded to nearest: 25 units at density
        // 1.5 gives 37.5 + 0.5, so 38 px. ARGB_4444 stores 2 bytes per pixel.
        Bitmap bmp = Bitmap.createBitmap(
                (int) (imageWidth * density + 0.5f),
                (int) (imageHeight * density + 0.5f),
                Bitmap.Config.ARGB_4444
        );
        Canvas canvas = new Canvas(bmp);
        // Scaling by the same density maps document units onto the enlarged bitmap, so the drawing
        // fills it.
        canvas.scale(density, density);
        svg.renderToCanvas(canvas);

        // Passing the resources lets the drawable take its density from them.
        return new BitmapDrawable(resources, bmp);
    }

    @Override
    public Collection<String> supportedTypes() {
        return Collections.singleton("image/svg+xml");
    }
}

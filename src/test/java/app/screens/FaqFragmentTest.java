/*
 * Runs FaqFragment inside SettingsActivity against a local JDK HttpServer bound to the host and
 * port of the help URL resources, which serves a markdown page and a wide PNG. The first page
 * request gets 500, so the retry layout must show. After a retry the rendered text is checked, its
 * links are clicked, and the image is waited for and drawn to check that it is scaled to the text
 * width. Replies arrive on server threads, so waits alternate real sleeps with idling the main
 * looper.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import io.noties.markwon.core.spans.LinkSpan;
import io.noties.markwon.image.AsyncDrawable;
import io.noties.markwon.image.AsyncDrawableSpan;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import drink.water.SettingsActivity;
import drink.water.reminder.aquarium.R;

@RunWith(RobolectricTestRunner.class)
public class FaqFragmentTest {

    /**
     * Created inside the test and stopped in tearDown, so the port is released after each run.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void waitFor(View view) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about 5 seconds, then asserts, so a timeout fails on the
        // visibility mismatch.
        for (int i = 0; i < 250 && view.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void faqLoadsFromTheServerWithRetryAfterAFailure() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the FAQ server stand-in at the base URL setting; the first request fails
        URI url = URI.create(context.getString(R.string.remote_help_base_url) + context.getString(R.string.remote_help_path_url));
        AtomicInteger requests = new AtomicInteger();
        // A backlog of 0 leaves the connection queue length to the system default.
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        // An image three times as wide as the screen.
        server.createContext("/wide.png", exchange -> {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // Only the size matters: 3000 by 100 pixels.
            ImageIO.write(new BufferedImage(3000, 100, BufferedImage.TYPE_INT_RGB), "png", png);
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
        server.createContext(url.getPath(), exchange -> {
            // The page holds a heading, an in-app link, a link with a scheme no app handles, and
            // an image served by the same server.
            byte[] body = ("# Help\n\n[Fix it](show/dialog/HowToFixNotification)\n\n[Chat](nosuchapp://chat)\n\n"
                    + "![wide](" + url.resolve("/wide.png") + ")\n").getBytes(StandardCharsets.UTF_8);
            // incrementAndGet returns 1 only for the first request, so only that one gets 500, and
            // the body is still sent with it.
            exchange.sendResponseHeaders(requests.incrementAndGet() == 1 ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();

        Intent intent = new Intent(context, SettingsActivity.class).putExtra("fragmentName", FaqFragment.class.getName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // The failed first load must bring up the retry layout.
        waitFor(activity.findViewById(R.id.retryLyt));

        // The retry gets 200; the heading renders as plain "Help" and the retry layout hides
        // again.
        activity.findViewById(R.id.retryBtn).performClick();
        TextView content = activity.findViewById(R.id.tv_faq_content);
        waitFor(content);
        assertTrue(content.getText().toString().startsWith("Help"));
        assertEquals(View.GONE, activity.findViewById(R.id.retryLyt).getVisibility());

        // the help link opens the "not working" tips
        Spanned text = (Spanned) content.getText();
        LinkSpan[] links = text.getSpans(0, text.length(), LinkSpan.class);
        // Link order is not assumed; the link starting with "show" is the in-app one.
        LinkSpan help = links[0].getLink().startsWith("show") ? links[0] : links[1];
        help.onClick(content);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // a link that no installed app opens does nothing
        shadowOf(activity.getApplication()).checkActivities(true);
        (help == links[0] ? links[1] : links[0]).onClick(content);

        // the wide image, once loaded and drawn, fits the text's width
        AsyncDrawable image = text.getSpans(0, text.length(), AsyncDrawableSpan.class)[0].getDrawable();
        // Waits until the image has loaded with its 3000-pixel intrinsic width, which is wider
        // than the view.
        for (int i = 0; i < 250 && !(image.hasResult() && image.getResult().getIntrinsicWidth() > content.getWidth()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Drawing the view is what makes the span set the drawable's bounds.
        content.draw(new Canvas(Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888)));
        // The bounds must fill the text area inside the padding and keep the 3000 to 100 ratio;
        // for example, a width of 300 gives a height of 10, within 1 for rounding.
        int width = content.getWidth() - content.getPaddingStart() - content.getPaddingEnd();
        assertEquals(width, image.getResult().getBounds().width());
        assertEquals(100 * width / 3000, image.getResult().getBounds().height(), 1);
    }
}

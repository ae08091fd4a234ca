package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import drink.water.SettingsActivity;
import drink.water.reminder.aquarium.R;

@RunWith(RobolectricTestRunner.class)
public class FaqFragmentTest {

    private HttpServer server;

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void waitFor(View view) throws InterruptedException {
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
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            byte[] body = "# Help\n\n[Fix it](show/dialog/HowToFixNotification)\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(requests.incrementAndGet() == 1 ? 500 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();

        Intent intent = new Intent(context, SettingsActivity.class).putExtra("fragmentName", FaqFragment.class.getName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        waitFor(activity.findViewById(R.id.retryLyt));

        activity.findViewById(R.id.retryBtn).performClick();
        TextView content = activity.findViewById(R.id.tv_faq_content);
        waitFor(content);
        assertTrue(content.getText().toString().startsWith("Help"));
        assertEquals(View.GONE, activity.findViewById(R.id.retryLyt).getVisibility());

        // the help link opens the "not working" tips
        Spanned text = (Spanned) content.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

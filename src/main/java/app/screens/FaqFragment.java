/*
 * Fetches help content from a remote address and renders it as markdown into a text view. A
 * loading view, a retry view and the content view share the screen, and showState makes exactly
 * one of them visible. loadFaq switches to loading and starts the request. Its callback either
 * renders and shows the content or shows the retry view, whose button calls loadFaq again.
 * renderFaq builds a Markwon renderer with HTML, images with GIF decoding, image scaling to the
 * view's width, and a link handler that opens a device-specific dialog for one in-app link and
 * sends every other link to the system.
 */
package app.screens;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Locale;

import drink.water.PrefHelper;
import drink.water.reminder.aquarium.R;

import io.noties.markwon.AbstractMarkwonPlugin;
import io.noties.markwon.LinkResolver;
import io.noties.markwon.Markwon;
import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.html.HtmlPlugin;
import io.noties.markwon.image.AsyncDrawable;
import io.noties.markwon.image.ImageSize;
import io.noties.markwon.image.ImageSizeResolver;
import io.noties.markwon.image.ImagesPlugin;
import io.noties.markwon.image.gif.GifMediaDecoder;

import app.dialogs.NotWorkingDialog;
import app.listeners.FaqCallback;
import app.network.FaqRequest;

public class FaqFragment extends Fragment {
    /**
     * Screen states passed to showState.
     */
    private static int STATE_LOADING = 0;
    private static int STATE_ERROR = 1;
    private static int STATE_CONTENT = 2;

    private TextView contentText;
    private LinearLayout loadingLayout;
    private LinearLayout retryLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes. The view is still recreated,
        // and each onCreateView starts a fresh load.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.faq_fragment, container, false);

        this.contentText = rootView.findViewById(R.id.tv_faq_content);

        this.loadingLayout = rootView.findViewById(R.id.loadingLyt);
        this.retryLayout = rootView.findViewById(R.id.retryLyt);

        // The retry button restarts the whole load, beginning from the loading state.
        View retryButton = this.retryLayout.findViewById(R.id.retryBtn);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFaq();
            }
        });

        View feedbackButton = rootView.findViewById(R.id.btn_feedback);
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The feedback button hands off to PrefHelper's email helper with the host
                // activity.
                PrefHelper.sendFeedbackEmail(getActivity());
            }
        });

        // The load starts as soon as the view exists, so each recreated view fetches again.
        loadFaq();
        return rootView;
    }

    private void loadFaq() {
        showState(STATE_LOADING);
        // The address comes from two string resources: a base URL given to the request and a path
        // passed to load.
        FaqRequest request = new FaqRequest(getString(R.string.remote_help_base_url));
        request.load(getString(R.string.remote_help_path_url), new FaqCallback() {
            @Override
            public void onSuccess(String content) {
                // If renderFaq returns early for lack of a context, the content view is still
                // switched on.
                renderFaq(content);
                showState(STATE_CONTENT);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // The error and any returned body are ignored, and only the retry view is shown.
                showState(STATE_ERROR);
            }
        });
    }

    /**
     * Any value other than the three states leaves visibility unchanged.
     */
    private void showState(int loadingState) {
        if (loadingState == STATE_LOADING) {
            loadingLayout.setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.GONE);
            contentText.setVisibility(View.GONE);
        } else if (loadingState == STATE_ERROR) {
            loadingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
            contentText.setVisibility(View.GONE);
        } else if (loadingState == STATE_CONTENT) {
            loadingLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.GONE);
            contentText.setVisibility(View.VISIBLE);
        }
    }

    private void renderFaq(String content) {
        Context context = getContext();
        // Without a context no renderer can be built, so a result that arrives after the fragment
        // has detached is dropped.
        if (context == null) {
            return;
        }
        // A new renderer is built on each successful load, and the plugins are added in the order
        // listed.
        final Markwon markwon = Markwon.builder(context)
                .usePlugin(HtmlPlugin.create())
                .usePlugin(
                        ImagesPlugin.create(new ImagesPlugin.ImagesConfigure() {
                            @Override
                            public void configureImages(ImagesPlugin plugin) {
                                plugin.addMediaDecoder(GifMediaDecoder.create(true));
                                plugin.placeholderProvider(new ImagesPlugin.PlaceholderProvider() {
                                    @Override
                                    public Drawable providePlaceholder(AsyncDrawable imageItem) {
                                        // This placeholder is shown while an image loads and is
                                        // fixed at 100 by 100 pixels.
                                        Drawable placeholder = getResources().getDrawable(R.drawable.ic_default_image);
                                        placeholder.setBounds(0, 0, 100, 100);
                                        return placeholder;
                                    }
                                });
                            }
                        })
                )
                .usePlugin(new AbstractMarkwonPlugin() {
                    @Override
                    public void configureConfiguration(MarkwonConfiguration.Builder builder) {
                        // Scales images to fit the width of the text view
                        builder.imageSizeResolver(new ImageSizeResolver() {
                            @Override
                            public Rect resolveImageSize(AsyncDrawable imageItem) {
                                // The size given in the markup, or null when none was given.
                                ImageSize size = imageItem.getImageSize();
                                try {
                                    // This is the width the text can use. For example, a
                                    // 1080-pixel view with 40 pixels of padding on each side
                                    // leaves 1000.
                                    int availableWidth = contentText.getWidth() - contentText.getPaddingStart() - contentText.getPaddingEnd();
                                    // Sizes scale by the available width over the image's width,
                                    // multiplied first so the ratio keeps its fraction: 1000
                                    // pixels for a 2000-pixel image halve them. A zero intrinsic
                                    // width throws, and the catch leaves the bounds unchanged.
                                    int imageWidth = imageItem.getIntrinsicWidth();

                                    // When size is null, the width becomes the full available
                                    // width and the height is scaled. Otherwise both stored
                                    // dimensions are scaled.
                                    if (size == null)
                                        imageItem.getResult().setBounds(0, 0, availableWidth, imageItem.getIntrinsicHeight() * availableWidth / imageWidth);
                                    else
                                        imageItem.getResult().setBounds(0, 0, (int) size.width.value * availableWidth / imageWidth, (int) size.height.value * availableWidth / imageWidth);
                                } catch (Exception e) {
                                }

                                // The drawable's bounds after the attempt are returned, whether or
                                // not they were scaled.
                                return imageItem.getResult().getBounds();
                            }
                        });
                    }
                }).usePlugin(new AbstractMarkwonPlugin() {
                    @Override
                    public void configureConfiguration(MarkwonConfiguration.Builder builder) {
                        builder.linkResolver(new LinkResolver() {
                            @Override
                            public void resolve(View view, String link) {
                                // This one link is handled inside the app instead of being opened
                                // as an address.
                                if (link.equals("show/dialog/HowToFixNotification")) {
                                    // The dialog receives the device maker's name in lower case.
                                    String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
                                    // open custom dialog
                                    manufacturer = manufacturer.toLowerCase();
                                    new NotWorkingDialog(getActivity()).show(manufacturer);
                                } else {
                                    // Any other link is passed to ACTION_VIEW. If no installed app
                                    // handles it, the tap does nothing.
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(link));
                                    try {
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                }).build();
        // Parses the markdown and sets the result on the text view, and images arrive later
        // through the plugins above.
        markwon.setMarkdown(this.contentText, content);
    }
}

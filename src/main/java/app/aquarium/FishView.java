/*
 * Wraps one ImageView for a fish and keeps its image resource, a size that FishAnimator treats as
 * dp when centring, and a selected flag that FishAnimator's listeners set while an entry or swim
 * runs.
 */
package app.aquarium;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class FishView {
    private ImageView imageView;
    private Context context;
    private int imageResource;
    private int size = 70;
    private boolean selected = false;

    public FishView(Context context, int imageResource) {
        this.imageResource = imageResource;
        this.context = context;
        createImageView();
    }

    private void createImageView(){
        imageView = new ImageView(context);
        imageView.setImageResource(imageResource);
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Removes the click listener, blanks the image with resource 0 and hides the view.
     * setImageResource shows a new image but does not restore visibility.
     */
    public void clear(){
        imageView.setOnClickListener(null);
        imageView.setImageResource(0);
        imageView.setVisibility(View.GONE);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public int getImageResource() {
        return imageResource;
    }

    public int getSize() {
        return size;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
        imageView.setImageResource(imageResource);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setClickListener(View.OnClickListener onClickListener){
        imageView.setOnClickListener(onClickListener);
    }

    public void setPosition(float x, float y){
        imageView.setX(x);
        imageView.setY(y);
    }

    /**
     * Stores the number only, without resizing the ImageView.
     */
    public void setSize(int size) {
        this.size = size;
    }
}

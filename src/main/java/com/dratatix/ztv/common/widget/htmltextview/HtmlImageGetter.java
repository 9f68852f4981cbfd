/*
 * For each image, getDrawable returns an empty UrlDrawable at once while ImageLoader fetches the
 * picture in the background. The load callback then fills in the drawable's image, sizes it and
 * sets the container's text again so that the TextView lays out with the new bounds. When a load
 * fails, the drawable keeps no image and draws nothing.
 */
package com.dratatix.ztv.common.widget.htmltextview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Loads the images of an HTML text with ImageLoader, resolving relative URLs against baseUrl.
 * Each image starts empty and the text is laid out again once it has arrived.
 */
public class HtmlImageGetter implements Html.ImageGetter {

    private final TextView container;
    private final String baseUrl;

    public HtmlImageGetter(TextView container, String baseUrl) {
        this.container = container;
        this.baseUrl = baseUrl;
    }

    @Override
    public Drawable getDrawable(String source) {
        final UrlDrawable drawable = new UrlDrawable();
        ImageLoader.getInstance().loadImage(resolve(source), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Images wider than the text are scaled down to its width.
                int width = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
                // With 600 px of text width, a 1200 x 800 image gets scale 0.5 and is drawn at 600
                // x 400; smaller images, or a container not yet laid out, keep scale 1.
                float scale = width > 0 && loadedImage.getWidth() > width ? (float) width / loadedImage.getWidth() : 1f;
                drawable.image = new BitmapDrawable(container.getResources(), loadedImage);
                drawable.image.setBounds(0, 0, (int) (loadedImage.getWidth() * scale), (int) (loadedImage.getHeight() * scale));
                drawable.setBounds(drawable.image.getBounds());
                // Setting the same text again makes the TextView lay out anew, so the image spans
                // take the new bounds.
                container.setText(container.getText());
            }
        });
        return drawable;
    }

    private String resolve(String source) {
        try {
            // A relative source is joined to baseUrl's directory, and an absolute source stays as
            // it is; an unparsable URL returns source unchanged.
            return baseUrl == null ? source : new URL(new URL(baseUrl), source).toString();
        } catch (MalformedURLException e) {
            return source;
        }
    }

    private static class UrlDrawable extends BitmapDrawable {
        /**
         * Null until the load completes, so draw paints nothing before then.
         */
        private Drawable image;

        @Override
        public void draw(Canvas canvas) {
            if (image != null) {
                image.draw(canvas);
            }
        }
    }
}

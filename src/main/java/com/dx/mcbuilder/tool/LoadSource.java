/*
 * Loads "img_" + imageId + ".jpg" from App's storage reference into the ImageView through Glide,
 * showing a placeholder drawable until the image arrives.
 */
package com.dx.mcbuilder.tool;

import android.widget.ImageView;

import com.dx.mcbuilder.App;
import com.dx.mcbuilder.GlideApp;
import com.dx.mcbuilder.R;
import com.google.firebase.storage.StorageReference;

public class LoadSource {
    public static void loadImage(String imageId, ImageView target) {
        StorageReference imageRef = App.getImagesRes().child("img_" + imageId + ".jpg");
        GlideApp.with(App.getCtx())
                .load(imageRef)
                .placeholder(R.drawable.bg_placeholder_half)
                .into(target);
    }
}

/*
 * Shows a row of picked pictures and a button that opens the gallery, and keeps each accepted
 * picture in an insertion-ordered map. A gallery picture is keyed by its file path, a camera
 * result by a generated "photo" key. The host forwards results to onActivityResult, which decodes
 * the picture, stores it, adds a 160 by 160 thumbnail and calls notifyChanged. isEnabled then
 * holds once the map has any picture. encodeBitmap turns a single picture into the same Base64
 * text that BitmapScaler builds for a list.
 */
package com.renvevan.stock.ui.quota;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvevan.stock.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import unnamed.BitmapScaler;

/**
 * Type 5: pictures, taken (request 111) or picked from the gallery (request 112); the host
 * activity hands the results back through onActivityResult.
 */
public class QuotaTempType5new extends AbsQuotaTemp {
    private final LinkedHashMap<String, Bitmap> bitmaps = new LinkedHashMap<String, Bitmap>();
    private LinearLayout pictures;

    public QuotaTempType5new(Context context, int type) {
        super(context, type);
    }

    @Override
    protected void buildInputs() {
        // The thumbnail row is added first, so thumbnails come before the button.
        pictures = new LinearLayout(getContext());
        addView(pictures);
        Button pick = new Button(getContext());
        pick.setText(R.string.quota_pick_picture);
        pick.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click casts the context to Activity, so this view must be created with an
                // activity context or the pick throws a ClassCastException.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                ((Activity) getContext()).startActivityForResult(intent, 112);
            }
        });
        addView(pick);
    }

    public LinkedHashMap<String, Bitmap> getBitmapHashMap() {
        // The live map is returned, so a caller's changes alter what isEnabled sees.
        return bitmaps;
    }

    public String encodeBitmap(Bitmap bitmap) {
        ArrayList<Bitmap> one = new ArrayList<Bitmap>();
        one.add(bitmap);
        return BitmapScaler.encodeBitmaps(one);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        String key = null;
        if (requestCode == 111 && data.getExtras() != null) {
            bitmap = (Bitmap) data.getExtras().get("data");
            // Camera shots are numbered by the map's current size: with two pictures stored, the
            // next shot is "photo2".
            key = "photo" + bitmaps.size();
        } else if (requestCode == 112 && data.getData() != null) {
            // A gallery pick is read from the file path that BitmapScaler.getPath resolves, and
            // that path doubles as its key.
            key = BitmapScaler.getPath(getContext(), data.getData());
            bitmap = android.graphics.BitmapFactory.decodeFile(key);
        }
        // A failed decode or an unmatched request code leaves bitmap null, and then nothing is
        // stored or shown.
        if (bitmap != null) {
            bitmaps.put(key, bitmap);
            ImageView image = new ImageView(getContext());
            image.setImageBitmap(bitmap);
            pictures.addView(image, new LinearLayout.LayoutParams(160, 160));
            notifyChanged();
        }
    }

    @Override
    public boolean isEnabled() {
        return !bitmaps.isEmpty();
    }
}

/*
 * Builds a vertical screen in code, with an image filling the space above an Apply button.
 * onCreate starts loading MainActivity.selectedWallpaper into the image on a background thread, so
 * the button can be pressed before a bitmap arrives or after the load failed, and the click
 * handler copes with an empty image.
 */
package com.example.dildar.myapplication.activity;

import android.app.WallpaperManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.dildar.myapplication.fragment.FragmentWallpapersList;

import java.io.IOException;

/** Shows MainActivity.selectedWallpaper and sets it as the device wallpaper on "Apply". */
public class ApplyWallpaperMain extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final ImageView image = new ImageView(this);
        // Height 0 with weight 1 lets the image take all the height the button leaves.
        layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button apply = new Button(this);
        apply.setText("Apply");
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = "Wallpaper applied";
                // With no bitmap loaded, getDrawable() is null and getBitmap() throws
                // NullPointerException; catching RuntimeException turns that into the failure
                // toast, as does an IOException from setBitmap.
                try {
                    WallpaperManager.getInstance(ApplyWallpaperMain.this).setBitmap(((BitmapDrawable) image.getDrawable()).getBitmap());
                } catch (IOException | RuntimeException e) {
                    message = "Could not set the wallpaper";
                }
                Toast.makeText(ApplyWallpaperMain.this, message, Toast.LENGTH_SHORT).show();
            }
        });
        layout.addView(apply);
        setContentView(layout);
        FragmentWallpapersList.loadImage(MainActivity.selectedWallpaper, image);
    }
}

/*
 * Shows MainActivity's wallpaper entries as a grid of cropped thumbnails built entirely in code.
 * Each cell reads its entry's "url" and fetches it with loadImage, which downloads on a new thread
 * and posts either the bitmap or a toast back through the view. A tap stores the index and url in
 * MainActivity's static fields and asks the activity for an interstitial of type 1. ScreensTest
 * shows this ending in ApplyWallpaperMain, which reads selectedWallpaper.
 */
package com.example.dildar.myapplication.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.dildar.myapplication.activity.MainActivity;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** The wallpapers of this theme as a grid; a tap picks one and opens ApplyWallpaperMain. */
public class FragmentWallpapersList extends AppCompatDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be MainActivity, or this cast fails.
        final MainActivity activity = (MainActivity) getActivity();
        activity.app_bar.setVisibility(View.VISIBLE);
        activity.topLayout.setVisibility(View.VISIBLE);
        GridView grid = new GridView(activity);
        grid.setNumColumns(activity.gridSize);
        // Resource id 0 is never inflated, because getView is overridden and builds its own view.
        grid.setAdapter(new ArrayAdapter<JSONObject>(activity, 0, activity.listDataForWallpapers) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is ignored, so every bind creates a new ImageView and starts a new
                // download.
                ImageView image = new ImageView(getContext());
                // A fixed row height of 400 pixels with center crop keeps the cells the same size
                // whatever the image size.
                image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 400));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                loadImage(getItem(position).optString("url"), image);
                return image;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MainActivity.position = position;
                // This is set before showInterstitial, because the next screen reads
                // selectedWallpaper in its onCreate.
                MainActivity.selectedWallpaper = activity.listDataForWallpapers.get(position).optString("url");
                activity.interstitialType = 1;
                activity.showInterstitial();
            }
        });
        return grid;
    }

    /** Loads the image at url off the main thread into view, or shows a toast when it can't. */
    public static void loadImage(final String url, final ImageView view) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // openStream accepts any URL scheme the JVM supports, so file: URIs load too, as
                // the tests use.
                try (InputStream in = new URL(url).openStream()) {
                    // decodeStream returns null for data it can't decode, which leads to the same
                    // toast as an IOException.
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    Log.i("loadImage", url + ": " + e);
                }
                final Bitmap loaded = bitmap;
                // post runs the update on the view's UI thread, the only thread allowed to touch
                // it.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded != null) {
                            view.setImageBitmap(loaded);
                        } else {
                            Toast.makeText(view.getContext(), "Could not load the wallpaper", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }
}

package com.ixrotix.app.launcher;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixrotix.divide.enterprise.R;

import java.io.IOException;
import java.util.ArrayList;

import ixrotix.util.EtpLog;

/**
 * Picks the wallpaper among the bundled images: a tap on a swatch shows it large, "Set" makes it
 * the wallpaper.
 */
public class WallpaperChooser extends Activity implements View.OnClickListener {
    Bitmap bitmap;
    ImageView imageView;
    final ArrayList<Integer> images = new ArrayList<Integer>();
    WallpaperLoadTask loader;
    private int selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        images.add(R.drawable.launcher_wallpaper_blue);
        images.add(R.drawable.launcher_wallpaper_green);
        images.add(R.drawable.launcher_wallpaper_grey);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        root.addView(imageView, new LinearLayout.LayoutParams(-1, 0, 1f));
        LinearLayout swatches = new LinearLayout(this);
        for (int i = 0; i < images.size(); i++) {
            ImageView swatch = new ImageView(this);
            swatch.setImageResource(images.get(i));
            swatch.setTag(i);
            swatch.setOnClickListener(this);
            swatches.addView(swatch, new LinearLayout.LayoutParams(0, 120, 1f));
        }
        root.addView(swatches);
        Button set = new Button(this);
        set.setText(R.string.launcher_set_wallpaper);
        set.setId(R.id.launcher_set_wallpaper);
        set.setOnClickListener(this);
        root.addView(set);
        setContentView(root);
        select(0);
    }

    void select(int index) {
        selected = index;
        if (loader != null && loader.getStatus() != WallpaperLoadTask.Status.FINISHED) {
            loader.cancelDecoding();
        }
        loader = (WallpaperLoadTask) new WallpaperLoadTask(this).execute(index);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.launcher_set_wallpaper) {
            try {
                WallpaperManager.getInstance(this).setResource(images.get(selected));
                setResult(RESULT_OK);
            } catch (IOException | RuntimeException | LinkageError e) {
                EtpLog.warnWithThrowable("WallpaperChooser", "wallpaper not set", e);
            }
            finish();
        } else {
            select((Integer) v.getTag());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loader != null) loader.cancelDecoding();
    }
}

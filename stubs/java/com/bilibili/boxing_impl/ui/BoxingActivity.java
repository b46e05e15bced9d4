// Stand-in for Boxing (com.bilibili.boxing_impl): a plain picker listing MediaStore images or videos, with optional camera and crop.
package com.bilibili.boxing_impl.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.BoxingMediaLoader;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.utils.BoxingFileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class BoxingActivity extends Activity {
    private static final int REQUEST_CAMERA = 1;
    private static final int MAX_MULTI = 9;
    private final ArrayList<String> selected = new ArrayList<>();
    private boolean multi;
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String mode = in.getStringExtra(BoxingConfig.EXTRA_MODE);
        boolean video = BoxingConfig.Mode.VIDEO.name().equals(mode);
        multi = BoxingConfig.Mode.MULTI_IMG.name().equals(mode);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        root.addView(bar);
        addButton(bar, getText(android.R.string.cancel), v -> finish());
        if (in.getBooleanExtra(BoxingConfig.EXTRA_CAMERA, false)) addButton(bar, "Camera", v -> openCamera());
        if (multi) addButton(bar, getText(android.R.string.ok), v -> finishWith(selected));

        final ArrayList<String> paths = query(video, in.getBooleanExtra(BoxingConfig.EXTRA_GIF, false));
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new ArrayAdapter<String>(this, 0, paths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView img = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
                img.setLayoutParams(new AbsListView.LayoutParams(size, size));
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                img.setAlpha(selected.contains(paths.get(position)) ? 0.5f : 1f);
                BoxingMediaLoader.getInstance().displayThumbnail(img, paths.get(position), size, size);
                return img;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            String path = paths.get(position);
            if (!multi) {
                ArrayList<String> one = new ArrayList<>();
                one.add(video ? path : crop(path));
                finishWith(one);
            } else {
                if (!selected.remove(path) && selected.size() < MAX_MULTI) selected.add(path);
                view.setAlpha(selected.contains(path) ? 0.5f : 1f);
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private void addButton(LinearLayout bar, CharSequence text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        bar.addView(button);
    }

    private ArrayList<String> query(boolean video, boolean gif) {
        ArrayList<String> paths = new ArrayList<>();
        Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] columns = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE};
        try (Cursor c = getContentResolver().query(uri, columns, null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            while (c != null && c.moveToNext()) {
                if (!gif && "image/gif".equals(c.getString(1))) continue;
                if (c.getString(0) != null) paths.add(c.getString(0));
            }
        } catch (RuntimeException e) {
            // no media permission or no provider: an empty list
        }
        return paths;
    }

    private void openCamera() {
        String dir = BoxingFileHelper.getCacheDir(this);
        if (dir == null) return;
        cameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
        try {
            Uri out = FileProvider.getUriForFile(this, getPackageName() + ".file.provider", cameraFile);
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, out)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_CAMERA);
        } catch (RuntimeException e) {
            cameraFile = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile != null && cameraFile.exists()) {
            ArrayList<String> one = new ArrayList<>();
            one.add(crop(cameraFile.getAbsolutePath()));
            finishWith(one);
        }
    }

    /** Centre-crops to the requested aspect ratio into the crop destination; without a crop option the path is kept. */
    private String crop(String path) {
        // Cropping here is an automatic centre cut with no screen for the user, whereas Boxing
        // hands the image to the crop engine the app has set up, where the user picks the area.
        Uri dest = getIntent().getParcelableExtra(BoxingConfig.EXTRA_CROP_URI);
        if (dest == null || dest.getPath() == null) return path;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (bounds.outWidth / opts.inSampleSize > 2048 || bounds.outHeight / opts.inSampleSize > 2048) opts.inSampleSize *= 2;
        Bitmap src = BitmapFactory.decodeFile(path, opts);
        if (src == null) return path;
        float ax = getIntent().getFloatExtra(BoxingConfig.EXTRA_CROP_X, 0), ay = getIntent().getFloatExtra(BoxingConfig.EXTRA_CROP_Y, 0);
        int w = src.getWidth(), h = src.getHeight();
        if (ax > 0 && ay > 0) {
            if (w * ay > h * ax) w = (int) (h * ax / ay);
            else h = (int) (w * ay / ax);
        }
        Bitmap out = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
        File file = new File(dest.getPath());
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(file)) {
            out.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, os);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return path;
        }
    }

    private void finishWith(ArrayList<String> paths) {
        // The result is a list of path strings here, whereas Boxing returns its picked media as a
        // parcelable list of BaseMedia under this key.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(Boxing.EXTRA_RESULT, paths));
        finish();
    }
}

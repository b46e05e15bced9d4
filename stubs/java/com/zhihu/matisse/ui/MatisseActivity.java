// Stand-in for Matisse 0.5 (com.zhihu.matisse): a plain picker listing MediaStore images/videos, with filters, limits and optional camera.
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.SelectionSpec;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows one three-column grid of MediaStore images and videos, newest first, in place of Matisse's
 * album list and preview screens. Tapping a cell selects it after the filters and limits, and OK
 * or a camera shot ends the activity with a result.
 */
public class MatisseActivity extends Activity {
    private static final int REQUEST_CAPTURE = 1;
    private final SelectionSpec spec = SelectionSpec.getInstance();
    private final List<Item> items = new ArrayList<>();
    private final List<Item> selected = new ArrayList<>();
    private ArrayAdapter<Item> adapter;
    private File captureFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (spec.orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) setRequestedOrientation(spec.orientation);
        boolean images = false, videos = false;
        for (MimeType type : spec.mimeTypeSet) {
            images |= MimeType.isImage(type.toString());
            videos |= MimeType.isVideo(type.toString());
        }
        if (images) query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false);
        if (videos) query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        root.addView(bar);
        addButton(bar, getText(android.R.string.cancel), v -> finish());
        // Without a capture strategy the camera button is left out, where Matisse throws a
        // RuntimeException.
        if (spec.capture && spec.captureStrategy != null) addButton(bar, "Camera", v -> capture());
        // OK with nothing picked does nothing here; Matisse disables its apply button instead.
        addButton(bar, getText(android.R.string.ok), v -> {
            if (!selected.isEmpty()) finishWith(selected);
        });

        final int cell = getResources().getDisplayMetrics().widthPixels / 3;
        final int thumb = (int) (cell * spec.thumbnailScale);
        adapter = new ArrayAdapter<Item>(this, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout frame = (FrameLayout) convertView;
                if (frame == null) {
                    frame = new FrameLayout(getContext());
                    frame.setLayoutParams(new AbsListView.LayoutParams(cell, cell));
                    ImageView img = new ImageView(getContext());
                    img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    frame.addView(img, new FrameLayout.LayoutParams(cell, cell));
                    TextView badge = new TextView(getContext());
                    badge.setTextColor(Color.WHITE);
                    badge.setBackgroundColor(0xFF1E8AE8);
                    badge.setGravity(Gravity.CENTER);
                    frame.addView(badge, new FrameLayout.LayoutParams(cell / 5, cell / 5, Gravity.END | Gravity.TOP));
                }
                Item item = items.get(position);
                ImageView img = (ImageView) frame.getChildAt(0);
                if (spec.imageEngine != null) {
                    if (item.isGif()) spec.imageEngine.loadGifThumbnail(getContext(), thumb, null, img, item.uri);
                    else spec.imageEngine.loadThumbnail(getContext(), thumb, null, img, item.uri);
                }
                TextView badge = (TextView) frame.getChildAt(1);
                int index = selected.indexOf(item);
                badge.setVisibility(index < 0 ? View.GONE : View.VISIBLE);
                badge.setText(spec.countable ? String.valueOf(index + 1) : "\u2713");
                return frame;
            }
        };
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> toggle(items.get(position)));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private void addButton(LinearLayout bar, CharSequence text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        bar.addView(button);
    }

    private void query(Uri table, boolean video) {
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.SIZE, video ? MediaStore.Video.VideoColumns.DURATION : MediaStore.MediaColumns.SIZE};
        try (Cursor c = getContentResolver().query(table, columns, null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            while (c != null && c.moveToNext()) {
                String mime = c.getString(1);
                boolean wanted = false;
                for (MimeType type : spec.mimeTypeSet) wanted |= type.toString().equals(mime);
                if (!wanted || c.getString(2) == null) continue;
                long id = c.getLong(0);
                items.add(new Item(id, mime, ContentUris.withAppendedId(table, id), c.getString(2), c.getLong(3),
                        video ? c.getLong(4) : 0));
            }
        } catch (RuntimeException e) {
            // no media permission or no provider: nothing listed
        }
    }

    /** Selects or unselects, applying the filters and the per-type or overall limits. */
    private void toggle(Item item) {
        if (!selected.remove(item)) {
            for (Filter filter : spec.filters) {
                IncapableCause cause = filter.filter(this, item);
                if (cause != null) {
                    if (cause.form != IncapableCause.NONE && cause.message != null) Toast.makeText(this, cause.message, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (selected.size() >= limitFor(item)) {
                Toast.makeText(this, "Max " + limitFor(item), Toast.LENGTH_SHORT).show();
                return;
            }
            selected.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    private int limitFor(Item item) {
        if (spec.maxImageSelectable <= 0 && spec.maxVideoSelectable <= 0) return spec.maxSelectable;
        int limit = item.isVideo() ? spec.maxVideoSelectable : spec.maxImageSelectable;
        int sameKind = 0;
        for (Item s : selected) if (s.isVideo() == item.isVideo()) sameKind++;
        return selected.size() - sameKind + Math.max(limit, 0);
    }

    private void capture() {
        File dir = spec.captureStrategy.isPublic
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = getCacheDir();
        if (spec.captureStrategy.directory != null) dir = new File(dir, spec.captureStrategy.directory);
        dir.mkdirs();
        captureFile = new File(dir, "JPEG_" + System.currentTimeMillis() + ".jpg");
        try {
            Uri out = FileProvider.getUriForFile(this, spec.captureStrategy.authority, captureFile);
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, out)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_CAPTURE);
        } catch (RuntimeException e) {
            captureFile = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && captureFile != null && captureFile.exists()) {
            List<Item> shot = new ArrayList<>();
            shot.add(new Item(0, "image/jpeg", Uri.fromFile(captureFile), captureFile.getAbsolutePath(), captureFile.length(), 0));
            finishWith(shot);
        }
    }

    private void finishWith(List<Item> picked) {
        ArrayList<String> paths = new ArrayList<>();
        for (Item item : picked) paths.add(item.path);
        // The result carries only file paths; Matisse also puts the picked content URIs in it.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths));
        finish();
    }
}

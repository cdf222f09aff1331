// Stand-in for the yancy image-selector library's picker (not served by any registry): lists the jpg/jpeg/png
// files under external storage (recursive, bounded), lets the user tick up to the configured number and
// returns RESULT_OK with their paths as the ArrayList<String> extra "select_result". Views are built in code.
package com.yancy.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageSelectorActivity extends Activity {
    private static final int MAX_FILES = 500, MAX_DEPTH = 6;
    private final List<File> files = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private ImageConfig config;
    private Button okBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = ImageSelector.config;
        selected.addAll(config.pathList);
        getWindow().setStatusBarColor(config.steepToolBarColor);
        collect(Environment.getExternalStorageDirectory(), 0);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        okBtn = new Button(this);
        okBtn.setBackgroundColor(config.titleBgColor);
        okBtn.setTextColor(config.titleSubmitTextColor);
        okBtn.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImageSelector.EXTRA_RESULT, selected));
            finish();
        });
        root.addView(okBtn, new LinearLayout.LayoutParams(-1, -2));
        ListView list = new ListView(this);
        list.setAdapter(new Adapter());
        list.setOnItemClickListener((parent, view, position, id) -> {
            String path = files.get(position).getAbsolutePath();
            if (!selected.remove(path) && selected.size() < config.maxSize) selected.add(path);
            ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
            updateOk();
        });
        root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(root);
        updateOk();
    }

    private void updateOk() {
        okBtn.setText("OK (" + selected.size() + "/" + config.maxSize + ")");
    }

    private void collect(File dir, int depth) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File f : children) {
            if (files.size() >= MAX_FILES) return;
            String name = f.getName().toLowerCase();
            if (name.startsWith(".")) continue;
            if (f.isDirectory()) {
                if (depth < MAX_DEPTH) collect(f, depth + 1);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                files.add(f);
            }
        }
    }

    private class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                int px = (int) (56 * getResources().getDisplayMetrics().density);
                row = new LinearLayout(ImageSelectorActivity.this);
                row.setGravity(Gravity.CENTER_VERTICAL);
                ImageView thumb = new ImageView(ImageSelectorActivity.this);
                thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                row.addView(thumb, new LinearLayout.LayoutParams(px, px));
                CheckedTextView text = new CheckedTextView(ImageSelectorActivity.this);
                text.setGravity(Gravity.CENTER_VERTICAL);
                text.setPadding(px / 4, 0, px / 4, 0);
                row.addView(text, new LinearLayout.LayoutParams(0, px, 1));
            }
            File f = files.get(position);
            config.loader.displayImage(ImageSelectorActivity.this, f.getAbsolutePath(), (ImageView) row.getChildAt(0));
            CheckedTextView text = (CheckedTextView) row.getChildAt(1);
            text.setText(f.getName());
            boolean checked = selected.contains(f.getAbsolutePath());
            text.setChecked(checked);
            text.setCheckMarkDrawable(checked ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
            return row;
        }
    }
}

/*
 * Lets the user pick image files from external storage. onCreate reads the limit and starts
 * scan(), which walks the storage on a worker thread. The result goes to the main thread, which
 * fills folders and opens the folder with the most images. images holds the paths of the folder on
 * show and feeds the grid, while selected holds picks across all folders, so switching folders
 * through the chooseFolder popup keeps earlier picks. The confirm text shows the pick count
 * against the limit, and confirming returns selected.
 */
package com.gm.gmf.android.photo.imageloader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solderio.parent.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks up to "maxCount" (default 9) images from the device's storage, shown folder by folder.
 * The chosen files come back with RESULT_OK as a JSON array of absolute paths in the extra "path".
 */
public class SelectImageActivity extends Activity implements View.OnClickListener {
    /**
     * Deepest directory level that collect lists. The storage root is level 0, so folders up to
     * six levels below it are read and anything deeper is skipped.
     */
    private static final int MAX_DEPTH = 6;
    /**
     * Maps each folder path to the image paths found in it, in discovery order. Each list has at
     * least one entry, because a folder key is only added together with its first image.
     */
    private final Map<String, List<String>> folders = new LinkedHashMap<String, List<String>>();
    private final List<String> images = new ArrayList<String>();
    /**
     * Paths the user has picked, in pick order and across folders; this is what the confirm button
     * returns.
     */
    private final ArrayList<String> selected = new ArrayList<String>();
    private int maxCount;
    private GridView gridView;
    private TextView dirTxt, countTxt, confirmTxt;
    private final ImageAdapter adapter = new ImageAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atv_select);
        // A missing extra gives a limit of 9.
        maxCount = getIntent().getIntExtra("maxCount", 9);
        ((TextView) findViewById(R.id.title_text)).setText("选择图片");
        confirmTxt = (TextView) findViewById(R.id.tv_text);
        confirmTxt.setVisibility(View.VISIBLE);
        gridView = (GridView) findViewById(R.id.id_gridView);
        dirTxt = (TextView) findViewById(R.id.id_choose_dir);
        countTxt = (TextView) findViewById(R.id.id_total_count);
        gridView.setAdapter(adapter);
        findViewById(R.id.title_left).setOnClickListener(this);
        confirmTxt.setOnClickListener(this);
        findViewById(R.id.id_bottom_ly).setOnClickListener(this);
        // Shows a count of 0 against the limit before anything is picked.
        updateConfirm();
        scan();
    }

    /** Collects the image files of external storage, by folder, off the main thread. */
    private void scan() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The walk fills a local map so that folders is only touched on the main thread,
                // inside the posted runnable.
                final Map<String, List<String>> found = new LinkedHashMap<String, List<String>>();
                collect(Environment.getExternalStorageDirectory(), found, 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        folders.putAll(found);
                        String biggest = null;
                        for (String dir : folders.keySet()) {
                            // Strict greater-than keeps the first folder found on a tie, e.g. with
                            // two folders of 12 images each, the earlier one is chosen.
                            if (biggest == null || folders.get(dir).size() > folders.get(biggest).size()) biggest = dir;
                        }
                        if (biggest == null) {
                            Toast.makeText(SelectImageActivity.this, "没有找到图片", Toast.LENGTH_SHORT).show();
                        }
                        // With no images, biggest stays null, and showFolder(null) leaves an empty
                        // grid and a blank folder name.
                        showFolder(biggest);
                    }
                });
            }
        }).start();
    }

    private static void collect(File dir, Map<String, List<String>> found, int depth) {
        // The walk stops here past the depth limit, and for a directory that listFiles cannot
        // read, since listFiles returns null then.
        File[] files = dir == null || depth > MAX_DEPTH ? null : dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            // Names starting with a dot are skipped: hidden files, and hidden folders with
            // everything under them.
            if (f.getName().startsWith(".")) continue;
            if (f.isDirectory()) {
                collect(f, found, depth + 1);
            } else if (f.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|bmp)$")) {
                String parent = f.getParent();
                if (!found.containsKey(parent)) found.put(parent, new ArrayList<String>());
                found.get(parent).add(f.getAbsolutePath());
            }
        }
    }

    private void showFolder(String dir) {
        images.clear();
        // dir is either null or a key of folders, so this get finds a list.
        if (dir != null) images.addAll(folders.get(dir));
        dirTxt.setText(dir == null ? "" : new File(dir).getName());
        // The count is followed by a unit character, e.g. a folder of 12 images shows 12 and that
        // character.
        countTxt.setText(images.size() + "张");
        adapter.notifyDataSetChanged();
    }

    private void updateConfirm() {
        // E.g. 2 picks with a limit of 9 show as (2/9) after the label.
        confirmTxt.setText("完成(" + selected.size() + "/" + maxCount + ")");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left) {
            // Leaves without setting a result, so the caller gets the cancelled result code.
            finish();
        } else if (id == R.id.tv_text) {
            Intent data = new Intent();
            // An empty selection still returns RESULT_OK, with an empty JSON array.
            data.putExtra("path", new Gson().toJson(selected));
            setResult(RESULT_OK, data);
            finish();
        } else if (id == R.id.id_bottom_ly) {
            chooseFolder(v);
        }
    }

    private void chooseFolder(View anchor) {
        View view = LayoutInflater.from(this).inflate(R.layout.list_dir, null);
        ListView list = (ListView) view.findViewById(R.id.id_list_dir);
        // A snapshot of the folder keys in discovery order; a list position maps to its folder
        // through it.
        final List<String> dirs = new ArrayList<String>(folders.keySet());
        // The popup is full width and 70% of the screen height, e.g. 1920 px gives 1344 px. The
        // last argument makes it focusable.
        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDisplayMetrics().heightPixels * 7 / 10, true);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return dirs.size();
            }

            @Override
            public Object getItem(int position) {
                return dirs.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.list_dir_item, parent, false);
                }
                List<String> files = folders.get(dirs.get(position));
                ((TextView) convertView.findViewById(R.id.id_dir_item_name)).setText(new File(dirs.get(position)).getName());
                ((TextView) convertView.findViewById(R.id.id_dir_item_count)).setText(files.size() + "张");
                // The first image of a folder is its cover. get(0) always finds an entry, because
                // every folder list holds at least one path.
                ImageLoader.getInstance().displayImage("file://" + files.get(0),
                        (ImageView) convertView.findViewById(R.id.id_dir_item_image));
                return convertView;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the grid's contents change; selected is kept.
                showFolder(dirs.get(position));
                popup.dismiss();
            }
        });
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setAnimationStyle(R.style.anim_popup_dir);
        popup.showAsDropDown(anchor, 0, 0);
    }

    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public String getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are recycled, so everything below is set again for the new path.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.grid_item, parent, false);
            }
            final String path = getItem(position);
            final ImageView image = (ImageView) convertView.findViewById(R.id.id_item_image);
            final ImageView select = (ImageView) convertView.findViewById(R.id.id_item_select);
            // The placeholder goes in first, so a reused cell does not show its old picture while
            // the new one loads.
            image.setImageResource(R.drawable.pictures_no);
            ImageLoader.getInstance().displayImage("file://" + path, image);
            select.setImageResource(selected.contains(path) ? R.drawable.pictures_selected : R.drawable.picture_unselected);
            // A new listener is set on each bind and captures this cell's path and select icon.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selected.contains(path)) {
                        selected.remove(path);
                    } else if (selected.size() >= maxCount) {
                        Toast.makeText(SelectImageActivity.this, "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        selected.add(path);
                    }
                    select.setImageResource(selected.contains(path) ? R.drawable.pictures_selected : R.drawable.picture_unselected);
                    updateConfirm();
                }
            });
            return convertView;
        }
    }
}

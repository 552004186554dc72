/*
 * Edits and exports one photo file whose path arrives as the "bundle.image.path" extra. The photo
 * is shown sampled down in a ScaleImageView under the selected grid. Grid items switch the grid,
 * or offer pro when locked, and swatches or the colour chooser set the square colour. Cutting
 * decodes the full photo, renders the grid through the view into a cache JPEG and splits it into
 * three-column tiles. Tapping a tile exports it to the gallery and shares it. Work runs on io
 * threads and results come back on the main thread.
 */
package com.welrovik.instagrids.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.welrovik.basecomponents.adapters.BaseAdapter;
import com.welrovik.basecomponents.utils.Utils;
import com.welrovik.basecomponents.utils.glide.GlideMutableTransformation;
import com.welrovik.instagrids.R;
import com.welrovik.instagrids.adapters.GridsAdapter;
import com.welrovik.instagrids.adapters.SegmentsAdapter;
import com.welrovik.instagrids.models.GridsModel;
import com.welrovik.instagrids.models.SegmentModel;
import com.welrovik.instagrids.views.ColorPickerIcon;
import com.welrovik.instagrids.views.ColoredView;
import com.welrovik.instagrids.views.ScaleImageView;
import com.welrovik.instagrids.views.WatermarkImageView;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Preview screen: positions the photo of "bundle.image.path" under a grid, picks the grid and the
 * square colour, cuts the photo into tiles and exports them one by one.
 */
public class PreviewActivity extends BaseActivity implements ColorChooserDialog.ColorCallback {

    private String path;
    private ScaleImageView image;
    private GridsAdapter gridsAdapter;
    private List<GridsModel> grids;
    /**
     * Index into grids of the selected grid; it starts at the first grid and is kept across
     * populateGrids.
     */
    private int selectedGrid;
    private ViewGroup colors;
    private ColorPickerIcon picker;
    private SegmentsAdapter segmentsAdapter;
    /**
     * Set only after a successful cut; onBackPressed reads it.
     */
    private boolean isCut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity sets the layout here, so the lookups below find their views.
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra("bundle.image.path");
        image = findViewById(R.id.image);

        gridsAdapter = new GridsAdapter(R.layout.grid_item, this);
        ((RecyclerView) findViewById(R.id.grids)).setAdapter(gridsAdapter);
        gridsAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<GridsModel>() {
            @Override
            public void onItemClicked(GridsModel grid, int position, View v) {
                // A locked grid only offers pro; the selection stays as it was.
                if (grid.isLocked()) {
                    showBuyDialog(position);
                    return;
                }
                grids.get(selectedGrid).setIsSelected(false);
                grid.setIsSelected(true);
                selectedGrid = position;
                image.setGridMatrix(grid.getGridType());
                // The whole list is redrawn because two items changed: the old selection and the
                // new one.
                gridsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemLongClicked(GridsModel grid, int position, View v) {

            }
        });
        // Grids must be listed before loadPhoto, whose callback reads grids at selectedGrid.
        populateGrids();

        colors = findViewById(R.id.colors);
        TypedArray squareColors = getResources().obtainTypedArray(R.array.square_colors);
        // Swatch i gets colour i of the square_colors array, or white where the array is shorter
        // than the row of swatches. Each listener keeps its own colour value, so recycling the
        // array after the loop does not affect them.
        for (int i = 0; i < colors.getChildCount(); i++) {
            int color = squareColors.getColor(i, Color.WHITE);
            colors.getChildAt(i).setOnClickListener(v -> selectColor(color, v));
        }
        squareColors.recycle();
        picker = findViewById(R.id.picker);
        // The chooser's answer comes back through onColorSelection, which marks the picker as the
        // source.
        picker.setOnClickListener(v -> new ColorChooserDialog.Builder(this, R.string.square_color).show(this));

        segmentsAdapter = new SegmentsAdapter(R.layout.export_item, this);
        ((RecyclerView) findViewById(R.id.segments)).setAdapter(segmentsAdapter);
        segmentsAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<SegmentModel>() {
            @Override
            public void onItemClicked(SegmentModel segment, int position, View v) {
                export(segment, position);
            }

            @Override
            public void onItemLongClicked(SegmentModel segment, int position, View v) {

            }
        });
        findViewById(R.id.cut).setOnClickListener(v -> cut());

        loadPhoto();
    }

    /**
     * Shows the photo sampled down to about the screen width. The grid goes on after the photo,
     * since setImageBitmap resets it.
     */
    private void loadPhoto() {
        Single.fromCallable(() -> {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // The first decode only reads the size. Example: a 4000x3000 photo on a screen 1080
            // pixels wide gives 3000 / 1080 = 2, so it decodes at 2000x1500. A photo narrower than
            // the screen gives 0, which is raised to 1 for full size. The decoder rounds the
            // sample down to a power of two.
            options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / getResources().getDisplayMetrics().widthPixels);
            options.inJustDecodeBounds = false;
            // An unreadable file gives null, which fromCallable turns into an error, so the user
            // sees the message.
            return BitmapFactory.decodeFile(path, options);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(photo -> {
                    image.setImageBitmap(photo);
                    image.setGridMatrix(grids.get(selectedGrid).getGridType());
                }, t -> showMessage("Oops, the photo could not be opened"));
    }

    /**
     * Lists the grids anew, locked or not as the user is pro now, keeping the selection.
     */
    private void populateGrids() {
        // Each grid's lock follows the pro flag read now. selectedGrid is reused as an index, so
        // the same position stays selected in the new list.
        grids = GridsModel.populate(isProApp());
        grids.get(selectedGrid).setIsSelected(true);
        gridsAdapter.clear();
        gridsAdapter.addAll(grids);
    }

    @Override
    public void setIsProBought(boolean isProBought) {
        super.setIsProBought(isProBought);
        // gridsAdapter is null until onCreate has built it; before then only the flag is stored.
        if (gridsAdapter != null) {
            populateGrids();
        }
    }

    /**
     * Gives the squares the colour and shows the swatch or picker it came from as selected.
     */
    private void selectColor(int color, View selected) {
        image.setSquareColor(color);
        // Every swatch child must be a ColoredView. Only the tapped one is marked, and choosing
        // the picker unmarks them all.
        for (int i = 0; i < colors.getChildCount(); i++) {
            ((ColoredView) colors.getChildAt(i)).setIsPickerSelected(colors.getChildAt(i) == selected);
        }
        picker.setIsPickerSelected(picker == selected, color);
    }

    @Override
    public void onColorSelection(@NonNull ColorChooserDialog dialog, int selectedColor) {
        selectColor(selectedColor, picker);
    }

    @Override
    public void onColorChooserDismissed(@NonNull ColorChooserDialog dialog) {

    }

    /**
     * Cuts the grid out of the full-size photo into a JPEG in the app's storage and lists its
     * cells as tiles, numbered in posting order: the last cell is posted first.
     */
    private void cut() {
        // The pro flag and the line count are read on the main thread before the work moves to io.
        boolean watermark = !isProApp();
        int lines = image.getLines();
        File file = new File(getCacheDir(), "grid_" + System.currentTimeMillis() + ".jpg");
        // Decoded at full size here, not sampled like the preview.
        Single.fromCallable(() -> BitmapFactory.decodeFile(path))
                .flatMap(photo -> image.getGridBitmap(photo, true))
                .map(bitmap -> {
                    try (OutputStream out = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    }
                    List<SegmentModel> segments = new ArrayList<>();
                    // Always three columns and lines rows. Example: a 3000x2000 bitmap with two
                    // lines gives 1000x1000 cells. Then i = 4 is column 1, row 1, with bounds
                    // (1000, 1000, 2000, 2000) and number 6 - 4 = 2, while i = 0 gets number 6 and
                    // i = 5 gets number 1.
                    float width = bitmap.getWidth() / 3f;
                    float height = (float) bitmap.getHeight() / lines;
                    for (int i = 0; i < 3 * lines; i++) {
                        RectF bounds = new RectF(i % 3 * width, i / 3 * height, (i % 3 + 1) * width, (i / 3 + 1) * height);
                        segments.add(new SegmentModel(file.getPath(), bounds, false, 3 * lines - i, watermark));
                    }
                    // The tiles keep only the file path and their bounds, so the bitmap can go
                    // once the JPEG is written.
                    bitmap.recycle();
                    return segments;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> getProgressDialog().show())
                .doFinally(() -> getProgressDialog().dismiss())
                .subscribe(segments -> {
                    isCut = true;
                    segmentsAdapter.clear();
                    segmentsAdapter.addAll(segments);
                    // The editor is swapped for the tile list.
                    findViewById(R.id.editor).setVisibility(View.GONE);
                    findViewById(R.id.segments).setVisibility(View.VISIBLE);
                }, t -> showMessage("Oops, something went wrong"));
    }

    /**
     * Saves the tile, watermarked unless cut by a pro user, to the gallery and offers it for
     * sharing; the tile then shows as exported.
     */
    private void export(SegmentModel segment, int position) {
        Single.fromCallable(() -> {
            // target.get blocks until Glide has loaded the tile, which is why it runs inside the
            // io Single. Both caches are skipped, so each export decodes the tile anew from the
            // cut file.
            FutureTarget<Bitmap> target = Glide.with(this).asBitmap().load(segment)
                    .apply(new RequestOptions()
                            .transform(new GlideMutableTransformation(segment.getKey()))
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE))
                    .submit();
            Bitmap bitmap = target.get();
            if (segment.getWatermark()) {
                WatermarkImageView.drawLogo(this, new Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight());
            }
            // Time and tile number keep the names distinct; the tile numbered 3 ends in _3.jpg.
            String name = getString(R.string.app_name) + "_" + System.currentTimeMillis() + "_" + segment.getPosition() + ".jpg";
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            // The bitmap goes back to Glide only after the JPEG is written.
            Glide.with(this).clear(target);
            Utils.addImageJPEGToGallery(getContentResolver(), file.getPath(), name);
            return file;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> {
                    segment.setExported(true);
                    segmentsAdapter.notifyItemChanged(position);
                    // The authority must match a FileProvider declared in the manifest, and the
                    // read grant lets the chosen app open the file.
                    Intent share = new Intent(Intent.ACTION_SEND)
                            .setType("image/jpeg")
                            .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.welrovik.instagrids.activity.MainActivity$GenericFileProvider", file))
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(share, "Post the tile " + segment.getPosition()));
                }, t -> showMessage("Oops, the tile could not be saved"));
    }

    /**
     * Back to the gallery, which shows an ad after a cut and handles a cancel otherwise.
     */
    @Override
    public void onBackPressed() {
        // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity is brought forward and gets this
        // intent instead of a new one being made. The action tells it whether a cut was made.
        startActivity(new Intent(this, MainActivity.class)
                .setAction(isCut ? "action.show.ads" : "action.processing.cancel")
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }

    @Override
    protected int getActivityId() {
        return R.layout.activity_preview;
    }

    @Override
    protected View getRootView() {
        return findViewById(R.id.preview_parent);
    }

    @Override
    protected Intent getBackgroundServiceIntent(Activity activity) {
        // No background service for this screen.
        return null;
    }
}

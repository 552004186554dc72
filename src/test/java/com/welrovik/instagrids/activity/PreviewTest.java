/*
 * Tests PreviewActivity, which shows one photo in a ScaleImageView under a grid of three columns
 * and a chosen number of rows, cuts it into tiles and exports them. Each test starts from the
 * TestSupport device and a 900×600 red JPEG, and Glide is torn down afterwards. The helpers chain
 * together. photo waits until the view height matches the row count and item scrolls a list to a
 * bound position. cut selects a grid and presses Cut, then waits until 3 × rows tiles have
 * bitmaps. export clicks a tile and decodes the newest media-store image. NATIVE graphics mode
 * gives drawn bitmaps real pixels, so assertions can test colours.
 */
package com.welrovik.instagrids.activity;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.android.vending.billing.InAppBillingService;
import com.bumptech.glide.Glide;
import com.welrovik.instagrids.R;
import com.welrovik.instagrids.TestSupport;
import com.welrovik.instagrids.databinding.ExportItemBinding;
import com.welrovik.instagrids.models.ProModel;
import com.welrovik.instagrids.models.SegmentModel;
import com.welrovik.instagrids.views.ColorPickerIcon;
import com.welrovik.instagrids.views.ColoredView;
import com.welrovik.instagrids.views.ScaleImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.stream.IntStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private String photo;

    @Before
    public void setUp() throws Exception {
        TestSupport.device();
        photo = TestSupport.jpeg(tmp.getRoot(), "photo.jpg", 900, 600, 0xff0000).getPath();
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    private static PreviewActivity start(String path) {
        return Robolectric.buildActivity(PreviewActivity.class, new Intent().putExtra("bundle.image.path", path)).setup().get();
    }

    /** Waits for the photo under a grid of lines rows. */
    private static ScaleImageView photo(PreviewActivity a, int lines) {
        ScaleImageView image = a.findViewById(R.id.image);
        // The height must equal width / 3 × rows, so cells are square; for example, a 300-pixel
        // width with 2 rows gives 200.
        TestSupport.waitFor(() -> image.getDrawable() != null && image.getHeight() == (int) (image.getWidth() / 3f * lines));
        return image;
    }

    private static View item(PreviewActivity a, int list, int position) {
        RecyclerView view = a.findViewById(list);
        view.scrollToPosition(position);
        // Scrolling does not bind the holder at once, so the helper waits until one exists for
        // that position.
        TestSupport.waitFor(() -> view.findViewHolderForAdapterPosition(position) != null);
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Cuts with the grid at gridIndex and waits for every tile's image. */
    private static RecyclerView cut(PreviewActivity a, int gridIndex, int lines) {
        // Waiting for the one-row photo first makes the grid click land on a loaded image.
        photo(a, 1);
        item(a, R.id.grids, gridIndex).performClick();
        photo(a, lines);
        return cut(a, lines);
    }

    /** Cuts the photo as shown and waits for every tile's image. */
    private static RecyclerView cut(PreviewActivity a, int lines) {
        a.findViewById(R.id.cut).performClick();
        RecyclerView list = a.findViewById(R.id.segments);
        // Both conditions are needed because children appear before their tile bitmaps have
        // loaded.
        TestSupport.waitFor(() -> list.getChildCount() == 3 * lines && IntStream.range(0, 3 * lines).allMatch(i -> tile(list, i) != null));
        return list;
    }

    /** Two fingers on the image, spread apart around its center. */
    private static void pinch(View image, int action, float spread) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            // The two pointers sit at the centre, offset by ±spread horizontally, so a spread of
            // 10 puts them 20 pixels apart.
            at[i].x = image.getWidth() / 2f + (i == 0 ? -spread : spread);
            at[i].y = image.getHeight() / 2f;
        }
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static Bitmap tile(RecyclerView list, int i) {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) ((ViewGroup) list.getChildAt(i)).getChildAt(0)).getDrawable();
        return d == null ? null : d.getBitmap();
    }

    private static SegmentModel segment(RecyclerView list, int i) {
        return ((ExportItemBinding) DataBindingUtil.bind(list.getChildAt(i))).getSegment();
    }

    /** The background colour of tile i's number. */
    private static int number(RecyclerView list, int i) {
        // Child 1 of a tile's item view is its number label; export asserts it is coloured before
        // the click and transparent once the tile has been exported.
        return ((ColorDrawable) ((ViewGroup) list.findViewHolderForAdapterPosition(i).itemView).getChildAt(1).getBackground()).getColor();
    }

    private static int center(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** Exports tile i and gives back the saved image, after checking the gallery and share intent. */
    private static Bitmap export(PreviewActivity a, RecyclerView list, int i) {
        assertNotEquals(Color.TRANSPARENT, number(list, i));
        list.getChildAt(i).performClick();
        TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser must wrap an image/jpeg ACTION_SEND with an EXTRA_STREAM.
        assertEquals(Intent.ACTION_CHOOSER + " image/jpeg", chooser.getAction() + " " + send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        TestSupport.waitFor(() -> number(list, i) == Color.TRANSPARENT);
        try (Cursor c = a.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            // moveToLast takes the last row the query returns, which the test treats as the file
            // just saved.
            assertTrue(c.moveToLast());
            return BitmapFactory.decodeFile(c.getString(0));
        }
    }

    @Test
    public void pansDrawsGridCancelsAndZoomsUpToTheCap() {
        PreviewActivity a = start(photo);
        ScaleImageView image = photo(a, 1);
        // An intrinsic width of 900 shows the drawable is the full-size photo.
        assertEquals(900, image.getDrawable().getIntrinsicWidth());
        float x = image.getTranslateX();
        // A drag from x 100 to 60 must shift translateX by -40.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 50, 0));
        assertEquals(x - 40, image.getTranslateX(), 0.5);
        // a row counts when only its third cell is set
        float[] cells = new float[9];
        for (int lines = 1; lines <= 3; lines++) {
            cells[lines * 3 - 1] = 1;
            Matrix grid = new Matrix();
            grid.setValues(cells);
            image.setGridMatrix(grid);
            photo(a, lines);
        }
        // the lines take the grid colour over the red photo
        image.setGridColor(Color.GREEN);
        Bitmap shown = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(shown));
        // A point at one third of the width and half the height lies on the first vertical grid
        // line.
        assertTrue(Color.green(shown.getPixel(image.getWidth() / 3, image.getHeight() / 2)) > 150);

        a.onBackPressed();
        // Back sends an "action.processing.cancel" intent and finishes the activity.
        assertEquals("action.processing.cancel", shadowOf(a).getNextStartedActivity().getAction());
        assertTrue(a.isFinishing());

        a = start(photo);
        image = photo(a, 1);
        // after grid 2 and grid 1 again, pinching out stops at the fit scale plus 5, and Cut still works
        item(a, R.id.grids, 1).performClick();
        photo(a, 2);
        item(a, R.id.grids, 0).performClick();
        photo(a, 1);
        // For a 360-pixel-wide view, the cap is 0.6 + 5 = 5.6.
        float cap = image.getWidth() / 600f + 5;
        // The second pointer (index 1) goes down, and the moves then widen the spread from 12 to
        // 598 in steps of 2.
        pinch(image, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 10);
        for (int spread = 12; spread < 600; spread += 2) {
            pinch(image, MotionEvent.ACTION_MOVE, spread);
        }
        float[] matrix = new float[9];
        image.getImageMatrix().getValues(matrix);
        // matrix[0] is the x scale; it must stop at the cap, no more than 3% below it.
        assertTrue(matrix[0] <= cap && matrix[0] > cap / 1.03f);
        Bitmap grid = BitmapFactory.decodeFile(segment(cut(a, 1), 0).getPath());
        // The cut image is the visible width in photo pixels, for example 360 / 5.6 ≈ 64.
        assertEquals(image.getWidth() / matrix[0], grid.getWidth(), 1);

        // A path to a missing file ends in a snackbar instead of a photo.
        a = start(tmp.getRoot() + "/missing.jpg");
        TestSupport.idle();
        TextView snack = a.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Oops, the photo could not be opened", snack.getText().toString());
    }

    @Test
    public void lockedGridsOpenAfterPurchase() {
        PreviewActivity a = start(photo);
        photo(a, 1);
        RecyclerView grids = a.findViewById(R.id.grids);
        // Thirty-three grids are listed; grid 6 is drawn at alpha 0.3 and clicking it opens the
        // buy dialog.
        assertEquals(33, grids.getAdapter().getItemCount());
        item(a, R.id.grids, 6).performClick();
        MaterialDialog buy = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(buy.isShowing());
        assertEquals(0.3f, item(a, R.id.grids, 6).getAlpha(), 0);

        // With selling enabled, the positive button completes the purchase, grid 6 returns to
        // alpha 1, and selecting it paints it in the accent colour while grid 0 goes transparent.
        InAppBillingService.getInstance(a).setSelling(true);
        buy.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.waitFor(() -> item(a, R.id.grids, 6).getAlpha() == 1f);
        item(a, R.id.grids, 6).performClick();
        int accent = a.getResources().getColor(R.color.colorAccent);
        assertEquals(accent, ((ColorDrawable) item(a, R.id.grids, 6).getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) item(a, R.id.grids, 0).getBackground()).getColor());
    }

    @Test
    public void cutsColouredGridAndExportsWatermarkedTiles() {
        PreviewActivity a = start(photo);
        photo(a, 1);
        ViewGroup colors = a.findViewById(R.id.colors);
        ColorPickerIcon picker = a.findViewById(R.id.picker);
        picker.performClick();
        TestSupport.idle();
        // The colour chooser is shown as a fragment; the test finds it and calls onColorSelection
        // directly, which selects the picker icon.
        a.onColorSelection((ColorChooserDialog) a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ColorChooserDialog).findFirst().get(), Color.GREEN);
        assertTrue(picker.isPickerSelected());
        assertFalse(((ColoredView) colors.getChildAt(0)).isPickerSelected());
        // Clicking a preset swatch moves the selection off the picker icon.
        colors.getChildAt(1).performClick();
        assertTrue(((ColoredView) colors.getChildAt(1)).isPickerSelected());
        assertFalse(picker.isPickerSelected());

        // Grid 3 with one row gives a 600×200 cut image of three tiles; the middle tile covers x
        // 200 to 400.
        RecyclerView list = cut(a, 3, 1);
        SegmentModel middle = segment(list, 1);
        Bitmap grid = BitmapFactory.decodeFile(middle.getPath());
        assertEquals(600, grid.getWidth());
        assertEquals(200, grid.getHeight(), 2);
        assertEquals(new RectF(200, 0, 400, grid.getHeight()), middle.getBounds());
        // Tile numbers run in reverse, so tile 0 reads 3 and tile 2 reads 1.
        assertEquals("3 2 1", segment(list, 0).getTextPosition() + " 2 " + segment(list, 2).getTextPosition());
        assertTrue(Color.red(center(tile(list, 0))) > 200 && Color.red(center(tile(list, 1))) < 80);

        // An exported tile is 200 pixels wide, and the pixel 25 in from its right and bottom edges
        // must be bluish rather than red.
        Bitmap exported = export(a, list, 0);
        assertEquals(200, exported.getWidth());
        int logo = exported.getPixel(175, exported.getHeight() - 25);
        assertTrue(Color.blue(logo) > 128 && Color.red(logo) < 128);

        a.onBackPressed();
        // Back after a cut sends "action.show.ads" instead of the cancel intent.
        assertEquals("action.show.ads", shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void proUserCutsTwoRowsWithoutWatermark() {
        ProModel.setProBought(true);
        PreviewActivity a = start(photo);
        // With the pro flag set before start, grid 4 gives two rows and six tiles.
        RecyclerView list = cut(a, 4, 2);
        SegmentModel last = segment(list, 5);
        Bitmap grid = BitmapFactory.decodeFile(last.getPath());
        assertEquals(400, grid.getHeight(), 2);
        // The last tile (index 5) covers the bottom-right third, has position 1 and no watermark.
        assertEquals(new RectF(400, grid.getHeight() / 2f, 600, grid.getHeight()), last.getBounds());
        assertEquals(1, last.getPosition());
        assertFalse(last.getWatermark());
        assertTrue(Color.green(center(tile(list, 3))) < 60 && Color.green(center(tile(list, 4))) > 150);

        Bitmap exported = export(a, list, 5);
        // With no watermark, the same pixel keeps the red of the photo.
        assertTrue(Color.red(exported.getPixel(175, exported.getHeight() - 25)) > 200);
    }
}

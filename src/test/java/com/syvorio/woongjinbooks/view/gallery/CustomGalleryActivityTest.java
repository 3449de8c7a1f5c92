/*
 * Checks the image picker grid against a fake MediaStore. The nested Media provider keeps a files
 * table in an in-memory SQLite database. add() makes a file of the requested size in the cache
 * directory and inserts its row, so the activity reads real paths and sizes. Tests tap cells, read
 * the selection numbers back with numbers(), and check what GallerySingleton holds after Done or
 * Close. The singleton is cleared in setUp because it carries picks between activities and tests.
 */
package com.syvorio.woongjinbooks.view.gallery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvorio.woongjinbooks.Host;
import com.syvorio.woongjinbooks.R;
import com.syvorio.woongjinbooks.data.CustomGallery;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomGalleryActivityTest {
    /**
     * 1 MiB. Two 30 * MB files give 62914560 bytes, over the 50 MB cap the app's toast names.
     */
    private static final long MB = 1024 * 1024;
    /**
     * The application Media was last registered for. Other test classes call addImage too, and the
     * same check keeps registration once per test application.
     */
    private static Object mediaOf;

    /** The device's MediaStore files table, as SQLite holds it there. */
    public static class Media extends ContentProvider {
        private SQLiteDatabase db;

        @Override public boolean onCreate() {
            // create(null) opens an in-memory database, so a newly registered provider always
            // starts empty. The columns use the same names as the MediaStore constants the rows
            // are written with.
            db = SQLiteDatabase.create(null);
            db.execSQL("create table files (_id integer primary key, _data text, date_added integer, media_type integer,"
                    + " mime_type text, title text)");
            return true;
        }

        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // The uri is ignored: every query, whatever its content URI, reads the one files
            // table, and the caller's projection, selection and order are passed through.
            return db.query("files", columns, where, args, null, null, order);
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // Returns the requested uri with the new row id appended.
            return ContentUris.withAppendedId(uri, db.insert("files", null, values));
        }

        /**
         * The remaining operations do nothing; the tests only insert and query.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Before
    public void setUp() {
        Host.start();
        GallerySingleton.INSTANCE.listClear();
    }

    /** A file of that size on the device, listed by MediaStore as an image; returns its path. */
    public static String addImage(String name, long dateAdded, long size) throws Exception {
        return add(name, dateAdded, size, FileColumns.MEDIA_TYPE_IMAGE);
    }

    private static String add(String name, long dateAdded, long size, int mediaType) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a fresh application, so a different application means the
        // provider must be registered again. The reference comparison keeps it to one registration
        // per test.
        if (mediaOf != app) Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        mediaOf = app;
        File file = new File(app.getCacheDir(), name);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // setLength gives the file exactly the requested length without writing any content.
            raf.setLength(size);
        }
        ContentValues row = new ContentValues();
        row.put(FileColumns.DATA, file.getAbsolutePath());
        row.put(FileColumns.DATE_ADDED, dateAdded);
        row.put(FileColumns.MEDIA_TYPE, mediaType);
        // Only path, date and media type are set; mime_type and title stay null.
        app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), row);
        return file.getAbsolutePath();
    }

    /** The user's tap on a grid cell, then the time the grid takes to accept the next tap. */
    public static void tap(Activity gallery, int position) {
        // Idle first so the grid has laid out and the view holder for the position exists.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) gallery.findViewById(R.id.rv_image)).findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    private static List<CustomGallery> items(Activity gallery) {
        return ((ImageListRecyclerAdapter) ((RecyclerView) gallery.findViewById(R.id.rv_image)).getAdapter()).getItems();
    }

    private static List<String> paths(List<CustomGallery> images) {
        return images.stream().map(CustomGallery::getSdcardPath).collect(Collectors.toList());
    }

    /** The numbers the cells show, "" where none. */
    private static String numbers(Activity gallery) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = gallery.findViewById(R.id.rv_image);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < items(gallery).size(); i++) {
            TextView number = grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_number_selected);
            // A hidden number is written as "-". For example, "2-1" means cell 0 shows 2, cell 1
            // shows nothing and cell 2 shows 1.
            shown.append(number.isShown() ? number.getText() : "-");
        }
        return shown.toString();
    }

    private static CustomGalleryActivity open() {
        return Robolectric.buildActivity(CustomGalleryActivity.class).setup().get();
    }

    @Test
    public void imagesNewestFirstNumberedAndDoneHandsOverTheSelection() throws Exception {
        // The dates are out of order and a video is the newest row, so the expected order shows
        // the grid sorts by date_added descending and keeps images only.
        String older = addImage("older.jpg", 100, 10);
        add("clip.mp4", 300, 10, FileColumns.MEDIA_TYPE_VIDEO);
        String newest = addImage("newest.jpg", 250, 10);
        String newer = addImage("newer.jpg", 200, 10);
        CustomGalleryActivity gallery = open();
        assertEquals(List.of(newest, newer, older), paths(items(gallery)));

        // Position 2 (older) then position 0 (newest) are numbered 1 and 2 in tap order, shown as
        // "2-1".
        tap(gallery, 2);
        tap(gallery, 0);
        assertEquals("2-1", numbers(gallery));

        gallery.findViewById(R.id.btn_finish).performClick();
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        List<CustomGallery> picked = GallerySingleton.INSTANCE.getListSelectedImage();
        // The handed-over list follows pick order, not grid order, and each item carries its
        // number as a string.
        assertEquals(List.of(older, newest), paths(picked));
        assertEquals("2", picked.get(1).getOrderSelected());
    }

    @Test
    public void atMostFourImagesAndFiftyMegabytes() throws Exception {
        // The two 30 MB images head the grid, followed by four 1-byte images dated 499 down to 496
        // at positions 2 to 5.
        addImage("big1.jpg", 600, 30 * MB);
        addImage("big2.jpg", 500, 30 * MB);
        for (int i = 1; i <= 4; i++) addImage("small" + i + ".jpg", 500 - i, 1);
        CustomGalleryActivity gallery = open();

        // The first big image is accepted. The second would bring the total to 60 MB, so it is
        // refused with the size toast and stays unnumbered.
        tap(gallery, 0);
        tap(gallery, 1);
        assertEquals("사진은 최대 50MB까지 업로드가 가능합니다. 다시 한번 확인해주세요.", ShadowToast.getTextOfLatestToast());

        // Positions 2 to 4 are accepted, making four picks. Position 5 is refused with the count
        // toast, giving "1-234-".
        for (int i = 2; i <= 5; i++) tap(gallery, i);
        assertEquals("사진은 최대 4개까지 선택이 가능합니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("1-234-", numbers(gallery));
    }

    @Test
    public void deselectingRenumbersTheLaterPicks() throws Exception {
        // Dates 1 to 4 put p4 first, so positions 0 to 3 hold p4, p3, p2 and p1.
        for (int i = 1; i <= 4; i++) addImage("p" + i + ".jpg", i, 1);
        CustomGalleryActivity gallery = open();
        // Taps on 3, 1 and 0 get numbers 1, 2 and 3, shown as "32-1".
        for (int i : new int[] {3, 1, 0}) tap(gallery, i);
        assertEquals("32-1", numbers(gallery));

        // Deselecting the first pick at position 3 moves each later pick down by one, giving
        // "21--"; the next tap then gets number 3.
        tap(gallery, 3);
        assertEquals("21--", numbers(gallery));
        tap(gallery, 2);
        assertEquals("213-", numbers(gallery));
    }

    @Test
    public void earlierPicksComeBackSelectedAndCloseKeepsThem() throws Exception {
        String kept = addImage("kept.jpg", 2, 1);
        addImage("other.jpg", 1, 1);
        // A pick from an earlier visit, numbered "1", must come back ticked when the grid opens.
        GallerySingleton.INSTANCE.setListSelectedImage(List.of(new CustomGallery(kept, "1", true, false, "")));
        CustomGalleryActivity gallery = open();
        // The new pick continues the numbering at 2.
        tap(gallery, 1);
        assertEquals("12", numbers(gallery));

        gallery.findViewById(R.id.btn_close).performClick();
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gallery).getResultCode());
        // Close restores the list as it was before opening, dropping the pick made during this
        // visit.
        assertEquals(List.of(kept), paths(GallerySingleton.INSTANCE.getListSelectedImage()));

        // the grid filled again with the same picks holds each pick once, in its order
        ImageListRecyclerAdapter adapter = new ImageListRecyclerAdapter(gallery);
        List<CustomGallery> picks = List.of(new CustomGallery("b", "2", true, false, ""), new CustomGallery("a", "1", true, false, ""));
        // Filling twice with the same picks must not duplicate them, and getSelectedList orders by
        // number, so "a" (1) comes before "b" (2).
        adapter.updateGalleryItem(picks);
        adapter.updateGalleryItem(picks);
        assertEquals(List.of("a", "b"), paths(adapter.getSelectedList()));
    }
}

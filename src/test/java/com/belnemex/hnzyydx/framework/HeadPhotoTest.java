/*
 * Drives the head photo flows through the real activities. The Gallery provider, registered under
 * MediaStore.AUTHORITY, answers the gallery query and serves the camera's output file. A
 * ResolveInfo makes the capture intent resolvable, and each test starts logged in as student1. A
 * picture is a solid-color JPEG that crop passes through CropImage, and shows checks it by
 * sampling the centre pixel of the displayed bitmap. Each test uses its own color (red, blue,
 * green), so a match points to that test's picture. The camera path recreates the activity before
 * the result arrives, so whatever the screen needs to find the picture must survive the recreate.
 */
package com.belnemex.hnzyydx.framework;

import static com.belnemex.hnzyydx.AppDriver.click;
import static com.belnemex.hnzyydx.AppDriver.logIn;
import static com.belnemex.hnzyydx.AppDriver.next;
import static com.belnemex.hnzyydx.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import com.belnemex.hnzyydx.AppDriver;
import com.belnemex.hnzyydx.R;
import com.belnemex.hnzyydx.framework.activity.LoginActivity;
import com.belnemex.hnzyydx.framework.activity.MainActivity;
import com.belnemex.hnzyydx.framework.activity.PersonalInfoActivity;
import com.belnemex.hnzyydx.photoselector.crop.CropImage;
import com.belnemex.hnzyydx.photoselector.ui.PhotoSelectorActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The head photo: taken with the camera or picked from the gallery, cropped, uploaded and shown. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeadPhotoTest {

    @Rule
    public final TestRule server = AppDriver.serverStandIn();

    /**
     * Static because Robolectric, not the test, creates the provider; setUp must write it before
     * the provider is set up, and query reads it.
     */
    private static File galleryPhoto;

    /** The device's gallery: one green photo. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only the DATA column is offered, and projection, selection and sort are ignored, so
            // every query sees exactly one photo.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{galleryPhoto.getPath()});
            return cursor;
        }

        /**
         * Files passed to call, in arrival order; a file's index plus one is the id at the end of
         * the uri it was given.
         */
        private final java.util.List<File> scanned = new java.util.ArrayList<File>();

        /** A media scan, which Android asks for a camera's file output: the file gets a content uri. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned.add(new File(arg));
            Bundle out = new Bundle();
            // Example: the first scanned file makes scanned.size() 1, so its uri ends in 1, and
            // openFile subtracts 1 to find it at index 0.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + scanned.size()));
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // An id that call never handed out throws IndexOutOfBoundsException, and a last
            // segment that is not a number throws NumberFormatException.
            return ParcelFileDescriptor.open(scanned.get(Integer.parseInt(uri.getLastPathSegment()) - 1),
                    ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports JPEG, which matches what photo writes.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes through insert, delete and update are not served: insert gives no uri and the
            // other two change no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Set first, so any screen that reads the storage state finds it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        galleryPhoto = photo(Color.GREEN, File.createTempFile("gallery", ".jpg"));
        // Registering under the media authority routes the app's MediaStore queries and file opens
        // to Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Makes ACTION_IMAGE_CAPTURE resolve to an activity, so a lookup for a camera finds one
        // and the capture intent is recorded as started.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(capture, camera);
        // Logs in before each test, so every screen starts with a user whose head can be changed.
        logIn(Robolectric.setupActivity(LoginActivity.class), "student1", "pass1");
    }

    /**
     * Writes a solid 400 by 300 picture of the color into the file and returns that same file, so
     * it can be used in one expression.
     */
    private static File photo(int color, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo(color, out);
        }
        return file;
    }

    private static void photo(int color, java.io.OutputStream out) {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // At quality 95 a flat color stays close to its value; shows allows for the small drift.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
    }

    private static boolean shows(ImageView view, int color) {
        Drawable drawable = view.getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Each channel must be within 40 of the target. For Color.RED, a pixel of (230, 20, 10)
        // passes, but (200, 0, 0) fails because 255 - 200 = 55.
        return Math.abs(Color.red(pixel) - Color.red(color)) < 40 && Math.abs(Color.green(pixel) - Color.green(color)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    /** Crops what the cropper was given, as a person taps its save. */
    private static void crop(Activity from, int request) {
        // Peeked, not taken, so next can still find the started cropper; the intent is kept to
        // answer the same request.
        Intent cropIntent = shadowOf(from).peekNextStartedActivityForResult().intent;
        CropImage crop = next(from, CropImage.class).get();
        click(crop, R.id.save_photo_view);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // Hands the cropper's result intent to the activity that started it, as the system does
        // once the cropper finishes.
        shadowOf(from).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
    }

    /** Takes a picture with the camera while the screen is remade, as a phone may do, and crops it. */
    private static <T extends Activity> T takePicture(ActivityController<T> controller, int color) throws Exception {
        // Needs the head dialog to be the latest dialog, which is why callers first wait for
        // earlier dialogs or loading views to clear.
        ShadowDialog.getLatestDialog().findViewById(R.id.take_picture).performClick();
        // Takes the capture intent off the started list, so the later peek in crop finds the crop
        // request next.
        Intent capture = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The app decides where the camera writes; writing through the content resolver serves
        // that uri whether it is a file or a content uri.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (java.io.OutputStream out = controller.get().getContentResolver().openOutputStream(output)) {
            photo(color, out); // the camera saves its picture
        }
        // The result goes to the new instance, so the output uri must survive the activity being
        // remade.
        T remade = controller.recreate().get();
        // Null data, as a camera returns when EXTRA_OUTPUT was given; the picture exists only at
        // the output uri.
        shadowOf(remade).receiveResult(capture, Activity.RESULT_OK, null);
        crop(remade, 4);
        return remade;
    }

    @Test
    public void aPictureTakenFromTheSideMenuBecomesTheHeadEverywhere() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // the update check's dialog comes first, so that the head dialog is the latest
        waitUntil(() -> controller.get().findViewById(R.id.update_progress).getVisibility() != android.view.View.VISIBLE);
        click(controller.get(), R.id.personal_head_image);
        MainActivity main = takePicture(controller, Color.RED);
        ImageView head = (ImageView) main.findViewById(R.id.personal_head_image);
        // Polls until the side menu's head shows the red picture.
        waitUntil(() -> shows(head, Color.RED));

        // A PersonalInfoActivity started after the change must load the same red head on its own.
        PersonalInfoActivity info = Robolectric.setupActivity(PersonalInfoActivity.class);
        waitUntil(() -> shows((ImageView) info.findViewById(R.id.head_icon), Color.RED));
    }

    @Test
    public void aPictureTakenInPersonalInformationBecomesTheHead() throws Exception {
        ActivityController<PersonalInfoActivity> controller = Robolectric.buildActivity(PersonalInfoActivity.class).setup();
        // Waits for net_state_view to leave VISIBLE before the head is clicked.
        waitUntil(() -> controller.get().findViewById(R.id.net_state_view).getVisibility() != android.view.View.VISIBLE);
        click(controller.get(), R.id.head_icon);
        PersonalInfoActivity info = takePicture(controller, Color.BLUE);
        waitUntil(() -> shows((ImageView) info.findViewById(R.id.head_icon), Color.BLUE));
    }

    @Test
    public void aGalleryPictureFromPersonalInformationIsTheHeadAtTheNextStart() throws Exception {
        PersonalInfoActivity info = Robolectric.setupActivity(PersonalInfoActivity.class);
        waitUntil(() -> info.findViewById(R.id.net_state_view).getVisibility() != android.view.View.VISIBLE);
        click(info, R.id.head_icon);
        ShadowDialog.getLatestDialog().findViewById(R.id.local_picture).performClick();
        // Peeked so next can still find PhotoSelectorActivity; the intent is kept to deliver the
        // pick result later.
        Intent pick = shadowOf(info).peekNextStartedActivityForResult().intent;
        PhotoSelectorActivity gallery = next(info, PhotoSelectorActivity.class).get();
        GridView photos = (GridView) gallery.findViewById(R.id.gv_photos_ar);
        // Gallery.query yields one row, so the grid holds exactly one photo.
        assertEquals(1, photos.getAdapter().getCount());
        photos.performItemClick(null, 0, 0);
        // Here the selector, not the personal information screen, starts the cropper, so crop
        // works on the selector, whose own result then goes back to info.
        crop(gallery, 1);
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        waitUntil(() -> shows((ImageView) info.findViewById(R.id.head_icon), Color.GREEN));

        // A new MainActivity stands for the next start and must show the green head without
        // another pick.
        MainActivity nextStart = Robolectric.setupActivity(MainActivity.class);
        waitUntil(() -> shows((ImageView) nextStart.findViewById(R.id.personal_head_image), Color.GREEN));
    }
}

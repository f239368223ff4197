/*
 * Drives PhotoChooser as a real Robolectric activity and reads what it sends back to Unity. A test
 * first calls a static entry (choosePhoto or takePhoto), which makes the Unity activity start
 * PhotoChooser; open() builds the chooser from that started intent, and started() records the
 * picker or camera intent the chooser launched in turn. answer() feeds a result back, message()
 * waits for the chooser to finish and post exactly one Unity message, and saved() decodes the JPEG
 * whose path sits inside an OnSuccess message. Native graphics mode lets bitmaps really be encoded
 * and decoded, so sizes and colours can be checked.
 */
package com.valtavik.imageSelector;

import static android.Manifest.permission.CAMERA;
import static android.app.Activity.RESULT_OK;
import static android.graphics.Color.BLUE;
import static android.graphics.Color.GREEN;
import static android.graphics.Color.RED;
import static com.valtavik.UnityTest.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.valtavik.UnityTest;
import com.valtavik.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoChooserTest {
    /**
     * A success message carries the saved file path between the opening parenthesis and a closing
     * one, which saved() strips off.
     */
    private static final String OK = "PhotoPickerAndroid.OnSuccess(", FAIL = "PhotoPickerAndroid.OnFail(";
    private static final String CANCEL = "PhotoPickerAndroid.OnCancel()";
    private Activity unity;
    private PhotoChooser chooser;
    /**
     * The intent the chooser last started for a result, or null; set by started() and reused by
     * target() and answer().
     */
    private Intent request;

    @Before
    public void startUnity() {
        unity = UnityTest.startUnity();
    }

    /** Runs a PhotoChooser (Unity's by default); request: what it started, or null. */
    private void open(Intent intent) {
        // setup() runs create, start and resume, so whatever the chooser launches while starting
        // is already queued when started() looks.
        chooser = Robolectric.buildActivity(PhotoChooser.class, intent).setup().get();
        started();
    }

    private void open() {
        open(shadowOf(unity).getNextStartedActivityForResult().intent);
    }

    private void choose(boolean editing) {
        choose(editing, 100);
    }

    /**
     * The same size is passed for width and height, so the saved image must fit a size x size box.
     */
    private void choose(boolean editing, int size) {
        PhotoChooser.choosePhoto("pick", size, size, editing, null);
        open();
    }

    private Intent started() {
        // Each call pops the next started intent, so calling again after a permission result picks
        // up the camera intent that followed it.
        IntentForResult next = shadowOf(chooser).getNextStartedActivityForResult();
        return request = next == null ? null : next.intent;
    }

    private Intent target(String action) {
        // The started intent carries the picker or camera intent under EXTRA_INTENT; the test
        // fails if that inner intent's action differs.
        Intent intent = request.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(action, intent.getAction());
        return intent;
    }

    private static void idleUntil(BooleanSupplier done) throws Exception {
        // At most 250 rounds, each advancing the main looper 10 ms of fake time and sleeping 20 ms
        // of real time for background work, so about five seconds at worst; on timeout it returns
        // quietly and the following asserts fail.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(20);
        }
    }

    private String message() throws Exception {
        // Waits for both the finish and the message, because either can come first.
        idleUntil(() -> chooser.isFinishing() && unityMessages().size() > 0);
        assertTrue(chooser.isFinishing());
        assertEquals(1, unityMessages().size());
        return unityMessages().get(0);
    }

    private String answer(int result, Uri picked) throws Exception {
        // A null Uri sends a null data intent, which is how the tests model a picker that answers
        // OK with nothing picked.
        shadowOf(chooser).receiveResult(request, result, picked == null ? null : new Intent().setData(picked));
        return message();
    }

    private static Bitmap decode(byte[] b) {
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    private static Bitmap saved(String message) throws Exception {
        assertTrue(message, message.startsWith(OK));
        // For OK + "/c/a.jpg" + ")" the substring keeps "/c/a.jpg": OK.length() is cut from the
        // front and one character from the end.
        return decode(Files.readAllBytes(new File(message.substring(OK.length(), message.length() - 1)).toPath()));
    }

    /** A w x h JPEG of vertical bands, one per colour. */
    private static File jpeg(File file, int w, int h, int... colours) throws Exception {
        int[] pixels = new int[w * h];
        // The column i % w is scaled to a colour index: with w = 900 and three colours, 299 * 3 /
        // 900 is 0 and 300 * 3 / 900 is 1, so columns 0-299, 300-599 and 600-899 each get one
        // colour.
        for (int i = 0; i < pixels.length; i++) pixels[i] = colours[i % w * colours.length / w];
        Bitmap bmp = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        try (var out = Files.newOutputStream(file.toPath())) {
            // Quality 95 keeps JPEG loss well inside assertColour's tolerance.
            assertTrue(bmp.compress(Bitmap.CompressFormat.JPEG, 95, out));
        }
        return file;
    }

    private File cached(String name) {
        return new File(unity.getCacheDir(), name);
    }

    /** A picker's Uri (a provider's fd would need --add-opens java.base/java.io to close). */
    private Uri picked(File file) throws Exception {
        // The bytes are read once here, so the registered stream serves this copy even if the file
        // changes later.
        byte[] b = Files.readAllBytes(file.toPath());
        Uri uri = Uri.parse("content://media/picker/0/" + file.getName());
        shadowOf(unity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(b));
        return uri;
    }

    private static void assertSize(int w, int h, Bitmap bmp) {
        assertEquals(w + "x" + h, bmp.getWidth() + "x" + bmp.getHeight());
    }

    private static void assertColour(int expected, Bitmap bmp, int x, int y) {
        // Compares the blue, green and red bytes (shifts 0, 8 and 16) each within 60, ignoring
        // alpha, to absorb JPEG and scaling error.
        for (int s = 0; s < 24; s += 8) assertEquals(expected >> s & 255, bmp.getPixel(x, y) >> s & 255, 60);
    }

    private void cameraPermission(int result) {
        // Checks CAMERA was requested, then delivers the answer as the system dialog would; 0 is
        // PERMISSION_GRANTED and -1 PERMISSION_DENIED.
        assertEquals(CAMERA, shadowOf(chooser).getLastRequestedPermission().requestedPermissions[0]);
        chooser.onRequestPermissionsResult(PhotoChooser.REQUEST_PERMISSIONS, new String[]{CAMERA}, new int[]{result});
    }

    @Test
    public void takePhotoAsksForCameraThenShrinksTheCameraFile() throws Exception {
        PhotoChooser.takePhoto("cam", 200, 200, false, null);
        open();
        // The grant is also recorded with the application, so a permission check made after the
        // callback agrees with the reported result.
        shadowOf(chooser.getApplication()).grantPermissions(CAMERA);
        cameraPermission(0);
        started();
        assertEquals(Uri.parse("content://com.valtavik.main.ImageCacheProvider/photos/cam.jpg"),
                target(MediaStore.ACTION_IMAGE_CAPTURE).getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class));
        // Written only after the camera intent has started, at the path its EXTRA_OUTPUT Uri
        // names.
        File photo = jpeg(cached("photos/cam.jpg"), 800, 600, RED); // as the camera app would

        String message = answer(RESULT_OK, null);
        assertEquals(OK + photo + ")", message);
        // The message names the camera file itself, so the shrunk picture replaces it in place;
        // 800 x 600 fitted into 200 x 200 keeps 4:3 and gives 200 x 150.
        assertSize(200, 150, saved(message));
    }

    @Test
    public void failsWithoutExtrasOrCameraPermission() throws Exception {
        // An intent with no extras makes the chooser launch nothing and fail at once.
        open(new Intent(unity, PhotoChooser.class));
        assertNull(request);
        assertTrue(message().startsWith(FAIL));
        // A fresh Unity activity, so the second half's message() counts only its own message.
        startUnity();
        PhotoChooser.takePhoto("cam", 200, 200, false, null);
        open();
        cameraPermission(-1);
        assertNull(started());
        assertTrue(message().startsWith(FAIL));
    }

    @Test
    public void choosePhotoShrinksThePickedContent() throws Exception {
        choose(false);
        assertEquals("image/*", target(MediaStore.ACTION_PICK_IMAGES).getType());

        // 400 x 300 fitted into 100 x 100 gives 100 x 75, and (50, 37) is about its centre.
        Bitmap result = saved(answer(RESULT_OK, picked(jpeg(cached("in.jpg"), 400, 300, GREEN))));
        assertSize(100, 75, result);
        assertColour(GREEN, result, 50, 37);
    }

    @Test
    public void pickerCancelSendsOnCancelAndOkWithoutDataFails() throws Exception {
        choose(false);
        assertEquals(CANCEL, answer(Activity.RESULT_CANCELED, null));
        startUnity();
        choose(false);
        assertTrue(answer(RESULT_OK, null).startsWith(FAIL));
    }

    /** The editor's buttons, on a 900 x 300 red | green | blue picture. */
    private ViewGroup openEditor(int size) throws Exception {
        // Editing makes the chooser open its crop editor after the pick instead of answering at
        // once.
        choose(true, size);
        Uri file = Uri.fromFile(jpeg(cached("in.jpg"), 900, 300, RED, GREEN, BLUE));
        shadowOf(chooser).receiveResult(request, RESULT_OK, new Intent().setData(file));
        TouchImageView image = chooser.findViewById(R.id.barber_image_main);
        // The editor's image loads asynchronously; by then the splash must be hidden and nothing
        // sent to Unity yet.
        idleUntil(() -> image.getDrawable() != null);
        assertEquals(View.GONE, chooser.findViewById(R.id.barber_splash).getVisibility());
        assertTrue(unityMessages().isEmpty());
        return chooser.findViewById(R.id.barber_buttons_layout);
    }

    @Test
    public void editorOkSavesTheFramedCentre() throws Exception {
        ViewGroup buttons = openEditor(100);
        assertEquals(240, chooser.findViewById(R.id.barber_actual_view).getWidth());
        buttons.getChildAt(0).performClick();
        // The second tap must not add a message; the sleep and the final count give a late
        // duplicate time to show.
        buttons.getChildAt(0).performClick(); // a second tap while the shrink runs
        Bitmap result = saved(message());
        assertSize(100, 100, result);
        // A square frame centred on the 900 x 300 picture covers columns 300-599, the green band,
        // so samples at the left, middle and right of the result are all green.
        for (int x : new int[]{4, 50, 95}) assertColour(GREEN, result, x, 50);
        Thread.sleep(500);
        assertEquals(1, unityMessages().size());
    }

    @Test
    public void editorWithoutSizeSavesTheCropUnshrunk() throws Exception {
        openEditor(0).getChildAt(0).performClick();
        Bitmap result = saved(message());
        // Size 0 skips the shrink, yet the crop stays square, and even its corner lies in the
        // green band.
        assertEquals(result.getWidth(), result.getHeight());
        assertColour(GREEN, result, 4, 4);
    }

    @Test
    public void editorCancelSendsOnCancel() throws Exception {
        openEditor(100).getChildAt(1).performClick();
        assertEquals(CANCEL, message());
    }

    @Test
    public void exifOrientation6TurnsThePictureUpright() throws Exception {
        // Red fills the left half and blue the right; orientation 6 turns the picture 90 degrees
        // clockwise, so red ends on top and the upright 200 x 400 fits 100 x 100 as 50 x 100.
        File file = jpeg(cached("in.jpg"), 400, 200, RED, BLUE);
        ExifInterface exif = new ExifInterface(file);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        choose(false);
        Bitmap result = saved(answer(RESULT_OK, picked(file)));
        assertSize(50, 100, result);
        assertColour(RED, result, 25, 10);
        assertColour(BLUE, result, 25, 90);
    }

    @Test
    public void shrinkImageReturnsJpegWithinSizeOrNullForNoImage() throws Exception {
        File file = jpeg(cached("in.jpg"), 800, 600, BLUE);
        // 800 x 600 fitted into 100 x 100 gives 100 x 75, and the returned bytes must decode as an
        // image.
        assertSize(100, 75, decode(PhotoChooser.shrinkImage(file.getAbsolutePath(), 100, 100, 0.8f)));
        // Text that is no image makes shrinkImage return null rather than throw.
        Files.write(file.toPath(), "no image".getBytes());
        assertNull(PhotoChooser.shrinkImage(file.getAbsolutePath(), 100, 100, 0.8f));
    }
}

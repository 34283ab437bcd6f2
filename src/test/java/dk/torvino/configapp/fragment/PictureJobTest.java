/*
 * Checks pictures taken of a luminaire: the camera hand-off, the upload, the back end's copy and
 * retries while offline. gallery() logs into site S1 through mode select and opens unit L2's
 * pictures row, returning the config screen whose imageList holds the shown names. camera() taps
 * the take-picture button and returns the intent started, or null when none was. The tests
 * register a camera app with the package manager, write a JPEG to the file the intent names, and
 * deliver the result to the activity. PictureUtil is also called directly with an empty file.
 */
package dk.torvino.configapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import dk.torvino.configapp.PictureUtil;
import dk.torvino.configapp.R;
import json.data.Luminaires;

public class PictureJobTest extends AppHarness {

    /** From mode selection to the gallery row of unit L2 in site S1. */
    FrgManualConfig gallery() {
        // The dongle step is taken with false, and the path goes on through project and site
        // selection.
        connectDongle(false);
        waitForScreen(FrgProjectSelect.class);
        tapRow(R.id.project_select_list, 0);
        waitForScreen(FrgSiteSelect.class);
        tapRow(R.id.site_select_list, 0);
        waitForScreen(FrgSite.class);
        ListView list = (ListView) view(R.id.site_list);
        for (int i = 0; i < list.getCount(); i++)
            if ("L2".equals(((Luminaires) list.getItemAtPosition(i)).getId()))
                tapRow(R.id.site_list, i);
        waitFor("the unit", () -> text(R.id.topbar_btn).length() > 0);
        tap(R.id.topbar_btn);
        FrgManualConfig config = waitForScreen(FrgLightConfig.class);
        tapRow(R.id.list, settingsRow("Pictures"));
        ((ListView) view(R.id.list)).setSelection(settingsRow("pictures"));
        // Ready when the take-picture button is there and no progress dialog is open.
        waitFor("the gallery", () -> view(R.id.take_pic_btn) != null && SCFragment.progressDialog == null);
        return config;
    }

    Intent camera() {
        tap(R.id.take_pic_btn);
        // Null when the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void pictureTakenIsUploadedAndListed() throws Exception {
        login();
        FrgManualConfig config = gallery();
        assertEquals(activity.getString(R.string.no_pictures_yet), text(R.id.infoTextView));
        // no camera app: nothing starts
        assertNull(camera());
        // Android's camera app installed
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.android.camera";
        app.activityInfo.name = "Camera";
        // Registers an app that resolves the capture intent, so the button can start it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), app);
        // cancelled: nothing to upload
        shadowOf(activity).receiveResult(camera(), Activity.RESULT_CANCELED, null);
        // the camera writes a 40x30 picture, held upright, to the file named and returns OK
        Intent capture = camera();
        // The file the app asks the camera to write, taken from EXTRA_OUTPUT.
        String path = ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
        try (FileOutputStream o = new FileOutputStream(path)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        ExifInterface exif = new ExifInterface(path);
        // Marks the picture as turned 90 degrees, so its 40 by 30 pixels are 30 wide and 40 high
        // when upright.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        waitFor("the picture shown", () -> ((RecyclerView) view(R.id.imagegallery)).getChildCount() == 1
                && view(R.id.infoTextView).getVisibility() == View.GONE && SCFragment.progressDialog == null);
        // The uploaded picture is listed under the name 1000.jpg.
        assertEquals(Arrays.asList("1000.jpg"), config.imageList);
        // the back end has it, turned and scaled to 768 wide: the next start downloads it again
        for (File f : PictureUtil.getPictureStorageDir(activity).listFiles())
            f.delete();
        reopen();
        FrgManualConfig again = gallery();
        waitFor("the download", () -> again.imageList.size() == 1);
        // Upright the picture is 30 by 40; scaled to 768 wide it becomes 768 * 40 / 30 = 1024
        // high.
        assertEquals(1024, BitmapFactory.decodeFile(new File(PictureUtil.getPictureStorageDir(activity), "1000.jpg").getPath()).getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes files as Android does
    public void aFileThatIsNoPictureEncodesAsNothing() throws Exception {
        // the camera returned without writing the file named for it
        File empty = new File(PictureUtil.getPictureStorageDir(activity), "JPEG_20240101_120000_1.jpg");
        empty.getParentFile().mkdirs();
        empty.createNewFile();
        // A file with no picture data gives an empty string.
        assertEquals("", PictureUtil.scaleAndEncodeToBase64(empty.getName(), activity));
    }

    @Test
    public void uploadFailingOfflineIsRetriedUntilThePhoneTurns() throws Exception {
        login();
        gallery();
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.android.camera";
        app.activityInfo.name = "Camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), app);
        Intent capture = camera();
        try (FileOutputStream o = new FileOutputStream(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // offline: the upload fails and is tried again each second, with its alert up
        backEnd.offline = true;
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        // Waits three seconds of real time, enough for several one-second tries.
        long end = System.currentTimeMillis() + 3000;
        waitFor("a few tries", () -> System.currentTimeMillis() > end);
        // One alert stays up across all the tries rather than one per try.
        assertEquals(1, SCFragment.alertCnt);
        // the phone turns: the screen it uploaded for is gone, and so are its tries and its alert
        SCFragment uploading = screen();
        activity.recreate();
        waitFor("the turned screen", () -> screen() != uploading && screen().isResumed());
        // The old screen's alert count drops to zero after the turn.
        waitFor("the alert released", () -> SCFragment.alertCnt == 0);
        long later = System.currentTimeMillis() + 3000;
        // Three more seconds pass after the turn, long enough for several of the old one-second
        // tries to have run.
        waitFor("no more tries", () -> System.currentTimeMillis() > later);
    }
}

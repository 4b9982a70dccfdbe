/*
 * Exercises the contact screen's save-picture button and its back handling. askToSave builds the
 * activity, presses the button and checks that both storage permissions were requested. It then
 * clears the queued started intents, so later lookups see only what follows. Each permission test
 * delivers the result by calling onRequestPermissionsResult with code 1001 itself, because
 * Robolectric does not answer the request. A grant writes a JPEG into the media folder and adds it
 * to the image store. A denial offers the app's settings page.
 */
package com.fensavio.KJYVideoTool.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import com.aliyun.svideo.base.Constants;
import com.aliyun.svideo.common.widget.SuccessDialog;
import com.fensavio.KJYVideoTool.BackendTest;
import com.fensavio.KJYVideoTool.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class ContactActivityTest extends BackendTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * assertArrayEquals compares element by element, so this order must match the order the
     * activity requests in.
     */
    private final String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private ContactActivity askToSave() {
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        activity.findViewById(R.id.download_btn).performClick();
        assertArrayEquals(storage, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Any intent queued before this point would otherwise be returned first by later
        // getNextStartedActivity calls.
        shadowOf(app).clearNextStartedActivities();
        return activity;
    }

    /** Granted: the contact picture is written as a JPEG into the media folder, added to the gallery, and a notice shows for 1 s. */
    @Test
    public void grantedSavesPictureToAlbum() {
        ContactActivity activity = askToSave();
        // The shadow grant changes the app's permission state, so checks made inside the activity
        // also pass. Calling the callback alone would not change them.
        shadowOf(app).grantPermissions(storage);
        // Two grant results are given, one per requested permission, in the same order.
        activity.onRequestPermissionsResult(1001, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The save completes asynchronously, so the test waits for the success dialog to become
        // the latest dialog.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SuccessDialog);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());

        // Only names ending in "-wx-photo.jpg" are counted, so other files already in the folder
        // do not upset the count of 1.
        File[] files = new File(Constants.SDCardConstants.getDir(app)).listFiles((dir, name) -> name.endsWith("-wx-photo.jpg"));
        assertEquals(1, files.length);
        assertTrue(files[0].length() > 0);
        // The gallery insert can arrive after the notice, so it is awaited on its own. The first
        // insert must target the external images URI.
        waitUntil(() -> !shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri());

        // The test ends only once the notice has dismissed itself.
        waitUntil(() -> !notice.isShowing());
    }

    /** Denied: a dialog leads to the app's settings page. */
    @Test
    public void deniedLeadsToSettings() {
        ContactActivity activity = askToSave();
        // No grant was made on the application, so these denied results match the real permission
        // state.
        activity.onRequestPermissionsResult(1001, storage, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs posted main-thread work so that the settings intent started by the button is queued
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // The package URI names this app, so the system's app-details settings page opens for it.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    /** Opened after a failed cancellation (inType 1), back opens the main page; otherwise it just closes. */
    @Test
    public void backFromFailedCancellationOpensMain() {
        // inType is passed as an int extra. The plain case below passes no extra.
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class,
                new Intent(app, ContactActivity.class).putExtra("inType", 1)).setup().get();
        activity.findViewById(R.id.contact_ib_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ContactActivity plain = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // Back on the plain screen only finishes it, and no main-page intent is checked for this
        // case.
        plain.onBackPressed();
        assertTrue(plain.isFinishing());
    }
}

/*
 * Robolectric tests for the openCamera call of the TelroRaCameraHelper module, driven through
 * ScreenTestBase's call and follow helpers. One test checks that a captured picture resolves the
 * promise with code 1 and the file's uri. The other checks that a second call while one is pending
 * resolves code -1 and opens nothing, and that a cancel resolves the first with code 0 and lets a
 * new call through. After each test, free clears the helper's static promise so a pending one
 * cannot leak into the next test.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.facebook.react.bridge.PromiseImpl;
import com.telrora.TelroRaCameraHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

public class CameraActivityTest extends ScreenTestBase {

    @After
    public void free() {
        TelroRaCameraHelper.promise = null;
    }

    @Test
    public void openCameraResolvesWithThePicture() throws Exception {
        PromiseImpl p = call("TelroRaCameraHelper", "openCamera");
        CameraActivity camera = follow(host, CameraActivity.class);
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera app writes the picture where the FileProvider's uri points
        Files.write(new File(camera.getExternalFilesDir(Environment.DIRECTORY_PICTURES), out.getLastPathSegment()).toPath(), new byte[3]);
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        Map<?, ?> v = (Map<?, ?>) p.value;
        assertEquals(1, v.get("code"));
        assertEquals(3, new File(Uri.parse((String) v.get("uri")).getPath()).length());
        // Once the promise is resolved, the camera screen is expected to close itself.
        assertTrue(camera.isFinishing());
    }

    @Test
    public void aSecondCallWaitsForTheFirstAndACancelFreesIt() throws Exception {
        PromiseImpl first = call("TelroRaCameraHelper", "openCamera");
        // The second call settles at once with -1 while the first is still waiting.
        assertEquals(-1, ((Map<?, ?>) call("TelroRaCameraHelper", "openCamera").value).get("code"));
        Intent opened = shadowOf(host).getNextStartedActivity();
        // The two calls together started only one activity from the host.
        assertNull(shadowOf(host).getNextStartedActivity());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, opened).setup().get();
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // A cancelled capture resolves the waiting promise with code 0.
        assertEquals(0, ((Map<?, ?>) first.value).get("code"));
        // The third call stays pending rather than being refused with -1, which shows the cancel
        // freed the slot.
        assertFalse(call("TelroRaCameraHelper", "openCamera").settled);
        follow(host, CameraActivity.class);
    }
}

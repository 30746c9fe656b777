/*
 * Robolectric tests for FeedbackActivity, whose submit target is read from the "feedback_url"
 * preference before the activity is built. One test starts FeedbackServer.java in a separate JVM,
 * submits text, an e-mail address and a picked screenshot, then reads the HTTP request that the
 * server prints. The other points the URL at a port where nothing listens, to check the disabled
 * submit button and the failure path. Volley answers arrive on the main looper, so waitForAnswer()
 * polls it until a toast shows.
 */
package com.calmenix.supercooler.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import com.calmenix.supercooler.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Binding port 0 lets the system pick a free port, which is released when the socket closes so
     * the server can bind it; another process could take it in between.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static FeedbackActivity open(int port) {
        // The URL is stored before the activity is built, because the activity reads it while it
        // is being created.
        RuntimeEnvironment.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE).edit()
                .putString("feedback_url", "http://127.0.0.1:" + port + "/feedback").commit();
        return Robolectric.buildActivity(FeedbackActivity.class, new Intent()).setup().get();
    }

    /** Volley works on its own threads and answers on the main looper. */
    private static void waitForAnswer() throws Exception {
        // Polling stops at the first toast, or after 15 s if none appears.
        long end = System.currentTimeMillis() + 15000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            // Running the main looper's queued work delivers Volley's response, which posts the
            // toast.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void submitPostsFeedbackWithScreenshotAndCloses() throws Exception {
        int port = freePort();
        // The java launcher runs the single source file directly, with the port as its one
        // argument; stderr is merged into the stream read below.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/feedback-server/FeedbackServer.java", String.valueOf(port)).redirectErrorStream(true).start();
        try {
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
            // Blocking on the first output line waits until the server is listening, so the later
            // POST cannot reach a port that is still closed.
            assertTrue(out.readLine().contains("listening"));
            FeedbackActivity a = open(port);
            ((EditText) a.findViewById(R.id.feedback_info)).setText("too hot");
            ((EditText) a.findViewById(R.id.feedback_email)).setText("me@example.com");

            a.findViewById(R.id.feedback_screenshot).performClick();
            Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            Uri uri = Uri.parse("content://media/external/images/media/1234");
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            // The picked URI resolves to an 800x600 PNG, so the activity can read and encode a
            // real image.
            shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri,
                    () -> new ByteArrayInputStream(png.toByteArray()));
            shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
            // The shown name is the URI's last path segment with ".jpg" added: ".../media/1234"
            // gives "1234.jpg".
            assertEquals("1234.jpg", ((TextView) a.findViewById(R.id.feedback_imagename)).getText().toString());

            a.findViewById(R.id.feedback_submit).performClick();
            waitForAnswer();
            assertEquals(a.getString(R.string.menu_feedback_submit_success), ShadowToast.getTextOfLatestToast());
            // After a successful submit the activity finishes.
            assertTrue(a.isFinishing());

            // The server prints the request line first and the JSON body on the next line.
            assertTrue(out.readLine().startsWith("POST /feedback"));
            JSONObject body = new JSONObject(out.readLine());
            assertEquals("too hot", body.getString("feedbackInfo"));
            assertEquals("me@example.com", body.getString("email"));
            assertEquals("abc_cooler", body.getString("source"));
            // "imageName" carries the bare segment without ".jpg", and "image" carries the picture
            // as Base64 text.
            assertEquals("1234", body.getString("imageName"));
            assertTrue(Base64.decode(body.getString("image"), Base64.DEFAULT).length > 0);
        } finally {
            server.destroy();
        }
    }

    @Test
    public void emptyTextIsNotSentAndFailureKeepsText() throws Exception {
        // Nothing listens on this port.
        FeedbackActivity a = open(freePort());
        TextView submit = a.findViewById(R.id.feedback_submit);
        EditText info = a.findViewById(R.id.feedback_info);
        // Submit stays disabled while the feedback text is empty, and is re-enabled or disabled on
        // every text change.
        assertFalse(submit.isEnabled());
        info.setText("too hot");
        assertTrue(submit.isEnabled());
        info.setText("");
        assertFalse(submit.isEnabled());
        submit.performClick();
        // A click on the disabled button sends nothing and opens no progress dialog.
        assertNull(ShadowDialog.getLatestDialog());

        info.setText("too hot");
        submit.performClick();
        waitForAnswer();
        // A refused connection ends in the failure toast, with the activity still open and the
        // typed text kept for another try.
        assertEquals(a.getString(R.string.menu_feedback_submit_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals("too hot", info.getText().toString());
    }
}

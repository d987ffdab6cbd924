package ixrotix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.ixrotix.app.htmlviewer.HtmlViewerActivity;
import com.ixrotix.app.imageviewer.ImageViewerActivity;
import com.ixrotix.app.launcher.ViewIds;
import com.ixrotix.app.mediaplayer.MediaPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

/** FileViewer opens images, HTML and WAV audio in the app's own viewers. */
@RunWith(RobolectricTestRunner.class)
public class FileViewerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent open(String name, String mimeType, byte[] content) throws Exception {
        return open(name, mimeType, content, new FileViewerHandler());
    }

    private Intent open(String name, String mimeType, byte[] content, FileViewerHandler handler) throws Exception {
        File file = new File(app.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
        FileViewer.openFile(app, new ViewableFile(Uri.fromFile(file), name, content.length, mimeType), handler);
        return shadowOf(app).getNextStartedActivity();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void imageIsDecodedIntoTheImageViewer() throws Exception {
        Bitmap source = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, png);
        Intent intent = open("photo.png", "image/png", png.toByteArray());
        assertEquals(ImageViewerActivity.class.getName(), intent.getComponent().getClassName());

        final ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        final ImageView image = viewer.findViewById(ViewIds.imageView);
        await(() -> image.getDrawable() != null);
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(View.GONE, viewer.findViewById(ViewIds.imageLoading).getVisibility());
    }

    @Test
    public void imageGoneBeforeTheViewerReadsItClosesTheViewerAndReportsThatItCannotOpen() throws Exception {
        final List<Integer> reports = new ArrayList<Integer>();
        Intent intent = open("gone.png", "image/png", new byte[] {1}, new FileViewerHandler() {
            @Override
            public void handleMessage(Message msg) {
                reports.add(msg.what);
            }
        });
        new File(app.getCacheDir(), "gone.png").delete();
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        await(() -> reports.size() == 2);
        assertEquals(Arrays.asList(0, 3), reports);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void htmlIsShownWithLinksSentToTheApp() throws Exception {
        String page = "<p>Hello\n<a href=\"http://example.com\">link</a> #1</p>";
        Intent intent = open("page.html", "text/html", page.getBytes("UTF-8"));
        assertEquals(HtmlViewerActivity.class.getName(), intent.getComponent().getClassName());

        HtmlViewerActivity viewer = Robolectric.buildActivity(HtmlViewerActivity.class, intent).setup().get();
        final WebView web = viewer.findViewById(ViewIds.htmlWebView);
        await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals(page, shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals(View.VISIBLE, viewer.findViewById(ViewIds.htmlContent).getVisibility());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com");
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals("ixrotix.intent.action.VIEW", link.getAction());
        assertEquals("http://example.com", link.getDataString());
    }

    /** A mono 16-bit 8 kHz WAV file with the given number of silent sample bytes. */
    private static byte[] wav(int samples) {
        byte[] wav = new byte[44 + samples];
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(wav.length - 8).put("WAVE".getBytes()).put("fmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples);
        return wav;
    }

    @Test
    public void wavIsParsedAndReadyToPlay() throws Exception {
        byte[] wav = wav(2000);
        Intent intent = open("voice.wav", "audio/x-wav", wav);
        assertEquals(MediaPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(wav.length, intent.getLongExtra("FileSize", 0));

        final MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
        await(() -> player.findViewById(ViewIds.player_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, player.findViewById(ViewIds.loading_layout).getVisibility());
        assertNotNull(player.findViewById(ViewIds.play_button));
    }

    @Test
    public void pauseAndQuickResumeKeepOneThreadPlaying() throws Exception {
        // each write takes a while, as on a device, so the pause and resume come inside one
        final List<Thread> writers = new java.util.concurrent.CopyOnWriteArrayList<Thread>();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            writers.add(Thread.currentThread());
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
        });
        final MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class,
                open("song.wav", "audio/x-wav", wav(8000))).setup().get();
        await(() -> player.findViewById(ViewIds.player_layout).getVisibility() == View.VISIBLE);
        final Button play = player.findViewById(ViewIds.play_button);
        play.performClick();
        await(() -> !writers.isEmpty());
        play.performClick();
        play.performClick();
        await(() -> "Play".equals(play.getText().toString()) && writers.size() > 5);

        Thread first = writers.get(0);
        Thread resumed = writers.get(writers.size() - 1);
        assertTrue(writers.lastIndexOf(first) < writers.indexOf(resumed));
    }
}

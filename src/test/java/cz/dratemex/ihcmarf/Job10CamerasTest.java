package cz.dratemex.ihcmarf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import app.database.CameraTable;
import app.device.Camera;
import cz.dratemex.ihc_mairf_cloud.R;
import cz.dratemex.ihcmarf.activity.ActivityMain;
import cz.dratemex.ihcmarf.camera.ActivityCamera;
import cz.dratemex.ihcmarf.camera.ActivityCamerasSettings;
import elan.StandInElan;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// native graphics: the camera's frames are decoded and drawn as on a device
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Job10CamerasTest {

    private StandInElan elan;
    private final AppDriver app = new AppDriver(false);

    @Before
    public void startElan() throws Exception {
        elan = StandInElan.start(0);
    }

    @After
    public void stopElan() {
        elan.stop();
    }

    @Test
    public void camerasAreAddedEditedAndDeleted() {
        assertTrue(app.signIn(elan, 10000));

        app.advancedSetting(R.string.cameras, ActivityCamerasSettings.class);

        // a camera without a name is refused
        app.click(R.id.addCamera);
        app.click(R.id.saveCamera);
        assertEquals(app.current().getString(R.string.pleaseAddName), app.lastToast());

        fillCamera("Garden", "127.0.0.1:8081", "viewer", "secret", R.string.camera_type_axis);
        app.click(R.id.saveCamera);
        app.click(R.id.addCamera);
        fillCamera("Garage", "http://127.0.0.1:8082/video.mjpg", "", "", R.string.camera_type_custom);
        app.click(R.id.saveCamera);
        app.run(500);
        assertEquals(List.of("Garage", "Garden"), shownCameras());

        // the garden camera renamed
        app.clickItem(R.id.cameraList, "Garden");
        assertEquals("127.0.0.1:8081", ((TextView) app.current().findViewById(R.id.cameraAddress)).getText().toString());
        app.type(R.id.cameraName, "Terrace");
        app.click(R.id.saveCamera);
        app.run(500);
        assertEquals(List.of("Garage", "Terrace"), shownCameras());

        // the garage camera deleted after the confirmation
        ListView list = app.current().findViewById(R.id.cameraList);
        int garage = AppDriver.shownPosition(list, "Garage");
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(garage), garage, list.getItemIdAtPosition(garage));
        app.run(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.run(1000);
        assertEquals(List.of("Terrace"), shownCameras());

        List<Camera> saved = CameraTable.findAll();
        assertEquals(1, saved.size());
        Camera terrace = saved.get(0);
        assertEquals("Terrace", terrace.label);
        assertEquals(Camera.CameraType.Axis, terrace.cameraType);
        assertEquals("viewer", terrace.snapshotUrl);
        assertEquals("secret", terrace.mjpegUrl);
        assertEquals("http://127.0.0.1:8081/mjpg/video.mjpg", terrace.macAddress);

        // a camera viewed and left with Back: add then starts a new camera, and both are kept
        app.clickItem(R.id.cameraList, "Terrace");
        app.current().onBackPressed();
        app.click(R.id.addCamera);
        fillCamera("Porch", "http://127.0.0.1:8083/video.mjpg", "", "", R.string.camera_type_custom);
        app.click(R.id.saveCamera);
        app.run(500);
        assertEquals(List.of("Porch", "Terrace"), shownCameras());

        // the terrace camera pointed at an MJPEG stream served here, opened from the main screen: its frames are drawn
        int port = serveRedFrames();
        app.clickItem(R.id.cameraList, "Terrace");
        app.type(R.id.cameraAddress, "127.0.0.1:" + port);
        app.click(R.id.saveCamera);
        for (int i = 0; i < 5 && !(app.current() instanceof ActivityMain); i++) {
            app.current().onBackPressed();
            app.run(500);
        }
        String cameras = app.current().getString(R.string.cameras).toUpperCase();
        for (int i = 0; i < 5 && !cameras.equals(app.title()); i++) {
            app.click(R.id.nextLeft);
        }
        GridView grid = (GridView) AppDriver.findShown(app.current().findViewById(R.id.fragmentPager), R.id.cameraGrid);
        assertTrue(app.until(() -> grid.getCount() == 2, 5000));
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        int terraceAt = "Terrace".equals(((Camera) grid.getChildAt(0).getTag()).label) ? 0 : 1;
        grid.performItemClick(grid.getChildAt(terraceAt), terraceAt, terraceAt);
        assertTrue(app.runUntil(ActivityCamera.class, 5000));
        ShadowDrawnSurfaceView video = Shadow.extract(app.current().findViewById(R.id.video));
        assertTrue(app.until(() -> video.shown() != null
                && Color.red(video.shown().getPixel(video.shown().getWidth() / 2, video.shown().getHeight() / 2)) > 200, 20000));
    }

    /** Serves an MJPEG stream of red frames on a free local port, as a camera does; tells the port. */
    private static int serveRedFrames() {
        Bitmap red = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ServerSocket server;
        try {
            server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Thread accepting = new Thread(() -> {
            while (true) {
                try {
                    Socket client = server.accept();
                    Thread streaming = new Thread(() -> stream(client, jpeg.toByteArray()));
                    streaming.setDaemon(true);
                    streaming.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accepting.setDaemon(true);
        accepting.start();
        return server.getLocalPort();
    }

    private static void stream(Socket client, byte[] frame) {
        try (Socket socket = client) {
            BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
                // the request's headers
            }
            OutputStream out = socket.getOutputStream();
            out.write("HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace; boundary=frame\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            while (true) {
                out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + frame.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(frame);
                out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            // the app closed the stream
        }
    }

    private void fillCamera(String name, String address, String user, String password, int type) {
        app.type(R.id.cameraName, name);
        app.type(R.id.cameraAddress, address);
        app.type(R.id.cameraUsername, user);
        app.type(R.id.cameraPassword, password);
        app.click(R.id.cameraType);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView items = AppDriver.findList(picker.getWindow().getDecorView());
        String label = app.current().getString(type);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (label.equals(items.getAdapter().getItem(i))) {
                items.performItemClick(null, i, i);
            }
        }
        app.run(200);
        assertEquals(label, ((TextView) app.current().findViewById(R.id.cameraType)).getText().toString());
    }

    private List<String> shownCameras() {
        ListView list = app.current().findViewById(R.id.cameraList);
        AppDriver.layout(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.cameraItemText)).getText().toString());
        }
        return names;
    }
}

// Stand-in for the device's camera, for the start and the tests (named in src/test/resources/robolectric.properties):
// a Robolectric shadow of Camera with a back camera (id 0) and a front one (id 1), the sizes a phone offers, and a
// shutter that delivers a real JPEG of the set picture size on the main looper, as the camera service does.
package device;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {

	@RealObject
	private Camera camera;

	@Implementation
	protected static int getNumberOfCameras() {
		return 2;
	}

	@Implementation
	protected static void getCameraInfo(int id, Camera.CameraInfo info) {
		info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
		info.orientation = id == 0 ? 90 : 270;
	}

	@Implementation
	@Override
	protected Camera.Parameters getParameters() {
		Camera.Parameters p = super.getParameters();
		if (p.get("device-sizes") == null) {
			p.set("device-sizes", "1");
			p.set("picture-size-values", "2048x1536,1600x1200,1280x960,800x600,640x480");
			p.set("preview-size-values", "1280x720,960x720,800x480,640x480,320x240");
			p.set("preview-size", "640x480");
			p.set("picture-size", "1280x960");
		}
		return p;
	}

	@Implementation
	@Override
	protected void takePicture(final Camera.ShutterCallback shutter, final Camera.PictureCallback raw,
			final Camera.PictureCallback jpeg) {
		final Camera.Size size = getParameters().getPictureSize();
		new Handler(Looper.getMainLooper()).post(() -> {
			if (shutter != null) {
				shutter.onShutter();
			}
			if (raw != null) {
				raw.onPictureTaken(null, camera);
			}
			if (jpeg != null) {
				jpeg.onPictureTaken(jpeg(size.width, size.height), camera);
			}
		});
	}

	/** A photo-like JPEG: a sky-to-road gradient with a car-coloured block. */
	public static byte[] jpeg(int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		for (int y = 0; y < height; y++) {
			g.setColor(new Color(90 + 100 * y / height, 140, 200 - 120 * y / height));
			g.drawLine(0, y, width, y);
		}
		g.setColor(new Color(180, 30, 40));
		g.fillRect(width / 4, height / 2, width / 2, height / 4);
		g.dispose();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "jpg", out);
			return out.toByteArray();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}
}

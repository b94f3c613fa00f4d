// Stand-in for the camera device in tests: Robolectric's ShadowCamera answers only the
// three-argument takePicture, and the app calls the four-argument one. This shadow plays the
// camera for that call: the shutter callback fires and the jpeg callback gets a real small JPEG
// made on the spot.
package camerastandin;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

@Implements(Camera.class)
public class ShadowCameraDevice extends ShadowCamera {
    @RealObject
    private Camera camera;

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                               Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        BufferedImage frame = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                frame.setRGB(x, y, x < 32 ? 0x3366CC : 0xCC9933);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(frame, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        jpeg.onPictureTaken(out.toByteArray(), camera);
    }
}

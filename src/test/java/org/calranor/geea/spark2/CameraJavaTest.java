/*
 * Exercises CameraJava's static camera calls against Robolectric's shadow camera, with one back
 * camera at id 0. stream opens it through EnableCameraStream and reads CameraJava's private static
 * camera field by reflection. It then adds preview sizes and fps ranges to the parameters and
 * calls each surface callback of the preview SurfaceView with a proxy holder that answers only
 * getSurface. The tests check preview-size choice, frame buffering, flash, torch, focus and
 * exposure settings, release on pause, reopening with the saved settings on resume, and release on
 * disable.
 */
package org.calranor.geea.spark2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calranor.assassin.pirates.R;
import com.calranor.assassin.pirates.SparkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class CameraJavaTest
{
	private ActivityController<SparkActivity> controller;

	@Before
	public void start()
	{
		// ShadowCamera's camera list is static, so it is rebuilt before each test.
		ShadowCamera.clearCameraInfo();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		controller = Robolectric.buildActivity(SparkActivity.class).setup();
	}

	private static Camera openCamera() throws Exception
	{
		Field field = CameraJava.class.getDeclaredField("camera");
		field.setAccessible(true);
		// A null target reads the static field; after a pause and resume it holds whichever camera
		// is open at that moment.
		return (Camera) field.get(null);
	}

	/** Opens the back camera as the engine does and hands the preview a surface of the given size. */
	private Camera stream(int width, int height, int[]... sizes) throws Exception
	{
		CameraJava.EnableCameraStream("backCamera");
		// The opening work runs on the main looper, so it is idled before the field is read.
		shadowOf(Looper.getMainLooper()).idle();
		Camera camera = openCamera();
		Camera.Parameters parameters = camera.getParameters();
		for (int[] size : sizes)
		{
			// Added after the shadow's 320x240 and 640x480, in the order given.
			shadowOf(parameters).addSupportedPreviewSize(size[0], size[1]);
		}
		// Two ranges, 7-15 and 15-30 fps in thousandths; the test expects the second.
		parameters.set("preview-fps-range-values", "(7000,15000),(15000,30000)");
		camera.setParameters(parameters);

		SurfaceView preview = controller.get().findViewById(R.id.previewSurface);
		final Surface surface = new Surface(new SurfaceTexture(0));
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[] { SurfaceHolder.class },
				(proxy, method, args) -> method.getName().equals("getSurface") ? surface : null);
		for (SurfaceHolder.Callback callback : ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder().getCallbacks())
		{
			// Format 0, with the surface size the caller chose.
			callback.surfaceChanged(holder, 0, width, height);
		}
		// Read again so that the caller gets the camera CameraJava holds once the surface has
		// arrived.
		return openCamera();
	}

	@Test
	public void streamsPreviewFramesAndKeepsItsSettingsAcrossAPause() throws Exception
	{
		assertTrue(CameraJava.GetAvailableCameraBack());
		assertFalse(CameraJava.GetAvailableCameraFront());
		// The camera offers 320x240 and 640x480: the first that fits is taken.
		Camera camera = stream(800, 600);
		// 320x240 is the first offered size within 800x600.
		assertArrayEquals(new int[] { 320, 240 }, CameraJava.GetCameraPreviewSize());
		int[] fps = new int[2];
		camera.getParameters().getPreviewFpsRange(fps);
		assertArrayEquals("a range the camera supports", new int[] { 15000, 30000 }, fps);
		// No frame has been delivered yet.
		assertFalse(CameraJava.CheckCameraBuffer());

		// One 4:2:0 frame at 320x240 is 320 * 240 * 3 / 2 = 115200 bytes; byte 7 marks it.
		byte[] frame = new byte[320 * 240 * 3 / 2];
		frame[7] = 42;
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(CameraJava.CheckCameraBuffer());
		ByteBuffer buffer = CameraJava.GetCameraBuffer();
		assertEquals(frame.length, buffer.capacity());
		assertEquals(42, buffer.get(7));

		Camera.Parameters noFlash = camera.getParameters();
		// Without "flash-mode" the torch reads as off.
		noFlash.remove("flash-mode");
		camera.setParameters(noFlash);
		assertFalse("a camera without flash has no flash mode", CameraJava.IsTorchEnabled());
		CameraJava.SetFlash(true);
		assertTrue(CameraJava.GetFlash());
		CameraJava.SwitchTorchOn();
		assertTrue(CameraJava.IsTorchEnabled());
		CameraJava.SwitchTorchOff();
		assertFalse(CameraJava.IsTorchEnabled());
		CameraJava.SetAutoFocus(true);
		Camera.Parameters exposure = camera.getParameters();
		// Marks auto-exposure lock as supported before both exposure settings are tried.
		exposure.set("auto-exposure-lock-supported", "true");
		camera.setParameters(exposure);
		CameraJava.SetAutoExposure(false);
		assertFalse(CameraJava.GetAutoExposure());
		CameraJava.SetAutoExposure(true);
		assertTrue(CameraJava.GetAutoExposure());

		// A pause releases the camera; resume opens a new one and applies the autofocus set above.
		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
		Camera reopened = openCamera();
		assertNotNull(reopened);
		assertTrue("saved parameters come back", CameraJava.GetAutoFocus());

		CameraJava.DisableCameraStream();
		// Disabling resets autofocus to false and releases the reopened camera.
		assertFalse(CameraJava.GetAutoFocus());
		assertTrue(shadowOf(reopened).isReleased());
	}

	@Test
	public void theFirstFittingPreviewSizeGivesWayToALargerOne() throws Exception
	{
		// A second back camera is left alone.
		Camera.CameraInfo wide = new Camera.CameraInfo();
		wide.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(1, wide);
		// After 320x240 and 640x480 come 1920x1080 and 1024x768, neither of which fits.
		stream(1280, 720, new int[] { 1920, 1080 }, new int[] { 1024, 768 });
		// The reported size is 1920x1080, the first of the added sizes, not the fitting 320x240.
		assertArrayEquals(new int[] { 1920, 1080 }, CameraJava.GetCameraPreviewSize());
		// Id 0, the first back camera, is the one opened; id 1 stays unopened.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}
}

/*
 * Takes one photo with the legacy Camera API and returns the path of the saved file. The camera is
 * opened in onResume and released in onPause, while the preview surface arrives separately through
 * SurfaceHolder callbacks. Preview needs both mSurfaceReady and a non-null mCamera, so whichever
 * of the two comes second calls startPreview. onCameraOpened is the hook a subclass overrides to
 * act between opening and preview.
 */
package cn.melrivio.fyc.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.util.BitmapToolkit;
import cn.melrivio.fyc.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 应用内拍照：预览后按快门，照片（JPEG）存到 BitmapToolkit.DIR_PHOTO/&lt;毫秒数&gt;，
 * 以 RESULT_OK 和 "path"（绝对路径）返回；按返回键为 RESULT_CANCELED。
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback, Camera.PictureCallback {

	/**
	 * Protected so subclasses can attach preview callbacks; null while paused or when opening
	 * failed.
	 */
	protected Camera mCamera = null;
	private SurfaceHolder mHolder = null;
	private boolean mSurfaceReady = false;
	private Button mShutterBtn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 横屏时后置摄像头的预览和照片方向与屏幕一致
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.activity_camera);
		mHolder = ((SurfaceView) findViewById(R.id.camera_surface_view)).getHolder();
		mHolder.addCallback(this);
		mShutterBtn = (Button) findViewById(R.id.camera_shutter_btn);
		mShutterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled before takePicture so a second tap cannot start another capture;
				// onCameraOpened enables it again.
				mShutterBtn.setEnabled(false);
				mCamera.takePicture(null, null, CameraActivity.this);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Opens the first back-facing camera, which can be null on a device without one; the
			// null case is handled below.
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			// 没有相机权限或相机被占用
			mCamera = null;
		}
		if (mCamera == null) {
			Utils.showToast(this, R.string.camera_failed, true);
			finish();
			return;
		}
		Camera.Parameters params = mCamera.getParameters();
		List<String> modes = params.getSupportedFocusModes();
		// Continuous-picture focus is set only when the device lists it; otherwise the default
		// focus mode stays.
		if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			mCamera.setParameters(params);
		}
		onCameraOpened(params);
		if (mSurfaceReady) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCamera != null) {
			// The preview callback is cleared before release so subclasses get no frames once the
			// camera is gone.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/** 相机打开后、预览开始前（扫码界面在这里接收预览帧） */
	protected void onCameraOpened(Camera.Parameters params) {
		// A subclass that overrides this without calling super leaves the shutter disabled.
		mShutterBtn.setEnabled(true);
	}

	private void startPreview() {
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceReady = true;
		if (mCamera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceReady = false;
		// Preview stops with the surface and restarts in surfaceCreated if the camera is still
		// open.
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// The file name is the current time in milliseconds with no extension; the bytes are
		// written exactly as the camera returns them.
		File file = new File(BitmapToolkit.DIR_PHOTO, String.valueOf(System.currentTimeMillis()));
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			Utils.showToast(this, R.string.camera_failed, true);
			finish();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("path", file.getAbsolutePath());
		setResult(RESULT_OK, intent);
		finish();
	}
}

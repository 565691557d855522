/*
 * Scans QR codes from live preview frames instead of taking a picture. It reuses the parent's
 * camera lifecycle, hides the shutter and registers itself as preview callback in onCameraOpened.
 * Each frame then goes to one shared QRCodeReader until a frame decodes; the text is returned and
 * the activity finishes.
 */
package cn.melrivio.fyc.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;

import cn.melrivio.fyc.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 二维码扫描：相机预览帧（NV21）交给 ZXing 识别，识别到后以 RESULT_OK 和 "qr_code" 返回。
 */
public class CaptureActivity extends CameraActivity implements Camera.PreviewCallback {

	private Camera.Size mPreviewSize = null;
	private final QRCodeReader mReader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.camera_shutter_btn).setVisibility(View.GONE);
	}

	@Override
	protected void onCameraOpened(Camera.Parameters params) {
		// The size is saved here because onPreviewFrame needs width and height to wrap each byte
		// array.
		mPreviewSize = params.getPreviewSize();
		mCamera.setPreviewCallback(this);
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The whole frame is the scan area, starting at offset 0,0 and not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mPreviewSize.width,
				mPreviewSize.height, 0, 0, mPreviewSize.width, mPreviewSize.height, false);
		try {
			Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			// The callback is removed at once so frames still arriving while finishing are not
			// decoded again.
			camera.setPreviewCallback(null);
			Intent intent = new Intent();
			intent.putExtra("qr_code", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			// 这一帧没有二维码，等下一帧
		} finally {
			// Runs after every attempt, successful or not, so the shared reader carries no state
			// from one frame to the next.
			mReader.reset();
		}
	}
}

/*
 * Lets the user edit the photo file named by the EXTRA_IMAGE_FILE_PATH extra in a
 * PhotoProcessView, then writes the result back to the same path. The mosaic, blur and biaozhu
 * buttons switch the view's photoMode when they gain focus. Each calls the matching init method
 * and requests a redraw. Rotate and undo act on whatever mode is current. The camera button starts
 * CameraActivity, and onActivityResult copies the new shot over the file before reloading the
 * view. Saving, from the save button or from any key press, scales srcBitmap back to originW by
 * originH, writes it to filePath and sets an OK result that carries the path.
 */
package cn.melrivio.fyc.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.util.BitmapToolkit;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.PhotoProcessView;

import java.io.File;

/**
 * 照片处理界面
 * 
 */
public class PhotoProcessActivity extends Activity {
	
	public final static String EXTRA_CODE = "code";
	/**
	 * Every listener below reads and changes this view's public state, such as photoMode,
	 * srcBitmap and originW/originH; it is set in onCreate and cleared in onDestroy.
	 */
	public PhotoProcessView ppView = null;
	
	public static final String EXTRA_IMAGE_FILE_PATH = "image_file_path";
	private final static int REQUEST_CODE_CAMERA = 1;
	private ImageButton btn_mosaic;
	private ImageButton btn_blur;
	private ImageButton btn_rotate;
	private ImageButton btn_undo;
	private ImageButton btn_biaozhu;
	private ImageButton btn_camera;
	private ImageButton btn_save;
	/**
	 * Both the image source and the save target; onActivityResult overwrites this file with a new
	 * photo.
	 */
	public String filePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoprocess_view);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// getExtras returns null when the intent carries no extras, so callers must pass
		// EXTRA_IMAGE_FILE_PATH.
		filePath = bundle.getString(EXTRA_IMAGE_FILE_PATH);
		ppView = (PhotoProcessView) findViewById(R.id.photoProcessView);
		ppView.init(this, filePath);
		btn_mosaic = (ImageButton) findViewById(R.id.tuya);
		btn_mosaic.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
				{
					// The view is reinitialised only when the mode actually changes, so refocusing
					// the current tool keeps its unfinished edits.
					if(ppView.photoMode != ppView.MODE_MOSAIC)
					{
						ppView.mosaicInit();
						ppView.postInvalidate();
					}
				}
			}
		});
		btn_blur =(ImageButton) findViewById(R.id.blur);
		btn_blur.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					if(ppView.photoMode != ppView.MODE_BLUR)
					{
						ppView.blurInit();
						ppView.postInvalidate();
					}
				}
				// Leaving the blur button while still in blur mode commits the blurred image
				// through saveBluredBitmap.
				if(!hasFocus)
				{
					 if(ppView.photoMode == ppView.MODE_BLUR)
					{
						ppView.saveBluredBitmap();
					}else if(ppView.photoMode == ppView.MODE_MOSAIC){
						
					}
				}
			}
		});
		btn_biaozhu = (ImageButton) findViewById(R.id.biaozhu);
		btn_biaozhu.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				{
					if(ppView.photoMode != ppView.MODE_BIAOZHU)
					{
						ppView.biaozhuInit();
						ppView.postInvalidate();
					}
				}
			}
		});
		btn_rotate = (ImageButton) findViewById(R.id.rotate);
		btn_rotate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ppView.srcBitmap = ppView.rotateBitmap(ppView.srcBitmap);
				// XOR swap of the recorded original size, so the saved image matches the rotated
				// bitmap: for 800 by 600, W becomes 800^600, then H becomes 800, then W becomes
				// 600.
				ppView.originW ^= ppView.originH;
				ppView.originH ^= ppView.originW;
				ppView.originW ^= ppView.originH;
				// The active mode is set up again on the rotated bitmap so its working state
				// matches the new orientation.
				if (ppView.photoMode == ppView.MODE_MOSAIC) {
					ppView.mosaicInit();
				} else if (ppView.photoMode == ppView.MODE_BLUR) {
					ppView.blurInit();
				} else if (ppView.photoMode == ppView.MODE_BIAOZHU) {
					ppView.biaozhuInit();
				}
				ppView.postInvalidate();
			}
		});
		btn_undo = (ImageButton) findViewById(R.id.undo);
		btn_undo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (ppView.photoMode == ppView.MODE_MOSAIC) {
					// Moving focus to the view lets the focused mode button see a focus loss; for
					// the blur button that runs saveBluredBitmap before undo.
					ppView.requestFocus();
					ppView.undo();
				} else if (ppView.photoMode == ppView.MODE_BIAOZHU) {
					ppView.requestFocus();
					ppView.undo();
				}
				else if (ppView.photoMode == ppView.MODE_BLUR) {
					ppView.requestFocus();
					ppView.undo();
				}
				// After a blur undo the mode drops to MODE_NEUTRAL, so the next focus on the blur
				// button runs blurInit again.
				if(ppView.photoMode == ppView.MODE_BLUR)
				{
					ppView.photoMode = ppView.MODE_NEUTRAL;
				}
			}
		});
		btn_camera = (ImageButton) findViewById(R.id.camera);
		btn_camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				Intent intent = new Intent();
				intent.setClass(PhotoProcessActivity.this,CameraActivity.class);
				// Request code 1 equals REQUEST_CODE_CAMERA, which onActivityResult checks.
				startActivityForResult(intent,1);
			}
		});
				
		btn_save = (ImageButton) findViewById(R.id.save);
		btn_save.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs on any focus change, gained or lost; the bitmap is rescaled to the recorded
				// original size, saved at quality 100, and the activity finishes with RESULT_OK.
				Bitmap largeBitmap = (Bitmap) BitmapToolkit.createScaledBitmap(ppView.srcBitmap, ppView.originW, ppView.originH).get();
				BitmapToolkit.saveImage(largeBitmap, 100, filePath);
				Intent intent = new Intent();
				intent.putExtra("imagePath", filePath);
				setResult(RESULT_OK, intent);
				PhotoProcessActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		if(requestCode == REQUEST_CODE_CAMERA)
		{
			if(data==null){
				return ;
			}else{
				// The camera result carries the new photo path in the "path" extra; a null intent
				// returns early and leaves the current photo untouched.
				String tempPath = data.getStringExtra("path");
				//读取新拍的照片
				File fileOri = new File(tempPath);
				if (fileOri.exists() && fileOri.isFile()) {
					//用新拍照片替换原照片
					File fileDest = new File(filePath);
					if (fileDest.exists() && fileDest.isFile()) {
						// The new shot is compressed into the existing target file, then the
						// temporary shot is deleted; this happens only when both files exist.
						BitmapToolkit.compressImgFile(fileOri.getAbsolutePath(), fileDest.getAbsolutePath());
						fileOri.delete();
					} else {
						Utils.showToast(PhotoProcessActivity.this, R.string.camera_failed, true);
					}
				} else {
					Utils.showToast(PhotoProcessActivity.this, R.string.camera_failed, true);
				}
				// Reloads the view from filePath whether or not the replacement succeeded.
				ppView.init(this, filePath);
				ppView.invalidate();
				
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (ppView != null) {
			// 清除UI部件的bitmap
			try {
				// Exceptions while releasing the view's bitmaps are only printed, so teardown
				// continues.
				ppView.setNullBitmap();
				ppView = null;
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		//结束当前进程
		android.os.Process.killProcess(android.os.Process.myPid());
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press, not only back, saves the rescaled bitmap at quality 70 and sets the OK
		// result before the default handling, which may finish the activity.
		Bitmap largeBitmap = (Bitmap) BitmapToolkit.createScaledBitmap(ppView.srcBitmap, ppView.originW, ppView.originH).get();
		BitmapToolkit.saveImage(largeBitmap, 70, filePath);
		Intent intent = new Intent();
		intent.putExtra("imagePath", filePath);
		setResult(RESULT_OK, intent);
		return super.onKeyDown(keyCode, event);
	}
	
}

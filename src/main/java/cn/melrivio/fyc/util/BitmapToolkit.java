/*
 * Fixes the photo and temp directory paths under the external files directory, and shrinks images
 * for storage. Each image is decoded with a power-of-two sample so its long edge fits 1024 pixels,
 * then written as JPEG at quality 80 and recycled. compressImgFile chains getLoacalBitmap,
 * GetBitMap and compressBitmapToFile. The paths are set in the static initializer, so
 * FycApplication must be ready before this class is first used.
 */
package cn.melrivio.fyc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import cn.melrivio.fyc.activity.FycApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * 照片目录与图片压缩。照片最长边压到 1024 像素以内，JPEG 质量 80。
 */
public final class BitmapToolkit {

	/** 照片目录（相册复制、压缩后的拍照、签名图片），类加载时创建 */
	public static final String DIR_PHOTO;
	/** 系统相机的临时输出目录（调用者自己创建） */
	public static final String DIR_TEMP;

	private static final int MAX_SIDE = 1024;
	private static final int QUALITY = 80;
	/** 可用空间低于此值（MB）视为存储已满 */
	private static final int MIN_FREE_MB = 10;

	static {
		File root = FycApplication.getApplication().getExternalFilesDir(null);
		DIR_PHOTO = new File(root, "photo").getAbsolutePath();
		DIR_TEMP = new File(root, "temp").getAbsolutePath();
		new File(DIR_PHOTO).mkdirs();
	}

	public static boolean sdAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isSdFullStorage() {
		return Utils.getSDFreeSize() < MIN_FREE_MB;
	}

	/**
	 * 按采样率解码（content:// 或 file://），最长边不超过 MAX_SIDE；失败返回 null
	 */
	public static WeakReference<Bitmap> GetBitMap(Context context, Uri uri) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the size, not the pixels, so the sample can be chosen
			// before memory is spent. The stream is then opened again because the first decode
			// used it up.
			opts.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			int side = Math.max(opts.outWidth, opts.outHeight);
			opts.inSampleSize = 1;
			// Doubling keeps the sample a power of two. Example: a 4000x3000 photo gives a side of
			// 4000; 4000/1 and 4000/2 are both above 1024, and 4000/4 = 1000 is not, so the sample
			// is 4 and the result is about 1000x750.
			while (side / opts.inSampleSize > MAX_SIDE) {
				opts.inSampleSize *= 2;
			}
			opts.inJustDecodeBounds = false;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			// When the decoder returns null for an unreadable image, the method returns null
			// rather than an empty reference.
			return bitmap == null ? null : new WeakReference<Bitmap>(bitmap);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static WeakReference<Bitmap> getLoacalBitmap(String path) {
		return GetBitMap(FycApplication.getApplication(), Uri.fromFile(new File(path)));
	}

	/**
	 * 写成 JPEG 后回收图片；图片为空时不写文件
	 */
	public static void compressBitmapToFile(WeakReference<Bitmap> bitmap, String path) {
		// A null reference or a cleared one writes nothing.
		Bitmap bm = bitmap == null ? null : bitmap.get();
		if (bm != null) {
			saveImage(bm, QUALITY, path);
			// The bitmap is recycled right after saving, so the caller must not use it afterwards.
			bm.recycle();
		}
	}

	/**
	 * 读取 src，缩小压缩后写到 dest
	 */
	public static void compressImgFile(String src, String dest) {
		compressBitmapToFile(getLoacalBitmap(src), dest);
	}

	public static WeakReference<Bitmap> createScaledBitmap(Bitmap src, int width, int height) {
		return new WeakReference<Bitmap>(Bitmap.createScaledBitmap(src, width, height, true));
	}

	public static void saveImage(Bitmap bitmap, int quality, String path) {
		try {
			// Any file already at path is overwritten. On IOException the error is only printed,
			// so the caller gets no signal.
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

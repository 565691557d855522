/*
 * Sends a web page link, with title, description and thumbnail, through the WeChat open SDK. The
 * single instance creates and registers the IWXAPI once, on the first getInstance call, using the
 * application context. Every shareUrl call reuses that IWXAPI.
 */
package cn.melrivio.fyc.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信网页分享。scene 0 分享给好友（WXSceneSession），1 分享到朋友圈（WXSceneTimeline）；
 * 结果回到 wxapi/WXEntryActivity。
 */
public class WxShareUtils {
	/** 与 WXEntryActivity 相同的 AppID */
	public static final String APP_ID = "YOUR_WX_APP_ID";
	/** 缩略图边长，微信要求缩略图不超过 32KB */
	private static final int THUMB_SIZE = 120;

	private static WxShareUtils mInstance;
	private IWXAPI mApi;

	private WxShareUtils(Context context) {
		mApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, true);
		mApi.registerApp(APP_ID);
	}

	/**
	 * The context is read only on the first call; later calls ignore it.
	 */
	public static WxShareUtils getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new WxShareUtils(context);
		}
		return mInstance;
	}

	public void shareUrl(String url, String title, Bitmap thumb, String description, int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		// The thumbnail is scaled to 120x120 whatever its aspect ratio, so thumb must not be null.
		msg.setThumbImage(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Tagging the transaction with the current time gives each request its own transaction
		// string.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		mApi.sendReq(req);
	}
}

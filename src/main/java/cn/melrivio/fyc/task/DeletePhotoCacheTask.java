/*
 * Deletes the photo files named in one detection result, unless some draft still exists for its
 * car plate. The photo section (a CarPhoto array), the guise and engineManual maps of the
 * condition section, and the skeleton map of the accident section are scanned in that order. Each
 * path is deleted only if the upload manager does not report it as still queued. Each section has
 * its own try block, so a parse error ends only that section.
 */
package cn.melrivio.fyc.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melrivio.fyc.buss.DraftManager;
import cn.melrivio.fyc.buss.PhotoUploadManager;
import cn.melrivio.fyc.model.CarPhoto;
import cn.melrivio.fyc.model.DetectionResult;
import cn.melrivio.fyc.model.Value;
import cn.melrivio.fyc.util.Utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除图片缓存线程。
 */
public class DeletePhotoCacheTask extends AsyncTask<Void, Void, Void> {

	/**
	 * This result's photos are deleted. A null result, or one with an empty car plate, makes the
	 * task do nothing.
	 */
	private DetectionResult mDetectionResult = null;

	private Context mContext = null;

	public DeletePhotoCacheTask(DetectionResult detectionResult, Context context) {
		mContext = context;
		mDetectionResult = detectionResult;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (mDetectionResult != null
				&& !TextUtils.isEmpty(mDetectionResult.getCarPlate())) {

			// 获取车牌
			String carplate = mDetectionResult.getCarPlate();

			// 判断是否还有相同草稿存在
			boolean existDraft = DraftManager.getInstance().checkDraftExist(
					carplate, "", mContext);

			// Nothing is deleted while checkDraftExist reports a draft for this plate, with an
			// empty second argument.
			if (!existDraft) {
				// 获取图片采集数据
				if (mDetectionResult.getPhotoDetection() != null) {
					String json = mDetectionResult.getPhotoDetection()
							.getResult();
					if (!TextUtils.isEmpty(json)) {
						Type type = new TypeToken<ArrayList<CarPhoto>>() {
						}.getType();
						Gson gson = new Gson();
						try {
							ArrayList<CarPhoto> photos = gson.fromJson(json,
									type);
							for (CarPhoto photo : photos) {
								String filepath = photo.getPath();
								// Checked once per file: a path still known to the upload manager
								// is kept. All other paths are deleted at once.
								boolean exist = PhotoUploadManager.getInstance()
										.checkFilePathExist(filepath, mContext);
								if (!exist) {
									Utils.deleteFile(filepath);
								}
							}
						} catch (JsonSyntaxException e) {
							// A malformed photo array is logged. The condition section is still
							// processed.
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				// 获取检测检验数据
				if (mDetectionResult.getConditionDetection() != null) {
					String json = mDetectionResult.getConditionDetection()
							.getResult();
					if (!TextUtils.isEmpty(json)) {
						try {
							// Only guise and engineManual are read from the condition object.
							// Other sections there are left alone.
							JSONObject result = new JSONObject(json);
							Gson gson = new Gson();

							// 车卡图片
							if (result.has("guise")) {
								String carcardResult = result
										.getString("guise");
								if (!TextUtils.isEmpty(carcardResult)) {
									Type type = new TypeToken<HashMap<String, Value>>() {
									}.getType();
									HashMap<String, Value> carcardHashMap = gson
											.fromJson(carcardResult, type);
									Set<String> set = carcardHashMap.keySet();
									for (Iterator<String> iter = set
											.iterator(); iter.hasNext();) {
										String key = iter.next();
										Value carcard = carcardHashMap.get(key);
										if (carcard != null
												&& carcard.getDataList() != null) {
											for (String filepath : carcard
													.getDataList()) {
												boolean exist = PhotoUploadManager
														.getInstance()
														.checkFilePathExist(
																filepath,
																mContext);
												if (!exist) {
													Utils.deleteFile(filepath);
												}
											}
										}
									}
								}
							}

							// 发动机图片
							if (result.has("engineManual")) {
								// An exception while reading guise means engineManual is never
								// reached for this result.
								String engineResult = result
										.getString("engineManual");
								if (!TextUtils.isEmpty(engineResult)) {
									Type type = new TypeToken<HashMap<String, Value>>() {
									}.getType();
									HashMap<String, Value> engineHashMap = gson
											.fromJson(engineResult, type);
									Set<String> set = engineHashMap.keySet();
									for (Iterator<String> iter = set.iterator(); iter
											.hasNext();) {
										String key = iter.next();
										Value engine = engineHashMap.get(key);
										if (engine != null
												&& engine.getDataList() != null) {
											for (String filepath : engine
													.getDataList()) {
												boolean exist = PhotoUploadManager
														.getInstance()
														.checkFilePathExist(
																filepath,
																mContext);
												if (!exist) {
													Utils.deleteFile(filepath);
												}
											}
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				// 获取碰撞检测数据
				if (mDetectionResult.getAccidentDetection() != null) {
					String json = mDetectionResult.getAccidentDetection()
							.getResult();
					if (!TextUtils.isEmpty(json)) {
						Gson gson = new Gson();
						try {
							JSONObject result = new JSONObject(json);
							// Only the skeleton section of the accident data is read. An empty or
							// unparsable value is caught below.
							if (result.has("skeleton")) {
								String engineResult = result
										.getString("skeleton");

								Type type = new TypeToken<HashMap<String, Value>>() {
								}.getType();
								HashMap<String, Value> engineHashMap = gson
										.fromJson(engineResult, type);
								Set<String> set = engineHashMap.keySet();
								for (Iterator<String> iter = set.iterator(); iter
										.hasNext();) {
									String key = iter.next();
									Value engine = engineHashMap.get(key);
									if (engine != null
											&& engine.getDataList() != null) {
										for (String filepath : engine
												.getDataList()) {
											boolean exist = PhotoUploadManager
													.getInstance()
													.checkFilePathExist(
															filepath, mContext);
											if (!exist) {
												Utils.deleteFile(filepath);
											}
										}
									}
								}

							}
						} catch (JSONException e) {
							// A failure here is logged and ends the task, since this is the last
							// section.
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		// Always returns null. onPostExecute does nothing with it.
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

	}
}

/*
 * Deletes photo files older than seven days from the photo cache directory, unless a draft or a
 * pending upload still refers to them. doInBackground first saves the run time and lists the old
 * files, returning early if there are none. It then collects every path named by the drafts and by
 * the upload queue into one list, and deletes only the old files missing from that list. A file is
 * kept only when its absolute path exactly equals a stored path string.
 */
package cn.melrivio.fyc.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.melrivio.fyc.buss.DraftManager;
import cn.melrivio.fyc.buss.OrderManager;
import cn.melrivio.fyc.buss.PhotoUploadManager;
import cn.melrivio.fyc.model.CarPhoto;
import cn.melrivio.fyc.model.DetectionItem;
import cn.melrivio.fyc.model.DetectionResult;
import cn.melrivio.fyc.model.OrderModel;
import cn.melrivio.fyc.model.PhotoUploader;
import cn.melrivio.fyc.model.Value;
import cn.melrivio.fyc.util.BitmapToolkit;
import cn.melrivio.fyc.util.ConfigHelper;
import cn.melrivio.fyc.util.Utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除历史图片缓存线程。
 */
public class DeleteHistoryPhotoCacheTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Used for the config store, the draft and order managers, and the upload manager lookups.
	 */
	private Context mContext = null;

	public DeleteHistoryPhotoCacheTask(Context context) {
		mContext = context;
	}

	/**
	 * Deletes cached photos older than seven days unless a draft or a pending upload still
	 * references them. Every draft without an order number and the draft of every order are
	 * checked.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		// 旧文件列表
		ArrayList<String> oldFiles = new ArrayList<String>();

		// 当前时间
		long nowTime = System.currentTimeMillis();

		// 记录缓存清理时间
		ConfigHelper.getInstance(mContext).saveLongKey(
				ConfigHelper.CONFIG_KEY_LAST_DELETE_CACHE_TIME, nowTime);

		// 获取文件列表
		File dirPhotoCache = new File(BitmapToolkit.DIR_PHOTO);
		// A missing cache folder, or a plain file at that path, leaves oldFiles empty, so the task
		// stops at the size check below.
		if (dirPhotoCache.exists() && dirPhotoCache.isDirectory()) {
			File[] files = dirPhotoCache.listFiles();
			// listFiles returns null on an I/O error, which is treated like an empty folder.
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					File file = files[i];

					// 计算文件存在的时间
					long diffTime = nowTime - file.lastModified();

					// 判断文件是否为旧文件
					if (diffTime > 7L * 24 * 60 * 60 * 1000) {
						// The absolute path is what gets compared, by string equality, with the
						// paths stored in drafts and uploads, so both must be written the same way
						// for a file to be protected.
						oldFiles.add(file.getAbsolutePath());
					}
				}
			}
		}

		// Returning here skips loading drafts and uploads when nothing is old enough. The cleanup
		// time has already been saved either way.
		if (oldFiles.size() < 1) {
			return null;
		}

		// Every path still referenced, kept free of duplicates by the contains checks. Any old
		// file listed here survives.
		ArrayList<String> newFilePath = new ArrayList<String>();

		// The returned list is extended in place with the order drafts found below.
		ArrayList<DetectionResult> draftList = DraftManager.getInstance()
				.getDraftList(0, Integer.MAX_VALUE, mContext);
		// getDraftList leaves out the drafts of orders; they are found by the orders' numbers.
		for (OrderModel order : OrderManager.getInstance().getDraftList(0, Integer.MAX_VALUE, mContext)) {
			// Null orders, and orders without a stored draft, add nothing.
			DetectionResult draft = order == null ? null
					: DraftManager.getInstance().getDraftByOrderNumber(order.getOrderNember());
			if (draft != null) {
				draftList.add(draft);
			}
		}
		// Each draft adds paths from three places: the photo section, the condition section and
		// the accident, dip and fire items. Each has its own try block, so a parse failure in one
		// does not stop the others.
		for (DetectionResult dr : draftList) {
			{
				if (dr.getPhotoDetection() != null) {
					String json = dr.getPhotoDetection().getResult();
					if (!TextUtils.isEmpty(json)) {
						// The anonymous TypeToken subclass keeps the generic element type, so Gson
						// builds CarPhoto objects and not plain maps.
						Type type = new TypeToken<ArrayList<CarPhoto>>() {
						}.getType();
						Gson gson = new Gson();
						try {
							// A string that is not a CarPhoto array throws and is caught below.
							// Paths already added stay protected.
							ArrayList<CarPhoto> photos = gson.fromJson(json,
									type);
							for (CarPhoto photo : photos) {
								String filepath = photo.getPath();
								if (!TextUtils.isEmpty(filepath)
										&& !newFilePath.contains(filepath)) {
									newFilePath.add(filepath);
								}
							}
						} catch (JsonSyntaxException e) {
							// The error is only logged. The draft loop goes on to the condition
							// section.
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			{
				// In the condition data the "guise", "paintSurface" and "interior" sections and the
				// engine photo are scanned for referenced paths.
				if (dr.getConditionDetection() != null) {
					String json = dr.getConditionDetection().getResult();
					if (!TextUtils.isEmpty(json)) {
						try {
							// Each section value is itself a JSON string of key-to-Value entries,
							// so it is read with getString and then parsed a second time by Gson.
							JSONObject result = new JSONObject(json);
							Gson gson = new Gson();
							for (String page : new String[] { "guise", "paintSurface" }) {
							if (result.has(page)) {
								String carcardResult = result
										.getString(page);
								if (!TextUtils.isEmpty(carcardResult)) {
									Type type = new TypeToken<HashMap<String, Value>>() {
									}.getType();
									HashMap<String, Value> carcardHashMap = gson
											.fromJson(carcardResult, type);
									// Only each Value's data list is read. Its entries are file
									// paths.
									Set<String> set = carcardHashMap.keySet();
									for (Iterator<String> iter = set
											.iterator(); iter.hasNext();) {
										String key = iter.next();
										Value carcard = carcardHashMap.get(key);
										if (carcard != null
												&& carcard.getDataList() != null) {
											for (String filepath : carcard
													.getDataList()) {
												if (!TextUtils
														.isEmpty(filepath)
														&& !newFilePath
																.contains(filepath)) {
													newFilePath.add(filepath);
												}
											}
										}
									}
								}
							}
							}

							// The engine photo is kept as a plain path.
							String enginePhoto = result.optString("performanceengine");
							if (!TextUtils.isEmpty(enginePhoto) && !newFilePath.contains(enginePhoto)) {
								newFilePath.add(enginePhoto);
							}

							// Interior is read after the engine photo, so an exception in an
							// earlier section means it is never reached.
							if (result.has("interior")) {
								String carcardResult = result
										.getString("interior");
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
												if (!TextUtils
														.isEmpty(filepath)
														&& !newFilePath
																.contains(filepath)) {
													newFilePath.add(filepath);
												}
											}
										}
									}
								}
							}
						} catch (JSONException e) {
							// Any failure here skips only the condition sections of this draft
							// that were not yet reached.
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			// The accident, water damage and fire pages keep their photos alike: {key: Value}.
			for (DetectionItem item : new DetectionItem[] { dr.getAccidentDetection(),
					dr.getDipDetection(), dr.getFireDetection() }) {
				// A null item, for example a draft without a fire page, is skipped.
				if (item != null) {
					String json = item.getResult();
					if (!TextUtils.isEmpty(json)) {
						Gson gson = new Gson();
						try {
							JSONObject result = new JSONObject(json);
							// All six keys are tried on each of the three items. Keys that an item
							// lacks are passed over by the has check.
							for (String page : new String[] { "skeleton", "cover",
									"reinforcement", "laser_photo", "dip", "fire" }) {
							if (result.has(page)) {
								// Unlike the other sections, there is no empty check here before
								// parsing. An empty or unparsable value is caught below and only
								// skips this item.
								String engineResult = result
										.getString(page);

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
											if (!TextUtils.isEmpty(filepath)
													&& !newFilePath
															.contains(filepath)) {
												newFilePath.add(filepath);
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
			}
		}

		// Files still waiting to be uploaded are protected even if no draft names them.
		ArrayList<PhotoUploader> pus = PhotoUploadManager.getInstance()
				.getPhotoUploaderList(mContext);
		for (PhotoUploader photo : pus) {
			String filepath = photo.getFilePath();
			if (!TextUtils.isEmpty(filepath) && !newFilePath.contains(filepath)) {
				newFilePath.add(filepath);
			}
		}

		// Only files that are both old and unreferenced are deleted. Referenced paths that are not
		// in oldFiles are never touched here.
		for (String filepath : oldFiles) {
			if (!newFilePath.contains(filepath)) {
				Utils.deleteFile(filepath);
			}
		}

		// The lists are emptied and a collection requested before the task ends.
		draftList.clear();
		pus.clear();
		newFilePath.clear();
		oldFiles.clear();
		System.gc();

		return null;
	}

	/**
	 * Nothing is reported back to the main thread.
	 */
	@Override
	protected void onPostExecute(Void result) {

	}
}

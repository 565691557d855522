/*
 * Background task that calls TodaySubmittedManager's deleteHistory and returns nothing, with no
 * listener or error report.
 */
package cn.melrivio.fyc.task;

import android.os.AsyncTask;

import cn.melrivio.fyc.buss.TodaySubmittedManager;

/**
 * 删除一天前的车辆提交记录。
 */
public class DeleteHistorySubmittedTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		TodaySubmittedManager.getInstance().deleteHistory();
		return null;
	}
}

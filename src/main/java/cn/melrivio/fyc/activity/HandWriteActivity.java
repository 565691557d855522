/*
 * Captures handwritten signatures for a set of named slots of one order vehicle and uploads them.
 * Slot data comes from a saved draft for the vehicle id, else the intent's list, else a fresh list
 * built from a string array with slot 0 checked. index points at the slot shown on the
 * LinePathView; picking another slot in the grid first saves the current drawing into the old
 * slot, then redraws the stored strokes of the new one. save stores strokes and image path in the
 * slot and in the draft store. The submit button is enabled only while some slot holds a local
 * file path, and the upload task replaces the list with the one it returns.
 */
package cn.melrivio.fyc.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.adapter.HandWriteAdapter;
import cn.melrivio.fyc.buss.SignatureManager;
import cn.melrivio.fyc.model.CanvasModel;
import cn.melrivio.fyc.model.HandWriteModel;
import cn.melrivio.fyc.task.HandWriteUploadTask;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.LinePathView;
import cn.melrivio.fyc.widget.MaintenGridView;
import cn.melrivio.fyc.widget.TitleOederLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

public class HandWriteActivity extends BaseActivity implements View.OnClickListener {

    private TitleOederLayout mTitleLayout = null;

    private MaintenGridView mHandWriteGv;
    private Button mSaveBtn, mRewriteBtn, mSubmitBtn;
    private HandWriteAdapter mAdapter;
    private List<HandWriteModel> mHandDatas;
    /**
     * Converts stroke lists to and from the JSON text that LinePathView draws and saves.
     */
    private Gson gson;
    private LinePathView mPathView;
    private String mCarPlate = "";
    private String mOrderNumber = "";
    private long mOrderCarId;
    /**
     * Slot currently on the canvas; stays -1 until initView finds a checked slot, and save writes
     * into this slot.
     */
    private int index = -1;
    /**
     * True while any slot's handurl is a local file path, meaning something is saved but not yet
     * uploaded; it drives the submit button.
     */
    private boolean isSubmit = false;
    /**
     * Read from the intent's index extra; picks the upload file name.
     */
    private int mType = 0;
    /**
     * Kept so a new upload starts only when none is pending or running.
     */
    private HandWriteUploadTask mHandWriteUploadTask = null;
    private int check = 0;// 当前真实选择
    private boolean ischuang = false;// 是否传过图片


    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_write);
        mCarPlate = getIntent().getStringExtra("car_plate");
        mOrderNumber = getIntent().getStringExtra("order_numbre_info");
        mOrderCarId = getIntent().getLongExtra("orderCarId", 0);
        mType = getIntent().getIntExtra("index", 0);
        List<HandWriteModel> result = (List<HandWriteModel>) getIntent().getSerializableExtra("data");
        gson = new Gson();
        // A draft stored under the vehicle id as text wins over the intent data, so locally saved
        // work is reloaded on reopening.
        List<HandWriteModel> SignatureData = SignatureManager.getInstance().getDraftBySignature(
                "" + mOrderCarId);
        if (SignatureData != null) {
            mHandDatas = SignatureData;
        } else if (result != null) {
            mHandDatas = result;
        } else {
            this.initData();
        }
        this.initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        mTitleLayout = (TitleOederLayout) this.findViewById(R.id.title_layout);
        mHandWriteGv = (MaintenGridView) findViewById(R.id.hand_write_gv);
        mSaveBtn = (Button) findViewById(R.id.signature_save_btn);
        mRewriteBtn = (Button) findViewById(R.id.rewrite_btn);
        mSubmitBtn = (Button) findViewById(R.id.submit_btn);
        mRewriteBtn.setOnClickListener(this);
        mSaveBtn.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
        mPathView = (LinePathView) findViewById(R.id.signature_view);
        mTitleLayout.setOrder(String.format(getString(R.string.order_title_info), mOrderNumber
                + " - " + mCarPlate + " - C" + mOrderCarId));
        mTitleLayout.setBackBtClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Unsaved strokes on the canvas bring up the save-or-discard prompt; otherwise
                // RESULT_OK is set only if an upload succeeded while this screen was open.
                if (mPathView.getTouched()) {
                    show();
                } else {
                    if (ischuang) {
                        setResult(RESULT_OK);
                    }
                    HandWriteActivity.this.finish();
                }

            }
        });

        mAdapter = new HandWriteAdapter(this, mHandDatas, new HandWriteAdapter.IItemOnClickListener() {

            @Override
            public void OnClick(final int position, final HandWriteModel handWriteModel) {
                // Tapping the slot that is already checked does nothing; otherwise exactly one
                // slot ends up checked.
                if (!handWriteModel.isCheck()) {
                    for (int i = 0; i < mHandDatas.size(); i++) {
                        if (i == position) {
                            mHandDatas.get(i).setCheck(true);
                        } else {
                            mHandDatas.get(i).setCheck(false);
                        }
                    }
                    try {
                        // Must run before index changes: save writes the canvas into
                        // mHandDatas.get(index), which is still the slot being left.
                        save();
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                    mPathView.clear();
                    index = position;
                    // Drawing is posted to the view's message queue, so it runs after this click
                    // handling and the clear have finished.
                    mPathView.post(new Runnable() {

                        @Override
                        public void run() {

                            mPathView.draw(gson
                                    .toJson(mHandDatas.get(position).getCanvasModels()));
                        }
                    });

                }
            }
        });
        mHandWriteGv.setAdapter(mAdapter);
        // 设置默认状态
        for (int i = 0; i < mHandDatas.size(); i++) {
            // The last checked slot becomes the one shown; any slot with a local file path enables
            // submit.
            if (mHandDatas.get(i).isCheck()) {
                index = i;
            }
            if (Utils.IsLocalFilePath(mHandDatas.get(i).getHandurl())) {
                isSubmit = true;
            }
        }
        mPathView.post(new Runnable() {

            @Override
            public void run() {

                // Requires at least one checked slot in mHandDatas, since index is only set from a
                // checked slot.
                mPathView.draw(gson.toJson(mHandDatas.get(index).getCanvasModels()));
            }
        });
        if (isSubmit) {
            mSubmitBtn.setEnabled(true);
        } else {
            mSubmitBtn.setEnabled(false);
        }

    }

    private void initData() {
        // Builds the default slot list: one model per hand_write_type title, ids 0..n-1, empty
        // handurl, and only the first one checked.
        mHandDatas = new ArrayList<HandWriteModel>();
        String[] instructionName = getResources().getStringArray(R.array.hand_write_type);
        for (int i = 0; i < instructionName.length; i++) {
            HandWriteModel model = new HandWriteModel();
            model.setHandtitle(instructionName[i]);
            model.setHandurl("");
            model.setId(i);
            if (i == 0) {
                model.setCheck(true);
            }
            mHandDatas.add(model);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rewrite_btn:// 重写
                // Rewrite acts only when getClear reports strokes; otherwise the tap is ignored.
                if (mPathView.getClear()) {// 存在打点情况下重写
                    mPathView.clear1();
                }
                break;
            case R.id.signature_save_btn:
                try {
                    // An untouched canvas shows a hint toast instead of saving.
                    if (mPathView.getTouched()) {
                        save();
                    } else {
                        Utils.showToast(context,
                                "" + getString(R.string.hand_write_chuang));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.submit_btn:
                // Pending strokes are saved first so the upload includes the current drawing; a
                // failed save is only logged and the upload still starts.
                if (mPathView.getTouched()) {
                    try {
                        save();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // A new upload starts only when no task exists or the previous one is cancelled or
                // finished; taps while an upload runs are ignored.
                if (mHandWriteUploadTask == null || mHandWriteUploadTask.isCancelled()
                        || mHandWriteUploadTask.getStatus() == AsyncTask.Status.FINISHED) {
                    String fileName = "";
                    // Example: index extra 2 uploads as carBack, 1 as ten, and any other value
                    // with an empty name.
                    if (mType == 2) {
                        fileName = "carBack";
                    } else if (mType == 1) {
                        fileName = "ten";
                    }
                    // Each upload runs on a new cached thread pool; on success the callback
                    // replaces both the adapter data and mHandDatas with the returned list.
                    mHandWriteUploadTask = new HandWriteUploadTask(context, "" + mOrderCarId,
                            fileName,
                            new HandWriteUploadTask.IHandWriteUploadListener() {

                                @Override
                                public void onResult(boolean result, List<HandWriteModel> datas,
                                                     String msg) {
                                    if (result) {
                                        ischuang = true;
                                        mAdapter.setData(datas);
                                        mHandDatas = datas;
                                        isSubmit = false;
                                        // Recomputes submit availability and the checked slot from
                                        // the returned list; for example, no local paths left
                                        // disables submit.
                                        for (int i = 0; i < mHandDatas.size(); i++) {
                                            if (Utils.IsLocalFilePath(mHandDatas.get(i)
                                                    .getHandurl())) {
                                                isSubmit = true;

                                            }
                                            if (mHandDatas.get(i).isCheck()) {
                                                check = i;

                                            }
                                        }
                                        // Redraws only when the checked slot in the returned data
                                        // differs from the one on screen; index then follows it.
                                        if (check != index) {
                                            mPathView.clear();
                                            index = check;
                                            mPathView.post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    mPathView
                                                            .draw(gson
                                                                    .toJson(mHandDatas.get(check)
                                                                            .getCanvasModels()));
                                                }
                                            });
                                        }
                                        if (isSubmit) {
                                            mSubmitBtn.setEnabled(true);
                                        } else {
                                            mSubmitBtn.setEnabled(false);
                                        }
                                        Utils.showToast(HandWriteActivity.this.context, ""
                                                + getString(R.string.hand_write_true));
                                    } else {
                                        // On failure the list is left as it was and ischuang is
                                        // reset, so a later back press does not set RESULT_OK.
                                        Utils.showToast(HandWriteActivity.this.context, msg);
                                        ischuang = false;
                                    }
                                }
                            });
                    mHandWriteUploadTask.executeOnExecutor(Executors.newCachedThreadPool());
                }
                break;
        }

    }

    private void show() {
        // The prompt names the slot on screen; Save stores it and then leaves, Cancel leaves
        // without saving, and both set RESULT_OK only after a successful upload.
        Utils.showMessageDialog(this, getString(R.string.prompt),
                String.format(
                        getString(R.string.hand_write_chuang_prompting),
                        mHandDatas.get(index).getHandtitle()), getString(R.string.save),
                getString(R.string.cancel), new Utils.OnDialogDismissListener() {

                    @Override
                    public void onClick() {
                        try {
                            // An IOException from save skips finish, so the screen stays open.
                            save();
                            if (ischuang) {
                                setResult(RESULT_OK);
                            }
                            HandWriteActivity.this.finish();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Utils.OnDialogDismissListener() {

                    @Override
                    public void onClick() {

                        if (ischuang) {
                            setResult(RESULT_OK);
                        }
                        HandWriteActivity.this.finish();
                    }
                });
    }

    /**
     * 保存签字
     *
     * @throws IOException
     */
    private void save() throws IOException {
        if (mPathView.getTouched()) {
            // LinePathView.save gets the slot's current url and returns a map whose info entry
            // holds the strokes as JSON and whose url entry holds the saved image path.
            HashMap<String, String> map = mPathView.save(mHandDatas.get(index).getHandurl());
            mHandDatas
                    .get(index)
                    .setCanvasModels(
                            gson.<List<CanvasModel>>fromJson(map.get("info"),
                                    new TypeToken<List<CanvasModel>>() {

                                    }.getType()));
            mHandDatas.get(index).setHandurl(map.get("url"));
            // Rescans every slot: a local path marks the slot unfinished and enables submit, while
            // the local ischuang declared here tracks finished slots and is separate from the
            // field.
            isSubmit = false;
            boolean ischuang = false;
            boolean notchuang = false;
            for (int i = 0; i < mHandDatas.size(); i++) {
                if (Utils.IsLocalFilePath(mHandDatas.get(i).getHandurl())) {
                    isSubmit = true;
                    mHandDatas.get(i).setFinish(false);
                    notchuang = true;
                }
                if (mHandDatas.get(i).isFinish()) {
                    ischuang = true;
                }

            }
            // The draft is written when no slot is finished, or when some are finished and at
            // least one slot has a local path; finished slots with no local path show the
            // save_error toast instead.
            if (ischuang) {
                if (notchuang) {
                    SignatureManager.getInstance().addSignature("" + mOrderCarId,
                            gson.toJson(mHandDatas));
                    Utils.showToast(context,
                            "" + getString(R.string.save_true));
                } else {
                    Utils.showToast(context, getString(R.string.save_error));
                }
            } else {
                SignatureManager.getInstance().addSignature("" + mOrderCarId,
                        gson.toJson(mHandDatas));
                Utils.showToast(context,
                        "" + getString(R.string.save_true));
            }
            // Resets the touched flag so back no longer prompts until the user draws again.
            mPathView.setTouched(false);
            if (isSubmit) {
                mSubmitBtn.setEnabled(true);
            } else {
                mSubmitBtn.setEnabled(false);
            }

        }
        // Refreshes the grid even when nothing was saved.
        mAdapter.setData(mHandDatas);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Same rule as the title back button: unsaved strokes open the save prompt and the key is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPathView.getTouched()) {
                show();
            } else {
                if (ischuang) {
                    setResult(RESULT_OK);
                }
                return super.onKeyDown(keyCode, event);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the LinePathView bitmap after the activity is torn down.
        mPathView.bitmapRecycled();
    }

}

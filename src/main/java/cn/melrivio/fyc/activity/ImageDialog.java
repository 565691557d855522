/*
 * Full-screen viewer that adds one ImageView per bitmap passed in the intent to a frame layout and
 * closes on any tap. initView must run before initData, because buildImageView adds its views to
 * imageLayout. The button, each image and a touch on the switcher all finish the activity.
 */
package cn.melrivio.fyc.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import cn.melrivio.fyc.R;

import java.util.ArrayList;

/**
 * 简单显示ImageView
 * <p>
 * 包含一个Button和一个ImageView，点击后关闭页面
 */
@SuppressLint("HandlerLeak")
public class ImageDialog extends BaseActivity {

    /**
     * Intent key of the parcelable ArrayList of bitmaps read in initData.
     */
    public static final String EXTRA_DATAS = "bitmaps";

    private Bitmap bitmap;

    private ViewSwitcher mViewSwitcher;

    private ImageView imageView;

    private Button btn_preview;

    private FrameLayout imageLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_dialog);
        this.initView();
        this.initData();
    }

    private void initView() {
        mViewSwitcher = (ViewSwitcher) findViewById(R.id.imagedialog_view_switcher);
        mViewSwitcher.setOnTouchListener(touchListener);
        btn_preview = (Button) findViewById(R.id.imagedialog_preview_button);
        btn_preview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ImageDialog.this.finish();
            }
        });
        imageLayout = (FrameLayout) findViewById(R.id.image_scorll_layout);
    }

    private void buildImageView(Bitmap bit) {
        imageView = new ImageView(this.context);
        imageView.setAdjustViewBounds(false);
        imageView.setMinimumWidth(570);
        imageView.setMinimumHeight(710);

        // The display height is reduced by 35 below 900 px and by 50 from 900 to 1536 px, and left
        // as is above that; e.g. 800 becomes 765.
        int scalDisplaySize = this.getWindowManager().getDefaultDisplay().getHeight();
        if (scalDisplaySize < 900) {
            scalDisplaySize = scalDisplaySize - 35;
        } else if (scalDisplaySize >= 900 && scalDisplaySize <= 1536) {
            scalDisplaySize = scalDisplaySize - 50;
        }
        // Width keeps a 1536:1128 ratio to the adjusted height: 765 gives (int)(1536 * 765 /
        // 1128f) = 1041, and 1200, adjusted to 1150, gives 1565.
        int scaleWidth = (int) (1536 * 1.0f*scalDisplaySize /1128);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(scaleWidth, scalDisplaySize);
        imageView.setLayoutParams(lp);
        imageView.setImageBitmap(bit);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ImageDialog.this.finish();
            }
        });
        imageLayout.addView(imageView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // imageView refers to the most recently built view, whose bitmap reference is dropped
        // here.
        if (imageView != null) {
            imageView.setImageBitmap(null);
        }
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionevent) {
            // Any touch event, including the first down, switches the view and closes the screen;
            // returning true consumes it.
            mViewSwitcher.showNext();
            ImageDialog.this.finish();
            return true;
        }
    };

    private void initData() {
        ArrayList<Bitmap> bitmaps = getIntent().getParcelableArrayListExtra(EXTRA_DATAS);
        for (Bitmap bit : bitmaps) {
            buildImageView(bit);
        }
    }
}

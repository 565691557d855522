/*
 * Shows an order's print QR code image and its print URL, under a title built from the order
 * number, car plate and order car id. onCreate reads every value from intent extras. It then lets
 * initView bind the views and listeners before loading the QR image with Universal Image Loader.
 * The image fades in only the first time its URI is displayed in the process. Both the back button
 * and the submit button finish the activity.
 */
package cn.melrivio.fyc.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.widget.TitleOederLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PrintsQrCodeActivity extends BaseActivity implements View.OnClickListener{

    private TitleOederLayout mTitleLayout = null;
    //保存工单列表传递过来的车牌号
    private String mCarPlate = "";
    //保存工单列表传递过来的订单号
    private String mOrderNumber = "";
    private String mQrUrl;
    private String mPrintUrl;
    private long mOrderCarId;
    private ImageView mQrCode;
    private TextView mPrintUrlTv;
    private Button mBackBtn;

    private ImageLoader mImageLoader = ImageLoader.getInstance();
    private DisplayImageOptions mOptions = null;
    /**
     * Its URI list is static, so the first-display record is shared by every instance of this
     * listener.
     */
    private ImageLoadingListener mAnimateFirstListener = new AnimateFirstDisplayListener();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printsqrcode);

        // Missing string extras come back null, and a missing orderCarId defaults to 0.
        mCarPlate = getIntent().getStringExtra("car_plate");
        mOrderNumber = getIntent().getStringExtra("order_numbre_info");
        mQrUrl = getIntent().getStringExtra("qrurl");
        mPrintUrl = getIntent().getStringExtra("printurl");
        mOrderCarId = getIntent().getLongExtra("orderCarId",0);

        initView();
        // RGB_565 uses two bytes per pixel, the image is scaled exactly to the view, a stub shows
        // while loading, caching is on disc only, and loading waits 100 ms.
        mOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showStubImage(R.mipmap.default_image_small)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .delayBeforeLoading(100)
                .build();
        //显示缓存图片
        mImageLoader.displayImage(mQrUrl, mQrCode, mOptions, mAnimateFirstListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView(){
        mTitleLayout = (TitleOederLayout) findViewById(R.id.title_layout);

        mQrCode = (ImageView) findViewById(R.id.qr_prints_code_iv);
        mPrintUrlTv = (TextView) findViewById(R.id.prints_url_tv);
        mBackBtn = (Button) findViewById(R.id.submit_btn);
        mBackBtn.setOnClickListener(this);
        //设置Title
        mTitleLayout.setOrder(String.format(getString(R.string.order_title_info),mOrderNumber + " - " + mCarPlate + " - C" + mOrderCarId));
        //返回按钮监听
        mTitleLayout.setBackBtClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrintsQrCodeActivity.this.finish();
            }
        });
        mPrintUrlTv.setText(mPrintUrl);
    }

    @Override
    public void onClick(View v) {
        // Only the submit button is registered with this listener.
        switch (v.getId()){
            case R.id.submit_btn:
                finish();
                break;
        }
    }

    //UIL框架提供的监听器
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        //用以保存显示过的图片的uri
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap skips both the fade and the record, so a later successful load still
            // fades in.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                //是否第一次显示
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // 图像淡入
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    //将图片的uri保存到displayedImages中
                    displayedImages.add(imageUri);
                }
            }
        }
    }

}

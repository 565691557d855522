/*
 * Shows a swipeable gallery of images passed in the intent extras (local paths or URLs, with
 * optional descriptions and ids) and lets the user edit or delete the current one. The inner
 * ImagePagerAdapter owns the image, id and description arrays; a deletion rewrites them and forces
 * the ViewPager to rebuild its pages. The title's page counter is rebuilt whenever the page or the
 * count changes. Every way out goes through goBack, which returns the remaining images, ids and a
 * changed flag as RESULT_OK: the back key, the title's back arrow, tapping an image, or deleting
 * the last image.
 */
package cn.melrivio.fyc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.TitleLayout;
import cn.melrivio.fyc.widget.TouchImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览。
 */
public class PhotoImagePagerActivity extends BaseActivity {

    /**
     * Intent extra keys; IMAGES, IMAGE_IDS and IMAGE_IS_CHANGED also key the result that
     * saveChanges sends back.
     */
    public static final String IMAGES = "images";

    public static final String IMAGE_IDS = "ids";

    public static final String TITLE = "title";

    public static final String IMAGE_POSITION = "image_position";

    public static final String IMAGE_EDITABLE = "editable";

    public static final String IMAGE_PAGE_DISPLAY = "page_display";

    public static final String IMAGE_DESC = "desc";

    public static final String IMAGE_IS_CHANGED = "isChanged";

    public static final String IMAGE_INDEX = "index";

    /**
     * 图片编辑。
     */
    private static final int REQUEST_CODE_EDIT_PHOTO = 1;

    /**
     * Key for the current page in the saved instance state; onCreate prefers it over
     * IMAGE_POSITION when the activity is recreated.
     */
    private static final String STATE_POSITION = "state_position";

    private DisplayImageOptions mOptions = null;

    private ViewPager mViewPager = null;

    private ImageLoader mImageLoader = ImageLoader.getInstance();

    private TitleLayout titleLayout = null;

    /**
     * When false, no listener is set on the title bar's delete icon, so neither editing nor
     * deleting can be reached.
     */
    private boolean mEditable = true;

    /**
     * Set by any deletion or successful edit and returned to the caller under IMAGE_IS_CHANGED.
     */
    private boolean isChanged = false;

    private String mTitle = "";

    /**
     * 标题是否显示页号。
     */
    private Boolean mPageDisplay = true;

    private ImagePagerAdapter mAdapter = null;

    /**
     * 删除所有图片监听器。
     */
    public interface DeleteAllListener {
        void onDeleteAll();

        void onGoback();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);

        Bundle bundle = getIntent().getExtras();
        String[] imageUrls = bundle.getStringArray(IMAGES);
        String[] desc = bundle.getStringArray(IMAGE_DESC);
        int[] ids = bundle.getIntArray(IMAGE_IDS);
        int pagerPosition = bundle.getInt(IMAGE_POSITION, 0);
        mEditable = bundle.getBoolean(IMAGE_EDITABLE, true);
        mPageDisplay = bundle.getBoolean(IMAGE_PAGE_DISPLAY, true);

        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        // Images are cached on disk but not in memory, scaled exactly as ARGB_8888, started after
        // a 100 ms delay and faded in over 300 ms. The view is cleared before each load, so a
        // rebuilt page does not briefly show an old picture.
        DisplayImageOptions options = new DisplayImageOptions.Builder().resetViewBeforeLoading()
                .cacheOnDisc(true).cacheInMemory(false).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888).delayBeforeLoading(100)
                .displayer(new FadeInBitmapDisplayer(300)).build();

        this.mOptions = options;

        titleLayout = (TitleLayout) findViewById(R.id.title_layout);
        mTitle = bundle.getString(TITLE);
        titleLayout.setBackBtClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        boolean hideEditBtn = !mEditable;
        if (!hideEditBtn) {
            // The title bar's icon offers editing or deleting the photo shown.
            titleLayout.setDelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEditOptionDialog(mViewPager.getCurrentItem());
                }
            });
        }
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mAdapter = new ImagePagerAdapter(imageUrls, new DeleteAllListener() {
            @Override
            public void onDeleteAll() {
                goBack();
            }

            @Override
            public void onGoback() {
                goBack();
            }
        });
        mViewPager.setAdapter(mAdapter);
        // Descriptions and ids are optional; when absent the adapter keeps null and skips them in
        // both display and deletion.
        if (desc != null && desc.length > 0) {
            mAdapter.setDesc(desc);
        }
        if (ids != null && ids.length > 0) {
            mAdapter.setIds(ids);
        }
        // Set after the adapter is attached, since ViewPager does not move to a page while it has
        // no adapter.
        mViewPager.setCurrentItem(pagerPosition);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                resetTitle();
            }

        });

        // The page listener only fires on changes, so the title for the starting page is built
        // once here.
        resetTitle();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_POSITION, mViewPager.getCurrentItem());
    }

    private void resetTitle() {
        // E.g. title "Photos" on the first of three pages gives "Photos 1/3"; with page display
        // off only the title is shown.
        StringBuilder titleBuilder = new StringBuilder(mTitle);
        if (mPageDisplay) {
            titleBuilder.append(" ");
            titleBuilder.append(mViewPager.getCurrentItem() + 1);
            titleBuilder.append("/");
            titleBuilder.append(mAdapter.getCount());
        }
        titleLayout.setTitle(titleBuilder.toString());
    }

    private void showEditOptionDialog(final int index) {
        Utils.showAlertDialog(context, getString(R.string.select),
                R.array.photo_edit_entries,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Entry 0 of photo_edit_entries opens the editor; any other entry goes to
                        // the delete confirmation.
                        if (which == 0) {
                            // Uses the page visible now rather than the captured index. An empty
                            // path skips the existence check and is passed to the editor as is.
                            String imageFilePath = mAdapter.getItem(mViewPager
                                    .getCurrentItem());
                            if (!TextUtils.isEmpty(imageFilePath) && !new File(imageFilePath).exists()) {
                                Utils.showToast(context, R.string.photo_not_exist, true);
                                return;
                            }
                            Intent intent = new Intent(PhotoImagePagerActivity.this, PhotoProcessActivity.class);
                            intent.putExtra("image_file_path", imageFilePath);
                            // The editor's result comes back through onActivityResult under
                            // REQUEST_CODE_EDIT_PHOTO.
                            startActivityForResult(intent, REQUEST_CODE_EDIT_PHOTO);
                        } else {
                            showDeleteConfirmDialog(index);
                        }
                    }
                });
    }

    private void showDeleteConfirmDialog(final int index) {
        String dialogTitle = context.getString(R.string.delete_photo);
        String dialogMessage = context
                .getString(R.string.delete_photo_message);
        String positive = context.getString(R.string.ok);
        String negative = context.getString(R.string.cancel);
        // The listener passed here marks the set as changed, removes the image at index and
        // refreshes the page counter.
        Utils.showCustomMessageDialog(context, dialogTitle, dialogMessage, positive, negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isChanged = true;
                String item = mAdapter.getItem(index);
                mAdapter.deleteItem(item, index);
                resetTitle();
            }
        }, null, true, true);
    }

    /**
     * Keeps the image, description and id arrays parallel by position and builds one page per
     * image. Removing an image replaces the arrays rather than editing them in place.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private String[] images = null;

        /**
         * 图片描述。
         */
        private String[] descs = null;

        private int[] ids = null;

        private LayoutInflater inflater = null;

        /**
         * 删除事件监听器。
         */
        private DeleteAllListener mListener = null;

        public ImagePagerAdapter(String[] images, DeleteAllListener listener) {
            this.images = images;
            inflater = getLayoutInflater();
            mListener = listener;
        }

        public void setDesc(String[] desc) {
            this.descs = desc;
        }

        public void setIds(int[] ids) {
            this.ids = ids;
        }

        public String[] getImages() {
            return images;
        }

        public int[] getIds() {
            return ids;
        }

        /**
         * An out-of-range index returns an empty string instead of throwing, and deleteItem then
         * treats that as nothing to delete.
         */
        public String getItem(int index) {
            if (index < 0 || index >= images.length) {
                return "";
            }
            return images[index];
        }

        /**
         * Images are filtered by value, while ids and descriptions are filtered by position. Every
         * entry equal to the path is removed, as is any empty path, but only the id and
         * description at index are dropped. E.g. images [a, b, c], ids [7, 8, 9] and index 1
         * become [a, c] and [7, 9].
         */
        public void deleteItem(String deleteImagePath, int index) {
            if (TextUtils.isEmpty(deleteImagePath)) {
                return;
            }
            List<String> strs = new ArrayList<String>();
            for (String imgPath : images) {
                if (!TextUtils.isEmpty(imgPath)) {
                    if (!imgPath.equals(deleteImagePath)) {
                        strs.add(imgPath);
                    }
                }
            }
            String[] temp = new String[strs.size()];
            temp = strs.toArray(temp);
            if (ids != null && ids.length > 0) {
                List<Integer> list = new ArrayList<Integer>();
                for (int i = 0; i < ids.length; i++) {
                    if (i != index) {
                        list.add(ids[i]);
                    }
                }
                ids = new int[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    ids[i] = list.get(i);
                }
            }
            if (descs != null && index >= 0 && index < descs.length) {
                List<String> descList = new ArrayList<String>();
                for (int i = 0; i < descs.length; i++) {
                    if (i != index) {
                        descList.add(descs[i]);
                    }
                }
                descs = descList.toArray(new String[descList.size()]);
            }
            images = temp;
            // When the last image goes, the listener's onDeleteAll runs before the pager is told
            // about the change.
            if (images.length == 0 && mListener != null) {
                mListener.onDeleteAll();
            }
            // Because getItemPosition returns POSITION_NONE, this makes the ViewPager drop and
            // rebuild every page, so positions, descriptions and the count stay in step.
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);

            TouchImageView imageView = (TouchImageView) imageLayout.findViewById(R.id.image);
            TextView manual = (TextView) imageLayout.findViewById(R.id.image_desc_tv);
            if (descs != null && position < descs.length) {
                manual.setVisibility(View.VISIBLE);
                manual.setText(descs[position]);
            } else {// 没有对应描述时不显示图片说明
                manual.setVisibility(View.GONE);
            }
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
            String imgPath = images[position];
            if (Utils.IsLocalFilePath(imgPath)) {
                imgPath = Uri.fromFile(new File(imgPath)).toString();
            } else {
                imgPath = imgPath.replace("_1024-1024_9_0_0", "_540-405_9_0_0");
            }
            // A tap on the image closes the gallery through the listener, just as the back key
            // does, returning the current result.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onGoback();
                    }
                }
            });
            // The spinner is shown when the load starts and hidden on both failure and completion.
            mImageLoader.displayImage(imgPath, imageView, mOptions, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    spinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    String message = null;
                    // Each listed failure type maps to a short English message shown in a toast.
                    switch (failReason.getType()) {
                        case IO_ERROR:
                            message = "Input/Output error";
                            break;
                        case DECODING_ERROR:
                            message = "Image can't be decoded";
                            break;
                        case NETWORK_DENIED:
                            message = "Downloads are denied";
                            break;
                        case OUT_OF_MEMORY:
                            message = "Out Of Memory error";
                            break;
                        case UNKNOWN:
                            message = "Unknown error";
                            break;
                    }
                    Toast.makeText(PhotoImagePagerActivity.this, message, Toast.LENGTH_SHORT)
                            .show();
                    spinner.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    spinner.setVisibility(View.GONE);
                }
            });

            ((ViewPager) view).addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are identified by their root view, which instantiateItem returns as the page
            // object.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // Nothing is saved for the adapter; the current page number is kept by the activity's
            // onSaveInstanceState instead.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as gone, so that notifyDataSetChanged rebuilds all pages, which
            // both deletions and edits rely on.
            return POSITION_NONE;
        }

        /**
         * 清除缓存。
         */
        public void clearCache() {
            // Clears the shared image loader's whole disk and memory caches, not only this
            // gallery's entries.
            mImageLoader.clearDiscCache();
            mImageLoader.clearMemoryCache();
        }
    }

    /**
     * Always reports RESULT_OK, with the images and ids as they stand after any deletions.
     */
    private void saveChanges() {
        Intent intent = new Intent();
        intent.putExtra(IMAGES, mAdapter.getImages());
        intent.putExtra(IMAGE_IDS, mAdapter.getIds());
        intent.putExtra(IMAGE_IS_CHANGED, isChanged);
        setResult(RESULT_OK, intent);
    }

    private void goBack() {
        saveChanges();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed edit changes nothing here.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_EDIT_PHOTO:
                // After an edit the caches are dropped and the pages rebuilt, so each picture is
                // loaded again instead of being served from the cache.
                isChanged = true;
                mAdapter.clearCache();
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through goBack so the result is set before the activity finishes.
        goBack();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Ends this screen's own process (":pager" in the manifest) once it is destroyed.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}

/*
 * Lists Guise items, each with a title and a mark icon, and keeps a per-item photo list that
 * callers can append to or replace. Each item's values list decides whether the icon shows: it is
 * visible when the list lacks 1. Before submission, a tap on the icon asks the listener to draw on
 * that item. After submission, the icon shows a small version of the single image set by
 * setPsImageUrl, loaded through the shared Universal Image Loader instance with a fade-in on its
 * first display, and a tap passes the full-size URL to the listener. getNoPhotoCount and getData
 * let callers inspect the rows.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.Guise;
import cn.melrivio.fyc.util.ConvenAdapter;
import cn.melrivio.fyc.util.ViewHolder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PromiseCondtionPaintSurfaceAdapter extends ConvenAdapter<Guise>
{
    // 显示图片的配置
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Built in the constructor: RGB_565 bitmaps, exact scaling, a stub image while loading, memory
     * and disk caching, and a 100 ms delay before each load starts.
     */
    private DisplayImageOptions mOptions = null;
    
    private ImageLoadingListener mAnimateFirstListener = new AnimateFirstDisplayListener();
    private IItemOnClickListener mItemOnClickListener = null;
    
    /**
     * Fixed at construction; convert uses it to choose between marking mode and the read-only view
     * of the mark image.
     */
    private boolean mIsSubmitted = false;
    /**
     * 选项
     */
    private String[] mSelectValues = null;
    /**
     * Empty until setPsImageUrl is called; while it is empty, rows in submitted mode hide the
     * icon.
     */
    private String mPsImageUrl = "";
    
    public PromiseCondtionPaintSurfaceAdapter(Context context, ArrayList<Guise> datas, int selectId,
        IItemOnClickListener listener, boolean isSubmit)
    {
        super(context, datas, R.layout.condition_paint_promise_surface_item);
        mItemOnClickListener = listener;
        mIsSubmitted = isSubmit;
        mOptions =
            new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
                .showStubImage(R.mipmap.default_image_small).cacheInMemory().cacheOnDisc().delayBeforeLoading(100)
                .build();
        // selectId must name a string array resource; in convert, index 0 stands for value 1 and
        // index i for value i+1.
        mSelectValues = mContext.getResources().getStringArray(selectId);
    }
    
    public void setPsImageUrl(String url)
    {
        mPsImageUrl = url;
    }
    
    /**
     * An index outside 0..size-1 is ignored; otherwise the URL is appended to that item's image
     * list and the rows are refreshed.
     */
    public void addItemPhoto(int index, String url)
    {
        if (index >= 0 && index < mDatas.size())
        {
            mDatas.get(index).getImageList().add(url);
            notifyDataSetChanged();
        }
    }
    
    /**
     * Clears the item's image list and refills it in array order, so an empty array just clears
     * it. A null array or an out-of-range index leaves everything unchanged and does not refresh.
     */
    public void setItemPhotos(int index, String[] urls)
    {
        if (index >= 0 && index < mDatas.size() && urls != null)
        {
            mDatas.get(index).getImageList().clear();
            for (int i = 0; i < urls.length; i++)
            {
                mDatas.get(index).getImageList().add(urls[i]);
            }
            notifyDataSetChanged();
        }
    }
    
    /**
     * Counts the items whose value is not 1 and whose image list is empty. Example: three
     * photo-less items with values 1, 2 and 3 give a count of 2.
     */
    public int getNoPhotoCount()
    {
        int count = 0;
        Guise gu = null;
        for (int i = 0; i < mDatas.size(); i++)
        {
            gu = mDatas.get(i);
            if (gu.getValue() != 1 && gu.getImageList().size() == 0)
            {
                count++;
            }
        }
        return count;
    }
    
    /**
     * 
     * getData
     * 
     * @return List<Guise>
     */
    public List<Guise> getData()
    {
        return mDatas;
    }
    
    /**
     * Clears both caches of the shared loader, then refreshes so visible rows load their images
     * again.
     */
    public void clearCache()
    {
        mImageLoader.clearMemoryCache();
        mImageLoader.clearDiscCache();
        notifyDataSetChanged();
    }
    
    /**
     * convert
     * 
     * @see cn.melrivio.fyc.util.ConvenAdapter#convert(cn.melrivio.fyc.util.ViewHolder, java.lang.Object, int,
     * android.view.ViewGroup)
     */
    @Override
    public void convert(ViewHolder viewHolder, final Guise t, final int position, ViewGroup parent)
    {
        TextView subject = (TextView)viewHolder.getView(R.id.subject_tv);
        ImageView imageView = (ImageView)viewHolder.getView(R.id.mark_flag_iv);
        
        subject.setText(t.getTitle());
        
        // The item's own list is reused, so adding 1 to an empty list changes the item itself; a
        // null list is replaced only by a local one.
        ArrayList<Integer> values = t.getValues();
        if (values == null)
        {
            values = new ArrayList<Integer>();
            values.add(1);
        }
        else if (values.size() < 1)
        {
            values.add(1);
        }
        // The mark icon is shown for rows without 1 and hidden otherwise, so a recycled view does
        // not keep a previous row's visibility.
        if (!values.contains(1))
        {
            imageView.setVisibility(View.VISIBLE);
        }
        else
        {
            imageView.setVisibility(View.INVISIBLE);
        }
        if (!mIsSubmitted)
        {
            // 非提交,用户标记签约单
            imageView.setTag(position);
            imageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (!mIsSubmitted && mItemOnClickListener != null)
                    {
                        // The tag is only checked for being an Integer; the item passed on is the
                        // one captured for this row.
                        Object obj = v.getTag();
                        if (obj != null && obj instanceof Integer)
                        {
                            mItemOnClickListener.onDrawShap(t);
                        }
                    }
                }
            });
        }
        else
        {// 已提交,显示签约单标记图
            if (TextUtils.isEmpty(mPsImageUrl))
            {
                imageView.setVisibility(View.INVISIBLE);
            }
            else
            {
                // Replaces the size segment of the URL to request a 72x72 version for the small
                // icon; a URL without that segment is used unchanged.
                String url = mPsImageUrl.replace("_1024-1024_9_0_0", "_72-72_9_0_0");
                imageView.setTag(url);
                mImageLoader.displayImage(url, imageView, mOptions, mAnimateFirstListener);
                imageView.setTag(position);
                imageView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (mIsSubmitted && mItemOnClickListener != null)
                        {
                            // The full-size URL, not the 72x72 one, goes to the listener as a
                            // one-element array, titled with the mark_flag string.
                            List<String> imageUrlList = new ArrayList<String>();
                            imageUrlList.add(mPsImageUrl);
                            String[] imageUrls = new String[imageUrlList.size()];
                            imageUrls = imageUrlList.toArray(imageUrls);
                            mItemOnClickListener.onFlagImageClick(imageUrls,
                                mContext.getString(R.string.mark_flag));
                        }
                    }
                });
            }
        }
        // Builds a space-separated label from the selected options, mapping value i+1 to
        // mSelectValues[i]. If no option past the first matches, the item's list is reset to just
        // 1. Example: with four options and values [5], nothing matches, so the list becomes [1].
        // The icon was already made visible earlier in this call and stays that way until the row
        // is bound again.
        if (values.contains(1))
        {
            String first = mSelectValues[0];
        }
        else
        {
            String items = "";
            int count = mSelectValues.length;
            String tmp = "";
            for (int i = 1; i < count; i++)
            {
                if (values.contains(i + 1))
                {
                    items += tmp + mSelectValues[i];
                    tmp = " ";
                }
            }
            if (TextUtils.isEmpty(items))
            {
                values.clear();
                values.add(1);
            }
        }
    }
    
    public interface IItemOnClickListener
    {
        void onClick(Guise value);
        
        void onAddPhotoClick(Guise guise, int position);
        
        void onFlagImageClick(String[] paths, String titile);
        
        void onPhotoClick(String[] paths, String titile, int position);
        
        void onDrawShap(Guise t);
    }
    
    /**
     * Fades an image in only the first time its URI finishes loading. The URI list is static and
     * synchronized, so every instance of this adapter shares it, including across loader threads.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
    {
        
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
        
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
        {
            if (loadedImage != null)
            {
                ImageView imageView = (ImageView)view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay)
                {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}

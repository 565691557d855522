/*
 * Binds each Covertion row of a ListView to the reinforcement_item layout: a title, a NewTextView
 * result selector and, when the row's int value is above 1, a photo area with a thumbnail of the
 * first image and a count badge. Taps on the selector, the thumbnail and the add-photo icon go to
 * an IItemOnClickListener with the row and its position. While mIsSubmitted is true, the selector
 * is disabled and the add icon is hidden. Callers change a row's images through updateItemImages
 * or addItemPhoto, which edit that row's image list in mDatas and then call updateItem. updateItem
 * rebinds just that row's on-screen view, or falls back to notifyDataSetChanged when the row has
 * no view. Images are loaded through the ImageLoader singleton with one set of display options
 * built in the constructor.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.Covertion;
import cn.melrivio.fyc.util.ConvenAdapter;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.util.ViewHolder;
import cn.melrivio.fyc.widget.NewTextView;
import cn.melrivio.fyc.widget.RoundAngleImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.readystatesoftware.viewbadger.BadgeView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Row data lives in the inherited mDatas list and the context in mContext; every index-based
 * method here indexes mDatas directly.
 */
public class AccidentReinforcementAdapter extends ConvenAdapter<Covertion>
{
	/**
	 * Obtained from ImageLoader.getInstance(), so the caches emptied by clearCache are those of
	 * the one instance every getInstance caller receives.
	 */
	private ImageLoader				mImageLoader            = ImageLoader.getInstance();
    /**
     * Built once in the constructor and reused for every thumbnail load.
     */
    private DisplayImageOptions       mOptions                = null;
    /**
     * Fades a thumbnail in only the first time its URI finishes loading.
     */
    private ImageLoadingListener      mAnimateFirstListener   = new AnimateFirstDisplayListener();
    /**
     * May be null; each click handler checks it and then does nothing.
     */
    private IItemOnClickListener        mItemOnClickListener    = null;
    /**
     * Fixed at construction: when true, rows are read-only, the selector is disabled and no
     * add-photo listener is attached.
     */
    private boolean						mIsSubmitted            = false;
    /**
     * Passed unchanged as the third argument of every setSelectItem call.
     */
    private int							mOkDrawableIndex                = 1;
	
	public AccidentReinforcementAdapter(Context context, ListView listView, ArrayList<Covertion> data, int okDrawableIndex,
                                        IItemOnClickListener listener, boolean isSubmitted)
	{
        // Every row is inflated from reinforcement_item, so the view ids looked up in convert and
        // updateItem must exist in that layout.
        super(context, data, R.layout.reinforcement_item);

        // Decoding options handed to the image loader through decodingOptions; RGB_565 stores 2
        // bytes per pixel instead of the 4 of ARGB_8888.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inInputShareable =true;
        opt.inPurgeable =true;
        opt.inInputShareable =true;
        opt.inSampleSize = 120;                //如果该值小于或等于1，解码器将忽略该值；如果大于1，解码器会去整数倍的原图大小
        // Ends false so the loader receives decoded pixels rather than only the image bounds.
        opt.inJustDecodeBounds = false;

        mItemOnClickListener = listener;
        mIsSubmitted = isSubmitted;
        mOkDrawableIndex = okDrawableIndex;
        // Kept for updateItem, which finds a row's current child view in this list.
        mListView = listView;

        // 显示图像的配置
        mOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showStubImage(R.mipmap.default_image_small)
                .decodingOptions(opt)
                .cacheInMemory()
                .cacheOnDisc()
                .delayBeforeLoading(100)
                .build();
    }

    /**
     * Returns the live list, not a copy, so caller edits change what rows show at the next rebind;
     * returns null after clear.
     */
    public List<Covertion> getData()
    {
        return mDatas;
    }

    /**
     * Replaces row index's image list with picsUrl in order and rebinds that row. Returns false
     * and changes nothing when index is outside 0..size-1 or picsUrl is null. Example: index 2
     * with three URLs leaves row 2 holding exactly those three, with its badge showing 3; an empty
     * array empties the list, so the thumbnail frame is hidden.
     */
    public boolean updateItemImages(int index, String[] picsUrl)
    {
        boolean ret = false;

        do
        {
            if(index < 0 || index >= mDatas.size())
                break;

            if(picsUrl == null)
                break;

            // Clearing first makes this a replacement, unlike the append in addItemPhoto.
            mDatas.get(index).getImageList().clear();
            for(int i = 0; i < picsUrl.length; i++)
            {
                mDatas.get(index).getImageList().add(picsUrl[i]);
            }
            updateItem(index);
            ret = true;
        }
        while(false);

        return ret;
    }

    /**
     * Binds one row: the title, the selector, the photo area and three click handlers. The
     * handlers close over item and position, so a tap reports the row as it was when this view was
     * last bound.
     */
    @Override
    public void convert(ViewHolder holder, final Covertion item, final int position, ViewGroup parent)
    {
        TextView titleTv = holder.getView(R.id.cover_item_title_tv);
        NewTextView resultTv = holder.getView(R.id.cover_item_result_tv);
        LinearLayout photoContainer = holder.getView(R.id.cover_item_photo_container);
        FrameLayout photoFl = holder.getView(R.id.cover_item_photo_fl);
        RoundAngleImageView photoIv = holder.getView(R.id.cover_item_photo_iv);
        ImageView addPhotoIv = holder.getView(R.id.cover_item_add_photo_iv);
        BadgeView badge = holder.getBadge(mContext, photoFl);
        // Badge styling is reapplied on every bind because the view may have been used for another
        // row.
        badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
        badge.setBadgeMargin(0, 0);
        badge.setBadgeBackgroundColor(mContext.getResources().getColor(R.color.tanl3));

        resultTv.setMinWidth(160);
        titleTv.setText(item.getTitle());
        // Only unsubmitted rows get a selector listener; the Integer tag is checked only for
        // presence, and the reported position comes from the closure.
        if(mIsSubmitted == false)
        {
            resultTv.setEnabled(true);

            resultTv.setTag(position);
            resultTv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (v.getTag() != null && v.getTag() instanceof Integer)
                    {
                        if(mItemOnClickListener != null)
                        {
                            mItemOnClickListener.onClick(item, position);
                        }
                    }
                }
            });
        }
        else
            resultTv.setEnabled(false);

        // Rows at positions 4, 6, 14, 15 and 16 use reinforcement_select_entries_fix, and every
        // other position uses reinforcement_select_entries. The choice depends on list position,
        // not on item content, so reordering mDatas changes which rows get which array.
        if(position != 4 && position != 6 && position != 14 && position != 15 && position != 16)
        {
            resultTv.setSelectItem(R.array.reinforcement_select_entries, item.getIntValue(),
                    mOkDrawableIndex);
        }
        else
        {
            resultTv.setSelectItem(R.array.reinforcement_select_entries_fix, item.getIntValue(),
                    mOkDrawableIndex);
        }

        // Hidden first so a recycled view never keeps the count of its previous row; it is shown
        // again below only when at least one image exists.
        badge.hide();
        // Values up to 1 make the photo area INVISIBLE, which keeps its layout space; values of 2
        // and above show it. Example: value 2 with no images shows only the add icon (when
        // unsubmitted) and hides the thumbnail frame.
        if (item.getIntValue() > 1)
        {
            int imageCount = item.getImageList().size();
            if (mIsSubmitted == false)
                addPhotoIv.setVisibility(View.VISIBLE);
            else
                addPhotoIv.setVisibility(View.GONE);

            photoContainer.setVisibility(View.VISIBLE);
            if(imageCount == 0)
            {
                photoFl.setVisibility(View.GONE);
            }
            else
            {
                // Only the first image is displayed and the badge carries the total; three images
                // show the first one with badge 3.
                String pic = item.getImageList().get(0);
                // The URI is rewritten by source. A local path becomes a file URI the loader can
                // read. A URL containing Utils.CONSTANT has "!1024" replaced by "!72". Any other
                // URL has "_1024-1024_9_0_0" replaced by "_72-72_9_0_0". A URL without the matched
                // part passes unchanged.
                if (Utils.IsLocalFilePath(pic))
                {
                    pic = Uri.fromFile(new File(pic)).toString();
                }
                else if (pic.indexOf(Utils.CONSTANT) != -1)
                {
                    pic = pic.replace("!1024", "!72");
                }
                else
                {
                    pic = pic.replace("_1024-1024_9_0_0", "_72-72_9_0_0");
                }

                photoIv.setTag(pic);
                // Loads asynchronously with mOptions; the stub image shows until the load
                // completes.
                mImageLoader.displayImage(pic, photoIv, mOptions, mAnimateFirstListener);
                badge.setText("" + imageCount);
                badge.show();

                photoFl.setVisibility(View.VISIBLE);
            }
        }
        else
            photoContainer.setVisibility(View.INVISIBLE);

        // Attached in every state, so photos can still be opened after submission.
        photoFl.setTag(position);
        photoFl.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The tag only guards the parse; the null checks look at mDatas at the tapped
                // index, while the photos and title sent come from the captured item.
                Object objIndex = v.getTag();
                if (objIndex != null && objIndex instanceof Integer)
                {
                    int index = Integer.valueOf(v.getTag().toString());
                    do
                    {
                        if(item == null)
                            break;

                        if(mItemOnClickListener == null)
                            break;

                        if(mDatas.get(index) == null)
                            break;

                        if(mDatas.get(index).getImageList() == null)
                            break;

                        ArrayList<String> tempList = item.getImageList();
                        // toArray builds a new array, so the listener gets a snapshot that later
                        // edits to the row's list do not change.
                        String[] pics = tempList.toArray(new String[tempList.size()]);

                        mItemOnClickListener.onPhotoClick(pics, item.getTitle(), index);
                    }
                    while(false);
                }
            }
        });

        // The tag is set even when submitted, but the listener is attached only while unsubmitted,
        // which is also the only state in which the icon is visible.
        addPhotoIv.setTag(position);
        if(mIsSubmitted == false)
        {
            addPhotoIv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Object objIndex = v.getTag();
                    if (objIndex != null && objIndex instanceof Integer)
                    {
                        int index = Integer.valueOf(v.getTag().toString());
                        do
                        {
                            if (item == null)
                                break;

                            if (mItemOnClickListener == null)
                                break;

                            mItemOnClickListener.onAddPhotoClick(item, index);
                        } while (false);
                    }
                }
            });
        }
    }
    
    /**
     * Set in the constructor; maps a data index to its on-screen child in updateItem.
     */
    private ListView mListView;
    /**
     * Rebinds a single row in place when it has a child view, and otherwise calls
     * notifyDataSetChanged for a full rebind. Returns early when mDatas is null, as after clear.
     */
    public void updateItem(int index)
    {
        do
        {
            if(mDatas == null)
            {
                break;
            }

            // Children are numbered from the first visible row. With first visible position 3,
            // data index 5 is child 2; an index outside the visible range yields no child.
            int visiblePos = mListView.getFirstVisiblePosition();
            View child = mListView.getChildAt(index - visiblePos);
            ViewHolder holder = null;
            // A missing child makes getTag throw, and a tag of another type fails the cast. Both
            // cases are caught, leave holder null and lead to notifyDataSetChanged below.
            try
            {
                holder = (ViewHolder) child.getTag();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Only the selector listener is replaced here; the thumbnail and add-photo listeners
            // set by convert stay attached.
            if(holder != null)
            {
                TextView titleTv = holder.getView(R.id.cover_item_title_tv);
                NewTextView resultTv = holder.getView(R.id.cover_item_result_tv);
                LinearLayout photoContainer = holder.getView(R.id.cover_item_photo_container);
                FrameLayout photoFl = holder.getView(R.id.cover_item_photo_fl);
                RoundAngleImageView photoIv = holder.getView(R.id.cover_item_photo_iv);
                ImageView addPhotoIv = holder.getView(R.id.cover_item_add_photo_iv);
                BadgeView badge = holder.getBadge(mContext, photoFl);
                badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
                badge.setBadgeMargin(0, 0);
                badge.setBadgeBackgroundColor(mContext.getResources().getColor(R.color.tanl3));

                titleTv.setText(mDatas.get(index).getTitle());
                resultTv.setMinWidth(160);
                titleTv.setText(mDatas.get(index).getTitle());
                if (mIsSubmitted == false)
                {
                    resultTv.setEnabled(true);

                    resultTv.setTag(index);
                    // Looks the row up in mDatas when tapped, so it reports whatever item is at
                    // index at that moment rather than a captured object.
                    resultTv.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if (v.getTag() != null && v.getTag() instanceof Integer)
                            {
                                if(mItemOnClickListener != null)
                                {
                                    mItemOnClickListener.onClick(mDatas.get(index), index);
                                }
                            }
                        }
                    });
                }
                else
                    resultTv.setEnabled(false);

                // Uses the same index set as convert, so a row gets the same entries array
                // whichever method binds it.
                if(index != 4 && index != 6 && index != 14 && index != 15 && index != 16)
                {
                    resultTv.setSelectItem(R.array.reinforcement_select_entries, mDatas.get(index).getIntValue(),
                            mOkDrawableIndex);
                }
                else
                {
                    resultTv.setSelectItem(R.array.reinforcement_select_entries_fix, mDatas.get(index).getIntValue(),
                            mOkDrawableIndex);
                }

                badge.hide();
                if (mDatas.get(index).getIntValue() > 1)
                {
                    int imageCount = mDatas.get(index).getImageList().size();
                    if (mIsSubmitted == false)
                        addPhotoIv.setVisibility(View.VISIBLE);
                    else
                        addPhotoIv.setVisibility(View.GONE);

                    photoContainer.setVisibility(View.VISIBLE);
                    if(imageCount == 0)
                    {
                        photoFl.setVisibility(View.GONE);
                    }
                    else
                    {
                        // Only a local path is turned into a file URI here; any other string is
                        // passed to the loader as stored.
                        String pic = mDatas.get(index).getImageList().get(0);
                        if (Utils.IsLocalFilePath(pic))
                        {
                            pic = Uri.fromFile(new File(pic)).toString();
                        }

                        photoIv.setTag(pic);
                        mImageLoader.displayImage(pic, photoIv, mOptions, mAnimateFirstListener);
                        badge.setText("" + imageCount);
                        badge.show();

                        photoFl.setVisibility(View.VISIBLE);
                    }
                }
                else
                    photoContainer.setVisibility(View.INVISIBLE);
            }
            else
                notifyDataSetChanged();
        }
        while(false);
    }

    /**
     * Appends one image path or URL to row index and rebinds that row. Duplicates are appended
     * too, and an out-of-range index is ignored without any signal.
     */
    public void addItemPhoto(int index, String text)
    {
        do
        {
            if(index < 0 || index >= mDatas.size())
                break;

            mDatas.get(index).getImageList().add(text);
            updateItem(index);
        }
        while(false);
    }

    /**
     * Drops the adapter's reference to the row list; afterwards updateItem returns without doing
     * anything.
     */
    public void clear()
    {
        mDatas = null;
    }
    
    /**
     * Empties the memory and disc caches of the ImageLoader singleton, so every user of
     * getInstance loses its cached images; no row is rebound here.
     */
    public void clearCache()
    {
        mImageLoader.clearMemoryCache();
        mImageLoader.clearDiscCache();
    }

    /**
     * displayedImages is static, so one list serves every instance of this adapter and lasts as
     * long as the class is loaded. It only grows, by one entry per distinct URI that finishes
     * loading.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
    {
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
        
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
        {
            if (loadedImage != null)
            {
                ImageView imageView = (ImageView) view;
                // A URI fades in over 500 ms the first time it completes; later loads of the same
                // URI, such as when a row is rebound, appear without animation.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay)
                {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * Callbacks for the three tappable parts of a row; index is the row's position in mDatas.
     */
    public interface IItemOnClickListener
    {
        void onClick(Covertion node, int index);
        void onPhotoClick(String[] photos, String title, int index);
        void onAddPhotoClick(Covertion node, int index);
    }
}

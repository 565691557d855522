/*
 * Backs a sticky-header list of Skeleton rows: getView binds each row from accident_skeleton_item,
 * and getHeaderView with getHeaderId groups rows under headers keyed by each item's header tag. A
 * row shows a title, a NewTextView value selector and, when its int value is above 1, a thumbnail
 * of its first image with a count badge and an add-photo icon. Taps on the selector, the
 * thumbnail, the add icon and a header go to an IItemOnClickListener. When mIsSubmitted is true,
 * the selector is disabled and the add icon is hidden with its listener removed. updateItemImages
 * and addItemPhoto edit the held list in place and then rebind everything through
 * notifyDataSetChanged.
 */
package cn.melrivio.fyc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melrivio.fyc.R;
import cn.melrivio.fyc.model.Skeleton;
import cn.melrivio.fyc.util.Utils;
import cn.melrivio.fyc.widget.NewTextView;
import cn.melrivio.fyc.widget.RoundAngleImageView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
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
 * Every position-based method indexes datas directly, so datas must stay set while the list is
 * displayed.
 */
public class AccidentSkeletonAdapter extends BaseAdapter implements StickyListHeadersAdapter
{
    /**
     * May be null; every handler checks it before calling.
     */
    private IItemOnClickListener                    mListener               = null;
    private ImageLoader				            mImageLoader            = ImageLoader.getInstance();
    private DisplayImageOptions                   mOptions                = null;
    /**
     * Fades a thumbnail in only the first time its URI completes.
     */
    private AnimateFirstDisplayListener           mAnimateFirstListener   = new AnimateFirstDisplayListener();
    private Context                                 context                 = null;
    /**
     * Held by reference, not copied: edits made by the caller or through getData change what rows
     * show after the next notifyDataSetChanged.
     */
    private List<Skeleton>                          datas                   = null;
    private boolean						            mIsSubmitted            = false;
    private int							            mOkDrawableIndex        = 1;
    /**
     * Created once from the context and used for both the row layout and the header layout.
     */
    private LayoutInflater                          inflater                = null;

    public AccidentSkeletonAdapter(Context context, List<Skeleton> datas, int okDrawableIndex,
                                   IItemOnClickListener listener, boolean isSubmitted)
    {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.datas = datas;
        this.mListener = listener;
        this.mIsSubmitted = isSubmitted;
        this.mOkDrawableIndex = okDrawableIndex;

        // Same decoding options as the reinforcement adapter: RGB_565 at 2 bytes per pixel, with
        // inJustDecodeBounds left false so pixels are decoded.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inInputShareable =true;
        opt.inPurgeable =true;
        opt.inInputShareable =true;
        opt.inSampleSize = 120;                //如果该值小于或等于1，解码器将忽略该值；如果大于1，解码器会去整数倍的原图大小
        opt.inJustDecodeBounds = false;

        // 显示图像的配置
        mOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showStubImage(R.mipmap.default_image_small)
                .cacheInMemory()
                .cacheOnDisc()
                .decodingOptions(opt)
                .delayBeforeLoading(100)
                .build();
    }

    public List<Skeleton> getData()
    {
        return datas;
    }

    /**
     * Replaces the row's image list with picsUrl and rebinds the whole list. Returns false without
     * change for an index outside 0..size-1 or a null array. Example: index 0 with an empty array
     * empties its list, so that row's thumbnail frame is hidden.
     */
    public boolean updateItemImages(int index, String[] picsUrl)
    {
        boolean ret = false;

        do
        {
            if(index < 0 || index >= datas.size())
                break;

            if(picsUrl == null)
                break;

            datas.get(index).getImageList().clear();
            for(int i = 0; i < picsUrl.length; i++)
            {
                datas.get(index).getImageList().add(picsUrl[i]);
            }
            this.notifyDataSetChanged();
            ret = true;
        }
        while(false);

        return ret;
    }

    @Override
    public int getCount()
    {
        return datas.size();
    }

    /**
     * Returns null for a position at or past the end, which the thumbnail and add-photo handlers
     * use as their stop condition.
     */
    @Override
    public Object getItem(int position)
    {
        if(position < datas.size())
            return datas.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * With every row disabled, the list fires no item clicks and shows no row selection; only the
     * child views' own listeners react.
     */
    @Override
    public boolean areAllItemsEnabled()
    {
        return false;
    }

    @Override
    public boolean isEnabled(int position)
    {
        return false;
    }

    /**
     * Follows the view-holder pattern: a new view is inflated, its children are looked up once and
     * the holder is stored in its tag, while a recycled convertView reuses that holder. One
     * BadgeView is created per inflated row and kept for the row's lifetime.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        View view = convertView;
        if(view == null)
        {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.accident_skeleton_item, parent, false);
            holder.titleTv = (TextView) view.findViewById(R.id.skeleton_item_title_tv);
            holder.valueTv = (NewTextView) view.findViewById(R.id.skeleton_item_result_tv);
            holder.photoContainer = (LinearLayout) view.findViewById(R.id.skeleton_item_photo_container);
            holder.photoFl = (FrameLayout) view.findViewById(R.id.skeleton_item_photo_fl);
            holder.photoIv = (RoundAngleImageView) view.findViewById(R.id.skeleton_item_photo_iv);
            holder.photoAddIv = (ImageView) view.findViewById(R.id.skeleton_item_add_photo_iv);
            holder.badge = new BadgeView(context, holder.photoFl);
            holder.badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
            holder.badge.setBadgeMargin(0, 0);
            holder.badge.setBadgeBackgroundColor(context.getResources().getColor(R.color.tanl3));
            // Set once at inflation because it does not depend on the row.
            holder.valueTv.setMinWidth(160);
            view.setTag(holder);
        }
        else
            holder = (ViewHolder) view.getTag();

        final Skeleton item = datas.get(position);
        holder.titleTv.setText(item.getTitle());
        if(mIsSubmitted == false)
        {
            holder.valueTv.setEnabled(true);
            // The listener resolves the row from the tag when tapped, so it reports whichever item
            // sits at that position then.
            holder.valueTv.setTag(position);
            holder.valueTv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (v.getTag() != null && v.getTag() instanceof Integer)
                    {
                        int index = Integer.valueOf(v.getTag().toString());
                        Skeleton temp = datas.get(index);
                        if(mListener != null)
                        {
                            mListener.onResultItemSelect(temp);
                        }
                    }
                }
            });
        }
        else
            holder.valueTv.setEnabled(false);

        // Every row uses skeleton_value_entries with its own value and mOkDrawableIndex, unlike
        // the per-position choice in the reinforcement adapter.
        holder.valueTv.setSelectItem(R.array.skeleton_value_entries, item.getIntValue(),
                mOkDrawableIndex);

        // Hidden before each bind so a recycled row does not keep a previous count.
        holder.badge.hide();
        // Values up to 1 make the photo area INVISIBLE, which keeps its space; above 1 shows it,
        // and the thumbnail frame appears only when at least one image exists.
        if (item.getIntValue() > 1)
        {
            int imageCount = item.getImageList().size();
            if (mIsSubmitted == false)
                holder.photoAddIv.setVisibility(View.VISIBLE);
            else
                holder.photoAddIv.setVisibility(View.GONE);

            holder.photoContainer.setVisibility(View.VISIBLE);
            if(imageCount == 0)
            {
                holder.photoFl.setVisibility(View.GONE);
            }
            else
            {
                String pic = item.getImageList().get(0);
                // A local path becomes a file URI. A URL containing Utils.CONSTANT has "!1024"
                // replaced by "!72". Any other URL has "_1024-1024_9_0_0" replaced by
                // "_72-72_9_0_0". Strings without those parts pass unchanged.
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

                holder.photoIv.setTag(pic);
                mImageLoader.displayImage(pic, holder.photoIv, mOptions, mAnimateFirstListener);
                holder.badge.setText("" + imageCount);
                holder.badge.show();

                holder.photoFl.setVisibility(View.VISIBLE);
            }
        }
        else
            holder.photoContainer.setVisibility(View.INVISIBLE);

        holder.photoFl.setTag(position);
        // Attached in every state, so photos stay viewable after submission; getItem returning
        // null for an index past the end stops the callback.
        holder.photoFl.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Object objIndex = v.getTag();
                if(objIndex != null && objIndex instanceof Integer)
                {
                    int index = Integer.valueOf(v.getTag().toString());
                    do
                    {
                        Skeleton node = (Skeleton)getItem(index);
                        if (node == null)
                            break;

                        if(mListener == null)
                            break;

                        if(datas.get(index) == null)
                            break;

                        if(datas.get(index).getImageList() == null)
                            break;

                        ArrayList<String> tempList = node.getImageList();
                        // A fresh array copied from the row's list at tap time.
                        String[] pics = tempList.toArray(new String[tempList.size()]);

                        mListener.onPhotoClick(pics, node.getTitle(), index);
                    }
                    while(false);
                }
            }
        });

        holder.photoAddIv.setTag(position);
        // When submitted, the listener is cleared rather than just left unset, so a recycled view
        // cannot keep a handler from an earlier bind.
        if(mIsSubmitted == false)
        {
            holder.photoAddIv.setOnClickListener(new View.OnClickListener()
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
                            Skeleton node = (Skeleton) getItem(index);
                            if (node == null)
                                break;

                            if (mListener == null)
                                break;

                            mListener.onAddPhotoClick(node, index);
                        } while (false);
                    }
                }
            });
        }
        else
            holder.photoAddIv.setOnClickListener(null);

        return view;
    }

    /**
     * Binds the header for the section of position, reusing the holder the same way getView does.
     * A position at or past the end leaves the view as it was, without changing its text or its
     * listener.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent)
    {
        HeaderViewHolder holder = null;
        if (convertView == null)
        {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.stickylist_layout, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.title_tv);
            convertView.setTag(holder);
        }
        else
            holder = (HeaderViewHolder) convertView.getTag();

        String topTitle = "";
        if (position < datas.size())
        {
            topTitle = datas.get(position).getHeaderName();
            holder.title.setText(topTitle);
            // Tapping a section header shows that section's damage diagram.
            final int headerTag = datas.get(position).getHeaderTag();
            // headerTag is captured per bind, so a recycled header view always reports the tag of
            // the row it was last bound for.
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mListener != null)
                        mListener.onShowTips(headerTag);
                }
            });
        }

        return convertView;
    }

    /**
     * Consecutive rows with equal header tags share one header; example: tags 1, 1, 2 produce two
     * sections, the first holding two rows.
     */
    @Override
    public long getHeaderId(int position)
    {
        return datas.get(position).getHeaderTag();
    }

    /**
     * Appends one image to row index and rebinds the whole list; an out-of-range index is ignored.
     */
    public void addItemPhoto(int index, String text)
    {
        do
        {
            if (index < 0 || index >= datas.size())
                break;

            datas.get(index).getImageList().add(text);
            notifyDataSetChanged();
        }
        while (false);
    }

    /**
     * Drops the reference to the row list; getData then returns null.
     */
    public void clear()
    {
        datas = null;
    }
    
    /**
     * Empties the singleton loader's memory and disc caches, then rebinds so the visible
     * thumbnails are requested again.
     */
    public void clearCache()
    {
        mImageLoader.clearMemoryCache();
        mImageLoader.clearDiscCache();
        notifyDataSetChanged();
    }
    
    /**
     * A static nested class separate from the one in the reinforcement adapter, so its
     * displayedImages is its own list: one growing set of URIs shared by all instances of this
     * adapter.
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
                // Fades in over 500 ms only on a URI's first completed load.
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
     * Caches one row's child views and its badge; stored as the row view's tag in getView.
     */
    class ViewHolder
    {
        TextView titleTv = null;
        NewTextView valueTv = null;
        LinearLayout photoContainer = null;
        FrameLayout photoFl = null;
        RoundAngleImageView photoIv = null;
        ImageView photoAddIv = null;
        BadgeView badge = null;
    }

    /**
     * Caches the header's title view; stored as the header view's tag.
     */
    class HeaderViewHolder
    {
        TextView title;
    }

    /**
     * index is the row position for the photo callbacks, while onShowTips receives the section's
     * header tag instead.
     */
    public interface IItemOnClickListener
    {
        void onResultItemSelect(Skeleton item);
        void onPhotoClick(String[] photos, String title, int index);
        void onAddPhotoClick(Skeleton node, int index);
        void onShowTips(int index);
    }
}

/*
 * Backs a list of page thumbnails from the public mImages list of SaveStatus entries, giving one
 * ImageView per entry that shows the entry's thumbnail bitmap.
 */
package cn.com.brasarix.ipboardsoftware.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.brasarix.ipboardsoftware.bean.SaveStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * A thumbnail row per whiteboard page.
 */
public class ThumbAdapter extends BaseAdapter
{
    /**
     * Public and read directly by getCount and getView. Callers edit it in place and then call
     * notifyDataSetChanged so the list shows the change.
     */
    public List<SaveStatus> mImages = new ArrayList<SaveStatus>();

    private Context mContext;

    public ThumbAdapter( Context context )
    {
        mContext = context;
    }

    @Override
    public int getCount()
    {
        return mImages.size();
    }

    @Override
    public Object getItem( int position )
    {
        return mImages.get( position );
    }

    @Override
    public long getItemId( int position )
    {
        return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        ImageView view = (ImageView)convertView;
        // A view is created only when there is none to recycle. A recycled view keeps its size and
        // scale type, so only the bitmap is set again.
        if ( view == null )
        {
            view = new ImageView( mContext );
            // A fixed 150 by 100 pixels. FIT_CENTER scales the thumbnail to fit inside that box
            // and keeps its aspect ratio.
            view.setLayoutParams( new AbsListView.LayoutParams( 150, 100 ) );
            view.setScaleType( ImageView.ScaleType.FIT_CENTER );
        }
        view.setImageBitmap( mImages.get( position ).getmThumb() );
        return view;
    }
}

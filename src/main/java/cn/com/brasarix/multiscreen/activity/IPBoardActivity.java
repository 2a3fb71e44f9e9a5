/*
 * Runs a phone-side whiteboard that mirrors and drives a remote presentation's pages. Each user
 * action (tool choice, colour, size, page change, new page) is written into the shared btxJson,
 * wrapped in controlJson and sent as a "json" extra to MyService through startService. Replies
 * come back as broadcasts to PPTReceiver: page info rebuilds the page list, page images fill in
 * thumbnails, and page turns redraw the PaintView. mAdapter.mImages holds one SaveStatus per page,
 * and mLastPosition names the page on the canvas, so unsaved drawings are written there before any
 * switch. A progress dialog and a 5 second timer cover the first sync; if no page has arrived by
 * then, the activity closes.
 */
package cn.com.brasarix.multiscreen.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.com.brasarix.ipboardsoftware.adapter.ThumbAdapter;
import cn.com.brasarix.ipboardsoftware.bean.PaintConstants;
import cn.com.brasarix.ipboardsoftware.bean.SaveStatus;
import cn.com.brasarix.ipboardsoftware.intf.PaintViewCallBack;
import cn.com.brasarix.ipboardsoftware.util.BitMapUtils;
import cn.com.brasarix.ipboardsoftware.view.PaintView;
import cn.com.brasarix.ipboardsoftware.widget.MultiDirectionSlidingDrawer;
import cn.com.brasarix.multiscreen.R;
import cn.com.brasarix.multiscreen.bean.MsgConstant;
import cn.com.brasarix.multiscreen.bean.MyApp;
import cn.com.brasarix.multiscreen.control.MyService;
import cn.com.brasarix.multiscreen.data.BTXRequestJson;
import cn.com.brasarix.multiscreen.data.ControlJson;
import cn.com.brasarix.multiscreen.util.DensityUtil;
import cn.com.brasarix.multiscreen.util.ImagesFileUtil;
import cn.com.brasarix.multiscreen.util.LogUtils;
import cn.com.brasarix.multiscreen.util.ToastUtils;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 电子白板控制
 */
public class IPBoardActivity extends Activity implements View.OnClickListener
{
    /**
     * Tag passed to LogUtils; onCreate turns LogUtils output off.
     */
    private final String TAG = IPBoardActivity.class.getSimpleName();

    /**
     * Parent of mPaintView; calcBitmap resizes it by removing and re-adding the view.
     */
    private LinearLayout mPaintLayout;

    /**
     * Built in code, not inflated; findViews adds it to mPaintLayout.
     */
    private PaintView mPaintView;

    /**
     * Set in onContentChanged, which setContentView triggers, so it exists before onCreate opens
     * it.
     */
    private MultiDirectionSlidingDrawer mLeftDrawer;

    private MultiDirectionSlidingDrawer mRightDrawer;

    /**
     * Shown or hidden per tool in onOptionsItemSelected: the pen shows colour and size, the
     * highlighter all three, the eraser size only.
     */
    private RadioGroup mColoRadioGroup, mAlphaRadioGroup, mSizeRadioGroup;

    /**
     * Filled in c01..c10 order; onClick uses a button's index in this order as its index into
     * PaintConstants.PEN_COLOR.COLORS.
     */
    private RadioButton[] mColorRadioButtons;

    /**
     * Index k selects PaintConstants.PEN_ALPHA.ALPHAS[k].
     */
    private RadioButton[] mAlphaRadioButtons;

    /**
     * Index j selects the size from the SIZES array of the current pen type.
     */
    private RadioButton[] mSizeRadioButtons;

    /**
     * Keyed 0..9 by addListeners; setRadioButtonChecked and onClick walk it with get(i) for i
     * below size(), so the keys must stay contiguous from 0.
     */
    private SparseArray<RadioButton> mColorRadioButtonArray;

    private SparseArray<RadioButton> mAlphaRadioButtonArray;

    private SparseArray<RadioButton> mSizeRadioButtonArray;

    private ImageView iv_right_handel;

    private ImageButton btn_add;

    /**
     * The SaveStatus built by the last saveBitmap call, which also puts it into the page list.
     */
    private SaveStatus mStatus;

    /**
     * Its mImages list is the page list; list index = page number - 1.
     */
    private ThumbAdapter mAdapter;

    private ListView mListView;

    /**
     * Envelope for every command; its type is set to "btx" once in onCreate, and its data is
     * always btxJson.
     */
    private ControlJson controlJson;

    /**
     * Reused for every command. Fields set by one action (colour, size, type) stay on the object
     * and are serialized again with later events.
     */
    private BTXRequestJson btxJson;

    private Gson gson;

    /**
     * Single Intent to MyService; each send overwrites its "json" extra before startService.
     */
    private Intent intent;

    private final int MENUITEM_DELETE = Menu.FIRST;

    private final int MENUITEM_DELETEALL = Menu.FIRST + 1;

    /**
     * List index of the page drawn on the canvas; changed drawings are saved to this index before
     * another page is shown or added.
     */
    private int mLastPosition;

    /**
     * Menu item id of the tool last chosen; 0 leaves the initial menu in place.
     */
    private int menu_selected = 0;

    private DensityUtil densityUtil;

    /**
     * Holds a PaintView snapshot only between getSnapShoot and createThumb() inside saveBitmap;
     * recycleBitmap frees anything left.
     */
    private Bitmap mBitmap = null;

    /**
     * Shown from setParams until every announced page image has arrived, or until the timeout
     * handler closes the activity.
     */
    private ProgressDialog pd;

    private PPTReceiver mReceiver;

    /**
     * True when no timeout task is pending, so onResume schedules the task only once; the timeout
     * handler sets it back.
     */
    private boolean isTaskFinish = true;

    private Timer mTimer;

    private TimerTask mTask;

    private boolean isFirstSync = true;

    private boolean isReceiveAll = false;

    /**
     * Page count from the last page-info broadcast; countPage counts incoming page images against
     * it.
     */
    private int mPageCount;

    /**
     * Zero-based current page, set from a tapped row or from the service's 1-based
     * page_current_index.
     */
    private int mPosition;

    /**
     * Message "what" sent to mHandler when the first sync times out.
     */
    private final int NOTFOUND = 0;

    private int mHashCode = -1;

    /**
     * Page images received since the last full set; reset to 0 when it reaches mPageCount.
     */
    private int countPage = 0;

    private String mPageFolder = MsgConstant.JLMSDIR; // where the pages are, once one has arrived

    /**
     * activity在创建时调用
     */
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Silences LogUtils output for this activity and everything else that reads the static
        // flag.
        LogUtils.isShowLog = false;
        setContentView( R.layout.activity_ipboard );
        // Leaves the window with no background drawable behind the layout.
        getWindow().setBackgroundDrawable( null );
        // Order matters: setParams attaches the adapter to the list found here, and addListeners
        // fills the SparseArrays that setParams creates.
        findViews();
        setParams();
        addListeners();

        // Registered before the sync request below is sent, so the replies to it find a receiver.
        mReceiver = new PPTReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction( MsgConstant.ACTION_BTX );
        filter.addAction( MsgConstant.ACTION_PAGE_TURNING );
        filter.addAction( MsgConstant.ACTION_PAGE_INFO );
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app itself, such as those
        // MyService sends.
        registerReceiver( mReceiver, filter, Context.RECEIVER_NOT_EXPORTED );
        
        // First command: a "sync" event asks for the page structure and images that PPTReceiver
        // then handles.
        controlJson.setType( "btx" );
        btxJson.setEvent( "sync" );
        controlJson.setData( btxJson );
        intent.putExtra( "json", gson.toJson( controlJson ) );
        startService( intent );
        
        // Opens the slide list drawer so the pages are visible while they load.
        mLeftDrawer.animateOpen();
        
        initCallBack();
        // Registers the analytics library to report uncaught errors for this context.
        MobclickAgent.onError( this );
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause( this );
    }

    private void findViews()
    {
        // PaintView is created here, not taken from the layout, and filled into the drawview
        // container at full size.
        mPaintView = new PaintView( this );
        mPaintLayout = (LinearLayout)findViewById( R.id.drawview );
        mPaintLayout.setGravity( Gravity.CENTER );
        mPaintLayout.addView(
                mPaintView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT );

        btn_add = (ImageButton)findViewById( R.id.insert_slide_button );

        mListView = (ListView)findViewById( R.id.slide_manage_list );

        mColoRadioGroup = (RadioGroup)findViewById( R.id.pen_color );
        mAlphaRadioGroup = (RadioGroup)findViewById( R.id.pen_alpha );
        mSizeRadioGroup = (RadioGroup)findViewById( R.id.pen_size );

        // Array order fixes the colour index: c01 is COLORS[0] … c10 is COLORS[9].
        mColorRadioButtons = new RadioButton[10];
        mColorRadioButtons[ 0] = (RadioButton)findViewById( R.id.c01 );
        mColorRadioButtons[ 1] = (RadioButton)findViewById( R.id.c02 );
        mColorRadioButtons[ 2] = (RadioButton)findViewById( R.id.c03 );
        mColorRadioButtons[ 3] = (RadioButton)findViewById( R.id.c04 );
        mColorRadioButtons[ 4] = (RadioButton)findViewById( R.id.c05 );
        mColorRadioButtons[ 5] = (RadioButton)findViewById( R.id.c06 );
        mColorRadioButtons[ 6] = (RadioButton)findViewById( R.id.c07 );
        mColorRadioButtons[ 7] = (RadioButton)findViewById( R.id.c08 );
        mColorRadioButtons[ 8] = (RadioButton)findViewById( R.id.c09 );
        mColorRadioButtons[ 9] = (RadioButton)findViewById( R.id.c10 );

        mSizeRadioButtons = new RadioButton[6];
        mSizeRadioButtons[ 0] = (RadioButton)findViewById( R.id.s01 );
        mSizeRadioButtons[ 1] = (RadioButton)findViewById( R.id.s02 );
        mSizeRadioButtons[ 2] = (RadioButton)findViewById( R.id.s03 );
        mSizeRadioButtons[ 3] = (RadioButton)findViewById( R.id.s04 );
        mSizeRadioButtons[ 4] = (RadioButton)findViewById( R.id.s05 );
        mSizeRadioButtons[ 5] = (RadioButton)findViewById( R.id.s06 );

        mAlphaRadioButtons = new RadioButton[4];
        mAlphaRadioButtons[ 0] = (RadioButton)findViewById( R.id.a01 );
        mAlphaRadioButtons[ 1] = (RadioButton)findViewById( R.id.a02 );
        mAlphaRadioButtons[ 2] = (RadioButton)findViewById( R.id.a03 );
        mAlphaRadioButtons[ 3] = (RadioButton)findViewById( R.id.a04 );

        iv_right_handel = (ImageView)findViewById( R.id.IconSlide );
    }

    private void setParams()
    {
        setTitle( getString( R.string.main_ipctrl ) );
        mLastPosition = 0;

        // Non-cancellable by outside taps; only the full set of page images or the timeout handler
        // dismisses it.
        pd = new ProgressDialog( this );
        pd.setTitle( R.string.progress_dialog_title );
        pd.setMessage( getString( R.string.progress_dialog_content ) );
        pd.setCanceledOnTouchOutside( false );
        pd.show();

        mAdapter = new ThumbAdapter( this );
        mListView.setAdapter( mAdapter );

        mColorRadioButtonArray = new SparseArray<RadioButton>();
        mSizeRadioButtonArray = new SparseArray<RadioButton>();
        mAlphaRadioButtonArray = new SparseArray<RadioButton>();

        DisplayMetrics disMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics( disMetrics );

        controlJson = new ControlJson();
        btxJson = new BTXRequestJson();
        gson = new Gson();
        // All commands go to MyService under ACTION_CTRL through this one intent.
        intent = new Intent( this, MyService.class );
        intent.setAction( MsgConstant.ACTION_CTRL );
        // Used by calcBitmap to turn its 10 dp margin into pixels.
        densityUtil = new DensityUtil( this );

    }

    private void addListeners()
    {
        btn_add.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                addPage();
            }
        } );

        mListView.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id )
            {
                // Also read by PPTReceiver once all page images have arrived.
                mPosition = position;
                // Shows the page number over the total, e.g. the third of seven rows gives "3/7".
                ToastUtils.showToast( IPBoardActivity.this,
                        ( position + 1 ) + "/" + parent.getCount(), Toast.LENGTH_SHORT );

                String imgPath = mAdapter.mImages.get( position ).getmImagePath();
                // A page with no image yet gets a blank bitmap sized by MyApp's sx/sy, written as
                // "<page id>.jpg" in mPageFolder, with its thumbnail taken from the same blank
                // bitmap.
                if ( imgPath == null || imgPath.equals( "" ) )
                {
                    Bitmap bm =
                            BitMapUtils.createBitmap( (int)( (MyApp)getApplication() ).getSx(),
                                    (int)( (MyApp)getApplication() ).getSy() );

                    String f =
                            mPageFolder + File.separator + mAdapter.mImages.get( position ).getId() + ".jpg";
                    mAdapter.mImages.get( position ).setmThumb( createThumb( bm ) );
                    mAdapter.mImages.get( position ).setmImagePath( f );
                    BitMapUtils.saveToSdCard( f, bm );
                    bm.recycle();
                    // Frees any snapshot still held in mBitmap.
                    recycleBitmap();
                }
                // Tapping the page already shown sends nothing; it only saves that page if it was
                // drawn on.
                if ( mLastPosition == position )
                {
                    if ( mPaintView.getDocumentChangedState() )
                    {
                        saveBitmap( position );
                        System.out.println( "getDocumentChangedState" );
                    }
                }
                else
                {
                    // Before leaving a page, its drawings are saved under mLastPosition, the old
                    // page, not the tapped one.
                    if ( mPaintView.getDocumentChangedState() )
                    {
                        saveBitmap( mLastPosition );
                    }
                    LogUtils.i( TAG, "select item position --> " + position );
                    // page_number is 1-based, so row 2 sends 3. The canvas changes only when a
                    // page-turning broadcast later reaches PPTReceiver.
                    btxJson.setEvent( "goto" );
                    btxJson.setPage_number( position + 1 );
                    controlJson.setData( btxJson );
                    intent.putExtra( "json", gson.toJson( controlJson ) );
                    startService( intent );
                }
                mLastPosition = position;
            }
        } );

        // Items handled in onContextItemSelected by these ids.
        mListView.setOnCreateContextMenuListener( new View.OnCreateContextMenuListener()
        {

            @Override
            public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo )
            {
                menu.add( 0, MENUITEM_DELETE, 0, R.string.context_menu_delete );
                menu.add( 0, MENUITEM_DELETEALL, 0, R.string.context_menu_delete_all );
            }
        } );

        // Keys 0..n-1 follow array order, matching the PaintConstants indexes used in onClick and
        // setRadioButtonChecked.
        int i = 0;
        for ( RadioButton rb : mColorRadioButtons )
        {
            rb.setOnClickListener( this );
            mColorRadioButtonArray.append( i, rb );
            i++;
        }

        int j = 0;
        for ( RadioButton rb : mSizeRadioButtons )
        {
            rb.setOnClickListener( this );
            mSizeRadioButtonArray.append( j, rb );
            j++;
        }

        int k = 0;
        for ( RadioButton rb : mAlphaRadioButtons )
        {
            rb.setOnClickListener( this );
            mAlphaRadioButtonArray.append( k, rb );
            k++;
        }
    }
    
    private void initCallBack()
    {
        // Both callbacks do nothing; unsaved drawing is tracked through getDocumentChangedState
        // instead.
        mPaintView.setCallBack( new PaintViewCallBack()
        {
            
            @Override
            public void onTouchDown()
            {
            }
            
            @Override
            public void onHasDraw()
            {
            }
        } );
    }

    private void addPage()
    {
        // Asks the service for a new page, then adds it locally at once without waiting for a
        // reply.
        btxJson.setEvent( "newpage" );
        controlJson.setData( btxJson );
        intent.putExtra( "json", gson.toJson( controlJson ) );
        startService( intent );
        mAdapter.mImages.add( new SaveStatus() );
        final Bitmap bm =
                BitMapUtils.createBitmap( (int)( (MyApp)getApplication() ).getSx(), (int)( (MyApp)getApplication() ).getSy() );
        // Named by the new page count: growing from 3 to 4 pages gives "4.jpg".
        final String f = mPageFolder + File.separator + mAdapter.getCount() + ".jpg";
        SaveStatus sta = mAdapter.mImages.get( mAdapter.getCount() - 1 );
        sta.setmThumb( createThumb( bm ) );
        // Every page added here gets id 30000; the id lookups in resortSaveStatus and PPTReceiver
        // stop at the first SaveStatus with a matching id.
        sta.setId( 30000 );
        sta.setmImagePath( f );
        // mLastPosition still names the old page here, so its drawings are saved before it changes
        // below.
        if ( mPaintView.getDocumentChangedState() )
        {
            saveBitmap( mLastPosition );
        }

        // The new last row becomes the current page.
        int afterPosition = mAdapter.getCount() - 1;
        mListView.setSelection( afterPosition );
        mLastPosition = afterPosition;
        mAdapter.notifyDataSetChanged();

        new Thread()
        {
            @Override
            public void run()
            {
                // Writes the blank page, then frees it and any leftover snapshot.
                BitMapUtils.saveToSdCard( f, bm );
                bm.recycle();
                recycleBitmap();
            }
        }.run(); // here, so the page is written before the PC turns to it

    }

    /**
     * Scales mBitmap to a fixed 150x100 without keeping its aspect ratio, e.g. 1500x1000 scales by
     * 0.1 on both axes, 1920x1080 by about 0.078 and 0.093. It returns null when mBitmap is null
     * and leaves mBitmap to the caller.
     */
    private Bitmap createThumb()
    {
        Bitmap bitmap = null;

        if ( mBitmap != null )
        {
            int width = mBitmap.getWidth();
            int height = mBitmap.getHeight();

            LogUtils.i( TAG, "width:" + width + ", height:" + height );
            int newWidth = 150;
            int newHeight = 100;
            float scaleWidth = ( (float)newWidth ) / width;
            float scaleHeight = ( (float)newHeight ) / height;

            Matrix matrix = new Matrix();
            matrix.postScale( scaleWidth, scaleHeight );
            bitmap =
                    Bitmap.createBitmap( mBitmap, 0, 0, width, height, matrix, true );

        }

        return bitmap;
    }

    /**
     * Decodes the whole file and scales it to 150x100 as createThumb() does; it returns null when
     * the file cannot be decoded.
     */
    private Bitmap createThumb( File file )
    {
        Bitmap bitmap1 = null;
        Bitmap bitmap = BitmapFactory.decodeFile( file.getPath() );
        if ( bitmap != null )
        {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            int newWidth = 150;
            int newHeight = 100;
            float scaleWidth = ( (float)newWidth ) / width;
            float scaleHeight = ( (float)newHeight ) / height;

            Matrix matrix = new Matrix();
            matrix.postScale( scaleWidth, scaleHeight );
            bitmap1 =
                    Bitmap.createBitmap( bitmap, 0, 0, width, height, matrix, true );
        }

        return bitmap1;
    }

    /**
     * Same 150x100 scaling of a bitmap the caller keeps and frees; null in gives null out.
     */
    private Bitmap createThumb( Bitmap bitmap )
    {
        Bitmap bitmap1 = null;
        if ( bitmap != null )
        {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            int newWidth = 150;
            int newHeight = 100;
            float scaleWidth = ( (float)newWidth ) / width;
            float scaleHeight = ( (float)newHeight ) / height;

            Matrix matrix = new Matrix();
            matrix.postScale( scaleWidth, scaleHeight );
            bitmap1 =
                    Bitmap.createBitmap( bitmap, 0, 0, width, height, matrix, true );
        }

        return bitmap1;
    }

    /**
     * Snapshots the canvas, builds its thumbnail, writes the full image on a background thread,
     * and replaces the page entry at position.
     */
    private void saveBitmap( int position )
    {
        mBitmap = mPaintView.getSnapShoot();

        // Named from the 1-based page number: position 0 is written as "1.jpg".
        final String file = mPageFolder + File.separator + ( position + 1 ) + ".jpg";
        mStatus = new SaveStatus();
        mStatus.setmThumb( createThumb() ); // before the thread below recycles the snapshot
        final Bitmap snapshot = mBitmap; // the thread's own: nothing else recycles it
        mBitmap = null;
        new Thread()
        {

            @Override
            public void run()
            {
                BitMapUtils.saveToSdCard( file, snapshot );
                snapshot.recycle();
            }
        }.start();

        // The new entry's id becomes the zero-based position, replacing any id the page had
        // before.
        mStatus.setId( position );
        mStatus.setmImagePath( file );
        mAdapter.mImages.set( position, mStatus );
        mAdapter.notifyDataSetChanged();
        // Clears the changed flag so the same drawing is not saved again on the next switch.
        mPaintView.setDocumentChangedState( false );
    }

    /**
     * Safe to call repeatedly; it acts only on a live mBitmap and then drops the reference.
     */
    private void recycleBitmap()
    {
        if ( mBitmap != null && !mBitmap.isRecycled() )
        {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * Shows a page's stored image at its own size, without the screen fitting calcBitmap does. A
     * path that gives no bitmap leaves the canvas as it is.
     */
    private void loadBitmap( int position )
    {
        String imgPath = mAdapter.mImages.get( position ).getmImagePath();
        Bitmap bitmap = BitMapUtils.loadFromSdCard( imgPath );
        if ( bitmap != null )
        {
            ( (MyApp)getApplication() ).setSxSy( bitmap.getWidth(), bitmap.getHeight() );
            mPaintView.setForeBitMap( bitmap );

            // The bitmap is recycled right after setForeBitMap returns.
            if ( bitmap != null && !bitmap.isRecycled() )
            {
                bitmap.recycle();
            }
        }

    }

    @Override
    public boolean onContextItemSelected( MenuItem item )
    {
        // position is the list row the context menu was opened on.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        int position = info.position;
        switch ( item.getItemId() )
        {
            case MENUITEM_DELETE:

                // Saves the page on the canvas first, since removals below shift list indexes.
                if ( mPaintView.getDocumentChangedState() )
                {
                    saveBitmap( mLastPosition );
                    mPaintView.setDocumentChangedState( false );
                }

                // Deleting the only page leaves one empty SaveStatus and a cleared canvas, so the
                // list is never empty.
                if ( mAdapter.mImages.size() == 1 )
                {
                    mAdapter.mImages.remove( 0 );
                    mAdapter.mImages.add( new SaveStatus() );
                    mPaintView.clearAll();
                    mLastPosition = 0;
                }
                else if ( position == 0 )
                {
                    mAdapter.mImages.remove( 0 );
                    calcBitmap( position );
                    mLastPosition = 0;
                }
                else if ( position == mAdapter.getCount() - 1 )
                {
                    mAdapter.mImages.remove( position );
                    loadBitmap( position - 1 );
                    mLastPosition = position - 1;
                }
                else
                {
                    mAdapter.mImages.remove( position );
                    calcBitmap( position );
                    mLastPosition = position;
                }

                // Only the local list and canvas change here; no JSON is sent for deletions.
                mAdapter.notifyDataSetChanged();
                break;
            // Clears everything, then leaves a single empty page, as in the single-page delete.
            case MENUITEM_DELETEALL:
                mAdapter.mImages.clear();
                mAdapter.mImages.add( new SaveStatus() );
                mPaintView.clearAll();
                mLastPosition = 0;
                mAdapter.notifyDataSetChanged();
                break;
        }

        return super.onContextItemSelected( item );
    }

    @Override
    public void onContentChanged()
    {
        // The window calls this from setContentView, so the drawers are found before onCreate
        // continues.
        super.onContentChanged();
        mLeftDrawer = (MultiDirectionSlidingDrawer)findViewById( R.id.LeftSlidingDrawer );
        mRightDrawer = (MultiDirectionSlidingDrawer)findViewById( R.id.RightSlidingDrawer );
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {

        // Initial menu, used until a tool is chosen.
        getMenuInflater().inflate( R.menu.main_create, menu );

        return true;
    }

    /**
     * 在菜单显示前调用，根据不同的情况显示不同的菜单内容
     */
    @Override
    public boolean onPrepareOptionsMenu( Menu menu )
    {
        // After a tool is chosen, the menu is rebuilt from main_prepare with that tool's pressed
        // icon, e.g. choosing the eraser shows btx_eraser_prs.
        switch ( menu_selected )
        {
            case R.id.action_arrow:

                menu.clear();
                getMenuInflater().inflate( R.menu.main_prepare, menu );
                menu.findItem( R.id.action_arrow ).setIcon( R.drawable.btx_arrow_prs );

                break;
            case R.id.action_pen:
                menu.clear();
                getMenuInflater().inflate( R.menu.main_prepare, menu );
                menu.findItem( R.id.action_pen ).setIcon( R.drawable.btx_normal_prs );
                break;
            case R.id.action_highlighter:
                menu.clear();
                getMenuInflater().inflate( R.menu.main_prepare, menu );
                menu.findItem( R.id.action_highlighter ).setIcon( R.drawable.btx_highlight_prs );
                break;
            case R.id.action_eraser:
                menu.clear();
                getMenuInflater().inflate( R.menu.main_prepare, menu );
                menu.findItem( R.id.action_eraser ).setIcon( R.drawable.btx_eraser_prs );
                break;
            default:
                break;
        }

        return super.onPrepareOptionsMenu( menu );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {

        // Cases that break fall through to the send at the end; cases that return send nothing
        // more.
        switch ( item.getItemId() )
        {
            case android.R.id.home:
                // Shows the first page from its stored image; btxJson is not changed here.
                mListView.setSelection( 0 );
                loadBitmap( 0 );
                break;

            case R.id.action_arrow:
                menu_selected = R.id.action_arrow;
                invalidateOptionsMenu();
                btxJson.setEvent( "arrow" );
                // Arrow mode: drawing is off and the pen settings drawer is closed and its handle
                // hidden.
                mPaintView.setCanDraw( false );
                if ( mRightDrawer.isOpened() )
                {
                    mRightDrawer.animateClose();
                }
                iv_right_handel.setVisibility( View.GONE );
                break;

            case R.id.action_add:
                // Returns early because addPage sends its own "newpage" command.
                addPage();
                return super.onOptionsItemSelected( item );

            case R.id.action_pen:
                menu_selected = R.id.action_pen;
                invalidateOptionsMenu();
                mPaintView.setCanDraw( true );
                // The plain pen has no alpha choice, so only colour and size are shown.
                mColoRadioGroup.setVisibility( View.VISIBLE );
                mSizeRadioGroup.setVisibility( View.VISIBLE );
                mAlphaRadioGroup.setVisibility( View.INVISIBLE );

                int normalPenColor = mPaintView.getNormalPenColor();
                int normalPenSize = mPaintView.getNormalPenSize();

                // Checks the buttons whose values equal the pen's current colour and size; a value
                // not in the table gives -1, which leaves all unchecked.
                setRadioButtonChecked(
                        getIndex( normalPenColor, PaintConstants.PEN_COLOR.COLORS ),
                        mColorRadioButtonArray );
                setRadioButtonChecked(
                        getIndex( normalPenSize, PaintConstants.PEN_SIZE.SIZES ),
                        mSizeRadioButtonArray );
                if ( !mRightDrawer.isOpened() )
                {
                    mRightDrawer.animateOpen();
                }
                mPaintView.setCurrentPainterType( PaintConstants.PEN_TYPE.NORMAL_PEN );
                btxJson.setEvent( "normalpen" );
                // Colour is sent as lowercase ARGB hex, e.g. opaque red 0xFFFF0000 becomes
                // "ffff0000".
                btxJson.setColor( Integer.toHexString( mPaintView.getNormalPenColor() ) );
                btxJson.setSize( mPaintView.getNormalPenSize() );
                iv_right_handel.setVisibility( View.VISIBLE );
                break;

            case R.id.action_highlighter:
                menu_selected = R.id.action_highlighter;
                invalidateOptionsMenu();
                mPaintView.setCanDraw( true );
                mColoRadioGroup.setVisibility( View.VISIBLE );
                mSizeRadioGroup.setVisibility( View.VISIBLE );
                mAlphaRadioGroup.setVisibility( View.VISIBLE );

                int highlightPenColor = mPaintView.getHighlighterPenColor();
                int highlightPenSize = mPaintView.getHighlighterPenSize();
                int highlightPenAlpha = mPaintView.getHighlighterPenAlpha();
                setRadioButtonChecked(
                        getIndex( highlightPenColor, PaintConstants.PEN_COLOR.COLORS ),
                        mColorRadioButtonArray );
                // Highlighter sizes come from HIGHLIGHT_SIZE.SIZES, so the same size button means
                // a different width than for the pen.
                setRadioButtonChecked( getIndex( highlightPenSize, PaintConstants.HIGHLIGHT_SIZE.SIZES ),
                        mSizeRadioButtonArray );
                setRadioButtonChecked(
                        getIndex( highlightPenAlpha, PaintConstants.PEN_ALPHA.ALPHAS ),
                        mAlphaRadioButtonArray );

                if ( !mRightDrawer.isOpened() )
                {
                    mRightDrawer.animateOpen();
                }
                mPaintView.setCurrentPainterType( PaintConstants.PEN_TYPE.HIGHLIGHT_PEN );
                // Sends the colour with the highlighter's own alpha in place of its alpha byte.
                btxJson.setColor( highlighterColor() );
                btxJson.setSize( mPaintView.getHighlighterPenSize() );
                btxJson.setEvent( "transpen" );
                iv_right_handel.setVisibility( View.VISIBLE );
                break;
            case R.id.action_eraser:
                menu_selected = R.id.action_eraser;
                invalidateOptionsMenu();
                mPaintView.setCanDraw( true );
                // The eraser only has a size; its panel stays closed and the handle hidden.
                mColoRadioGroup.setVisibility( View.INVISIBLE );
                mSizeRadioGroup.setVisibility( View.VISIBLE );
                mAlphaRadioGroup.setVisibility( View.INVISIBLE );

                int eraserPenSize = mPaintView.getEraserSize();
                setRadioButtonChecked( getIndex( eraserPenSize, PaintConstants.ERASER_SIZE.SIZES ),
                        mSizeRadioButtonArray );

                if ( mRightDrawer.isOpened() )
                {
                    mRightDrawer.animateClose();
                }
                mPaintView.setCurrentPainterType( PaintConstants.PEN_TYPE.ERASER );
                btxJson.setEvent( "eraser" );
                // The type set here stays on btxJson for later commands.
                btxJson.setType( "erase-point" );
                iv_right_handel.setVisibility( View.GONE );
                break;
            case R.id.action_sync:
                // Re-requests the full page set; replies go through PPTReceiver as after onCreate.
                btxJson.setEvent( "sync" );
                break;
            case R.id.action_brush:
                // Marks the page as changed before clearing, so the cleared page is saved on the
                // next switch.
                mPaintView.setDocumentChangedState( true );
                mPaintView.clearAll();
                return super.onOptionsItemSelected( item );
            case R.id.action_about:
                ToastUtils.showToast( this, "Demo by Sam Lee...", Toast.LENGTH_SHORT );
                return super.onOptionsItemSelected( item );
        }

        // Sends btxJson as the earlier case left it.
        controlJson.setData( btxJson );
        intent.putExtra( "json", gson.toJson( controlJson ) );
        startService( intent );

        return super.onOptionsItemSelected( item );
    }

    /**
     * activity在对于用户可见时调用
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        // The action bar shows no up arrow; the home case above is still handled if that item is
        // ever selected.
        getActionBar().setDisplayHomeAsUpEnabled( false );
    }

    /**
     * activity获得焦点时调用
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        // One-shot layout listener: it logs where the action_save_2 item sits in the window and
        // removes itself, but only once that item exists.
        ViewTreeObserver viewTreeObserver = getWindow().getDecorView().getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                View menuButton = IPBoardActivity.this.findViewById( R.id.action_save_2 );
                if ( menuButton != null )
                {
                    int[] location = new int[2];
                    menuButton.getLocationInWindow( location );
                    LogUtils.i( TAG, "x=" + location[ 0] + " y=" + location[ 1] );
                    IPBoardActivity.this.getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(
                            this );
                }
            }
        } );
        MobclickAgent.onResume( this );
        // Schedules the timeout only when none is pending, so returning to the activity does not
        // stack timers.
        if ( isTaskFinish )
        {
            if ( mTask == null )
            {
                // Gives up if no page has arrived when the timer fires
                mTask = new TimerTask()
                {

                    @Override
                    public void run()
                    {
                        // Runs on the timer thread, so it only posts to mHandler rather than
                        // touching the UI.
                        System.out.println( mAdapter.getCount() );
                        if ( mAdapter.getCount() <= 0 )
                        {
                            mHandler.sendEmptyMessage( NOTFOUND );
                        }
                    }
                };
            }
            if ( mTimer == null )
            {
                // Daemon timer thread, so it does not keep the process alive.
                mTimer = new Timer( true );
            }
            if ( mTimer != null && mTask != null )
            {
                // Fires once, 5 seconds after the first resume.
                mTimer.schedule( mTask, 5 * 1000 );
                isTaskFinish = false;
            }
        }

    }

    /** The highlighter's colour in hex, with its alpha byte replaced by the highlighter alpha. */
    private String highlighterColor()
    {
        // Example: colour 0xFFFFFF00 and alpha 0x80 give "80" + "ffff00" = "80ffff00". This relies
        // on both hex strings having two alpha digits, which holds when each alpha value is 0x10
        // or more.
        String color = Integer.toHexString( mPaintView.getHighlighterPenColor() );
        return Integer.toHexString( mPaintView.getHighlighterPenAlpha() ) + color.substring( 2 );
    }

    /**
     * Linear search that returns the first index whose value equals value, or -1 when none does.
     */
    private int getIndex( int value, int[] array )
    {
        int index = -1;
        for ( int i = 0; i < array.length; i++ )
        {
            if ( value == array[ i] )
            {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Checks only the button at index and unchecks the rest; index -1 unchecks them all.
     */
    private void setRadioButtonChecked( int index, SparseArray<RadioButton> radioButtonsArray )
    {
        for ( int i = 0; i < radioButtonsArray.size(); i++ )
        {
            if ( i == index )
            {
                radioButtonsArray.get( i ).setChecked( true );
            }
            else
            {
                radioButtonsArray.get( i ).setChecked( false );
            }
        }
    }

    @Override
    public void onClick( View v )
    {
        // Each group finds the clicked button's index by id, checks it alone, and applies the
        // value at that index to the current pen type only.
        switch ( v.getId() )
        {

            case R.id.c01:
            case R.id.c02:
            case R.id.c03:
            case R.id.c04:
            case R.id.c05:
            case R.id.c06:
            case R.id.c07:
            case R.id.c08:
            case R.id.c09:
            case R.id.c10:
                for ( int i = 0; i < mColorRadioButtonArray.size(); i++ )
                {
                    if ( mColorRadioButtonArray.get( i ).getId() == v.getId() )
                    {
                        mColorRadioButtonArray.get( i ).setChecked( true );
                        // With the eraser active, a colour click changes only the buttons; the
                        // paint view keeps its colours.
                        if ( mPaintView.getCurrentPainter() == PaintConstants.PEN_TYPE.NORMAL_PEN )
                        {
                            mPaintView.setNormalPenColor( PaintConstants.PEN_COLOR.COLORS[ i] );
                            btxJson.setEvent( "normalpen" );
                            btxJson.setColor( Integer.toHexString( mPaintView.getNormalPenColor() ) );
                            btxJson.setSize( mPaintView.getNormalPenSize() );
                        }
                        if ( mPaintView.getCurrentPainter() == PaintConstants.PEN_TYPE.HIGHLIGHT_PEN )
                        {
                            mPaintView.setHighlighterPenColor( PaintConstants.PEN_COLOR.COLORS[ i] );
                            btxJson.setEvent( "transpen" );
                            btxJson.setColor( highlighterColor() );
                            btxJson.setSize( mPaintView.getHighlighterPenSize() );
                        }
                    }
                    else
                    {
                        mColorRadioButtonArray.get( i ).setChecked( false );
                    }
                }
                break;
            case R.id.s01:
            case R.id.s02:
            case R.id.s03:
            case R.id.s04:
            case R.id.s05:
            case R.id.s06:
                for ( int j = 0; j < mSizeRadioButtonArray.size(); j++ )
                {
                    if ( mSizeRadioButtonArray.get( j ).getId() == v.getId() )
                    {
                        mSizeRadioButtonArray.get( j ).setChecked( true );
                        if ( mPaintView.getCurrentPainter() == PaintConstants.PEN_TYPE.NORMAL_PEN )
                        {
                            mPaintView.setNormalPenSize( PaintConstants.PEN_SIZE.SIZES[ j] );
                            btxJson.setEvent( "normalpen" );
                            btxJson.setColor( Integer.toHexString( mPaintView.getNormalPenColor() ) );
                            btxJson.setSize( mPaintView.getNormalPenSize() );
                        }
                        if ( mPaintView.getCurrentPainter() == PaintConstants.PEN_TYPE.HIGHLIGHT_PEN )
                        {
                            mPaintView.setHighlighterPenSize( PaintConstants.HIGHLIGHT_SIZE.SIZES[ j] );
                            btxJson.setEvent( "transpen" );
                            btxJson.setColor( highlighterColor() );
                            btxJson.setSize( mPaintView.getHighlighterPenSize() );
                        }
                        // The eraser width is set locally but not put into btxJson.
                        if ( mPaintView.getCurrentPainter() == PaintConstants.PEN_TYPE.ERASER )
                        {
                            mPaintView.setEraserSize( PaintConstants.ERASER_SIZE.SIZES[ j] );
                        }
                    }
                    else
                    {
                        mSizeRadioButtonArray.get( j ).setChecked( false );
                    }
                }
                break;
            case R.id.a01:
            case R.id.a02:
            case R.id.a03:
            case R.id.a04:
                for ( int k = 0; k < mAlphaRadioButtonArray.size(); k++ )
                {
                    if ( mAlphaRadioButtonArray.get( k ).getId() == v.getId() )
                    {
                        mAlphaRadioButtonArray.get( k ).setChecked( true );
                        // Alpha always goes to the highlighter, whatever pen is active.
                        mPaintView.setHighlighterPenAlpha( PaintConstants.PEN_ALPHA.ALPHAS[ k] );
                        btxJson.setEvent( "transpen" );
                        btxJson.setColor( highlighterColor() );
                        btxJson.setSize( mPaintView.getHighlighterPenSize() );
                    }
                    else
                    {
                        mAlphaRadioButtonArray.get( k ).setChecked( false );
                    }
                }
                break;
        }

        // Every click sends a command, carrying btxJson as this click or an earlier action left
        // it.
        controlJson.setData( btxJson );
        intent.putExtra( "json", gson.toJson( controlJson ) );
        startService( intent );
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate; the timer is stopped so the timeout cannot
        // finish a destroyed activity.
        unregisterReceiver( mReceiver );
        if ( mTimer != null )
        {
            mTimer.cancel();
        }
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        // Back sends "arrow" and then "stop", as two separate service starts in that order, before
        // closing.
        if ( keyCode == KeyEvent.KEYCODE_BACK )
        {
            btxJson.setEvent( "arrow" );
            controlJson.setData( btxJson );
            intent.putExtra( "json", gson.toJson( controlJson ) );
            startService( intent );
            btxJson.setEvent( "stop" );
            controlJson.setData( btxJson );
            intent.putExtra( "json", gson.toJson( controlJson ) );
            startService( intent );
            finish();
            return true;
        }

        return super.onKeyDown( keyCode, event );
    }

    /**
     * Fits a page's stored image inside the screen less a 10 dp margin, keeping its aspect ratio.
     * If 10 dp is 20 px on a 1280x800 screen, the box is 1260x780; a 1920x1080 image gives scales
     * 0.656 and 0.722, and the smaller one yields 1260x708.
     */
    private void calcBitmap( int position )
    {
        String imgPath = mAdapter.mImages.get( position ).getmImagePath();

        int width = ( (MyApp)getApplication() ).getScreenX() - densityUtil.dip2px( 10.0F );
        int height = ( (MyApp)getApplication() ).getScreenY() - densityUtil.dip2px( 10.0F );
        Bitmap bitmap = ImagesFileUtil.getBitmapFromFile( new File( imgPath) );
        if ( bitmap == null )
        {
            return; // no picture for this page: the one shown stays
        }

        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();

        float scaleX = (float)width / bmpWidth;
        float scaleY = (float)height / bmpHeight;

        float scale = Math.min( scaleX, scaleY );
        // The original is recycled once the scaled copy exists.
        Bitmap resizeBitmap = ImagesFileUtil.scaleBitmap( bitmap, scale, scale );
        bitmap.recycle();
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        resizeBitmap.getWidth(),
                        resizeBitmap.getHeight() );
        // The paint view is already a child of this layout, so it must be removed before it is
        // added again with the new size.
        mPaintLayout.removeAllViews();
        mPaintLayout.addView( mPaintView, params );
        if ( bitmap != null )
        {
            ( (MyApp)getApplication() ).setSxSy( resizeBitmap.getWidth(), resizeBitmap.getHeight() );
            mPaintView.setForeBitMap( resizeBitmap );

            if ( resizeBitmap != null && !resizeBitmap.isRecycled() )
            {
                // Recycled right after setForeBitMap, as in loadBitmap.
                resizeBitmap.recycle();
            }
        }
    }

    /**
     * Created with the activity on the main thread, so messages from the timer thread are handled
     * on the UI thread.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage( Message msg )
        {
            super.handleMessage( msg );

            switch ( msg.what )
            {
                case NOTFOUND:
                    isTaskFinish = true;
                    // Errors from dismissing are printed and ignored, so the toast and finish
                    // still run.
                    try
                    {
                        if ( pd.isShowing() )
                            pd.dismiss();
                    }
                    catch ( Exception e )
                    {
                        e.printStackTrace();
                    }
                    ToastUtils.showToast( IPBoardActivity.this,
                            getString( R.string.sync_error_timeout ),
                            Toast.LENGTH_SHORT );
                    // Both are dropped so the timeout is cleanly stopped before the activity
                    // closes.
                    mTimer.cancel();
                    mTimer = null;
                    mTask.cancel();
                    mTask = null;
                    finish();
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Rebuilds the page list from a JSON object whose keys are 1-based page numbers and whose
     * values are page ids, e.g. {"1":7,"2":3} gives [id 7, id 3].
     */
    private void resortSaveStatus( String jsonStr )
    {
        try
        {
            JSONObject jsonObject = new JSONObject( jsonStr );
            Iterator<String> keyIter = jsonObject.keys();
            // Pre-filled with empty entries so set() can place pages in any key order.
            ArrayList<SaveStatus> images = new ArrayList<SaveStatus>( jsonObject.length() );
            for ( int i = 0; i < jsonObject.length(); i++ )
                images.add( new SaveStatus() );
            while ( keyIter.hasNext() )
            {
                String key = keyIter.next();
                int value = jsonObject.optInt( key );
                boolean isFound = false;
                for ( SaveStatus status : mAdapter.mImages )
                {
                    // An existing entry with this id keeps its thumbnail and path; removing it
                    // means a repeated id is matched only once.
                    if ( status.getId() == value )
                    {
                        isFound = true;
                        images.set( Integer.valueOf( key ) - 1, status );
                        mAdapter.mImages.remove( status );
                        break;
                    }
                }
                // An unknown id gets a new entry with no image yet.
                if ( !isFound )
                {
                    SaveStatus status = new SaveStatus();
                    status.setId( value );
                    images.set( Integer.valueOf( key ) - 1, status );
                }
            }
            // Reached only if every key parsed; an exception above skips this replacement. The
            // adapter is refreshed by the next page-image broadcast.
            mAdapter.mImages.clear();
            mAdapter.mImages.addAll( images );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Registered from onCreate on the main thread, so onReceive runs on the UI thread and may
     * touch views.
     */
    class PPTReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive( Context context, Intent intent )
        {
            try
            {
                if ( intent.getAction().equals( MsgConstant.ACTION_BTX ) )
                {
                    File file = new File( intent.getStringExtra( "filePath" ) );
                    // Later blank and saved pages are written into the folder of the most recent
                    // image.
                    mPageFolder = file.getParent();
                    int page_id = intent.getIntExtra( "page_num", -1 );
                    // Attaches the image to the first page whose id equals page_num; an unmatched
                    // id only counts toward the total.
                    for ( SaveStatus status : mAdapter.mImages )
                    {
                        if ( status.getId() == page_id )
                        {
                            status.setmImagePath( file.getPath() );
                            status.setmThumb( createThumb( file ) );
                            break;
                        }
                    }

                    mAdapter.notifyDataSetChanged();
                    // When the count reaches the announced page count, e.g. the third image when
                    // mPageCount is 3, loading ends and the current page is drawn.
                    countPage++;
                    if ( countPage == mPageCount )
                    {
                        countPage = 0;
                        pd.dismiss();
                        mLastPosition = mPosition;
                        calcBitmap( mPosition );
                    }
                }
                else if ( intent.getAction().equals( MsgConstant.ACTION_PAGE_INFO ) )
                {
                    mPageCount = intent.getIntExtra( "page_count", 0 );
                    // Converts the 1-based index to a list index; a missing extra gives -2.
                    mPosition = intent.getIntExtra( "page_current_index", -1 ) - 1;
                    String doc_struct = intent.getStringExtra( "doc_struct" );
                    resortSaveStatus( doc_struct );
                }
                else if ( intent.getAction().equals( MsgConstant.ACTION_PAGE_TURNING ) )
                {
                    mPosition = intent.getIntExtra( "page_current_index", -1 ) - 1;
                    // Ignores out-of-range indexes, including the -2 from a missing extra.
                    if ( mPosition >= 0 && mPosition < mAdapter.mImages.size() )
                    {
                        mListView.setSelection( mPosition );
                        calcBitmap( mPosition );
                        mLastPosition = mPosition;
                    }
                }
            }
            catch ( Exception e )
            {
                // Any failure, such as a missing action or file path, is printed and the broadcast
                // is dropped.
                e.printStackTrace();
            }
        }
    }
}

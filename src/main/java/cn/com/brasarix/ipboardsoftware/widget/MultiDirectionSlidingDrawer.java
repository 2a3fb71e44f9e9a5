/*
 * Measures and lays out two children, found by the handle and content ids from XML attributes,
 * along one axis chosen by the direction. mExpanded drives everything: setExpanded changes it,
 * shows or hides the content and asks for a new layout, and onLayout places the handle from it.
 * The animated calls change the state at once and then slide the content with a
 * TranslateAnimation, so the layout jumps to the end state while the content catches up.
 */
package cn.com.brasarix.ipboardsoftware.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import cn.com.brasarix.multiscreen.R;

/**
 * A drawer with a handle and a content that slides in from one side of the drawer's area: the
 * direction is the way the content moves as it opens (rightToLeft, bottomToTop, leftToRight,
 * topToBottom). Closed, only the handle shows, at the side the content comes from; open, the
 * content lies at that side with the handle next to it. A tap on the handle opens or closes it.
 * topOffset keeps that much of the far side free of content, bottomOffset moves the closed
 * handle that much in from its side. Touches outside the handle and content pass through.
 */
public class MultiDirectionSlidingDrawer extends ViewGroup
{
    /**
     * Values of the direction attribute. BOTTOM_TO_TOP is used when the attribute is absent.
     */
    private static final int RIGHT_TO_LEFT = 0;

    private static final int BOTTOM_TO_TOP = 1;

    private static final int LEFT_TO_RIGHT = 2;

    private static final int TOP_TO_BOTTOM = 3;

    /**
     * Milliseconds for each open or close slide.
     */
    private static final int ANIMATION_DURATION = 300;

    private final int mDirection;

    private final int mHandleId;

    private final int mContentId;

    private final int mTopOffset;

    private final int mBottomOffset;

    /**
     * When false, handle taps do nothing, and only toggle, animateOpen and animateClose called
     * from code change the drawer.
     */
    private final boolean mAllowSingleTap;

    /**
     * Chooses between the sliding change and the instant change on a handle tap.
     */
    private final boolean mAnimateOnClick;

    private View mHandle;

    private View mContent;

    /**
     * Starts closed, matching the content being hidden in onFinishInflate.
     */
    private boolean mExpanded = false;

    public MultiDirectionSlidingDrawer( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.MultiDirectionSlidingDrawer );
        mDirection = a.getInt( R.styleable.MultiDirectionSlidingDrawer_direction, BOTTOM_TO_TOP );
        mHandleId = a.getResourceId( R.styleable.MultiDirectionSlidingDrawer_handle, 0 );
        mContentId = a.getResourceId( R.styleable.MultiDirectionSlidingDrawer_content, 0 );
        mTopOffset = (int)a.getDimension( R.styleable.MultiDirectionSlidingDrawer_topOffset, 0 );
        mBottomOffset = (int)a.getDimension( R.styleable.MultiDirectionSlidingDrawer_bottomOffset, 0 );
        mAllowSingleTap = a.getBoolean( R.styleable.MultiDirectionSlidingDrawer_allowSingleTap, true );
        mAnimateOnClick = a.getBoolean( R.styleable.MultiDirectionSlidingDrawer_animateOnClick, true );
        a.recycle();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Both ids must name children of this drawer; every later method uses these views
        // directly.
        mHandle = findViewById( mHandleId );
        mContent = findViewById( mContentId );
        mHandle.setOnClickListener( new OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                if ( !mAllowSingleTap )
                {
                    return;
                }
                if ( mAnimateOnClick )
                {
                    animateToggle();
                }
                else
                {
                    toggle();
                }
            }
        } );
        mContent.setVisibility( View.GONE );
    }

    private boolean isVertical()
    {
        return mDirection == BOTTOM_TO_TOP || mDirection == TOP_TO_BOTTOM;
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        int width = MeasureSpec.getSize( widthMeasureSpec );
        int height = MeasureSpec.getSize( heightMeasureSpec );
        measureChild( mHandle, widthMeasureSpec, heightMeasureSpec );
        // A GONE handle takes no space, so the content may fill the whole axis.
        int handleWidth = mHandle.getVisibility() == GONE ? 0 : mHandle.getMeasuredWidth();
        int handleHeight = mHandle.getVisibility() == GONE ? 0 : mHandle.getMeasuredHeight();
        if ( isVertical() )
        {
            // The content gets the full width exactly and at most the height left after the handle
            // and topOffset. For example, a height of 800 with a 60 handle and a 40 offset gives
            // 700. max(0) stops a large handle or offset from giving a negative size.
            int spec = MeasureSpec.makeMeasureSpec( Math.max( 0, height - handleHeight - mTopOffset ), MeasureSpec.AT_MOST );
            mContent.measure( MeasureSpec.makeMeasureSpec( width, MeasureSpec.EXACTLY ), spec );
        }
        else
        {
            int spec = MeasureSpec.makeMeasureSpec( Math.max( 0, width - handleWidth - mTopOffset ), MeasureSpec.AT_MOST );
            mContent.measure( spec, MeasureSpec.makeMeasureSpec( height, MeasureSpec.EXACTLY ) );
        }
        // Takes the sizes from the specs as given, whatever their mode.
        setMeasuredDimension( width, height );
    }

    @Override
    protected void onLayout( boolean changed, int l, int t, int r, int b )
    {
        int width = r - l;
        int height = b - t;
        int hw = mHandle.getMeasuredWidth();
        int hh = mHandle.getMeasuredHeight();
        int cw = mContent.getMeasuredWidth();
        int ch = mContent.getMeasuredHeight();
        // the content's extent along the axis when it is open, else the closed handle's inset
        int open = mExpanded ? ( isVertical() ? ch : cw ) : mBottomOffset;
        // The handle is centred across the axis; only its place along the axis depends on
        // direction and state.
        int hx = ( width - hw ) / 2;
        int hy = ( height - hh ) / 2;
        switch ( mDirection )
        {
            case RIGHT_TO_LEFT:
                // The content always sits at its side, even when closed; while GONE it is simply
                // not drawn.
                mContent.layout( width - cw, 0, width, ch );
                // With width 500, content 300 and handle 40: open gives hx = 160, just left of the
                // content; closed with bottomOffset 0 gives 460, at the right edge.
                hx = width - open - hw;
                break;
            case LEFT_TO_RIGHT:
                mContent.layout( 0, 0, cw, ch );
                hx = open;
                break;
            case TOP_TO_BOTTOM:
                mContent.layout( 0, 0, cw, ch );
                hy = open;
                break;
            default:
                mContent.layout( 0, height - ch, cw, height );
                hy = height - open - hh;
                break;
        }
        mHandle.layout( hx, hy, hx + hw, hy + hh );
    }

    public boolean isOpened()
    {
        return mExpanded;
    }

    public void toggle()
    {
        setExpanded( !mExpanded );
    }

    private void animateToggle()
    {
        if ( mExpanded )
        {
            animateClose();
        }
        else
        {
            animateOpen();
        }
    }

    private void setExpanded( boolean expanded )
    {
        mExpanded = expanded;
        mContent.setVisibility( expanded ? View.VISIBLE : View.GONE );
        // requestLayout makes onLayout move the handle to match the new state.
        requestLayout();
    }

    /** Opens the drawer, sliding the content in from its side. */
    public void animateOpen()
    {
        // The state is set first so the content is already laid out in its open place; the slide
        // then runs from one content size away toward that place.
        setExpanded( true );
        mContent.startAnimation( slide( 1, 0 ) );
    }

    /** Closes the drawer, sliding the content out to its side. */
    public void animateClose()
    {
        setExpanded( false );
        // setExpanded hid the content, so it is shown again to keep the slide out visible, while
        // the handle already moves to its closed place.
        mContent.setVisibility( View.VISIBLE );
        Animation animation = slide( 0, 1 );
        animation.setAnimationListener( new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart( Animation animation )
            {
            }

            @Override
            public void onAnimationRepeat( Animation animation )
            {
            }

            @Override
            public void onAnimationEnd( Animation animation )
            {
                // Hidden only if still closed, so an open started during the slide leaves the
                // content showing.
                if ( !mExpanded )
                {
                    mContent.setVisibility( View.GONE );
                }
            }
        } );
        mContent.startAnimation( animation );
    }

    /** A slide of the content between open (0) and closed (1), along the drawer's axis. */
    private Animation slide( float from, float to )
    {
        // Positive values move right or down. Content at the right or bottom side hides by moving
        // that way, and the others by moving left or up. RELATIVE_TO_SELF makes 1 equal a full
        // content width or height, for example 300 pixels for content 300 wide.
        float sign = ( mDirection == RIGHT_TO_LEFT || mDirection == BOTTOM_TO_TOP ) ? 1 : -1;
        int type = Animation.RELATIVE_TO_SELF;
        Animation animation = isVertical()
                ? new TranslateAnimation( type, 0, type, 0, type, sign * from, type, sign * to )
                : new TranslateAnimation( type, sign * from, type, sign * to, type, 0, type, 0 );
        animation.setDuration( ANIMATION_DURATION );
        return animation;
    }
}

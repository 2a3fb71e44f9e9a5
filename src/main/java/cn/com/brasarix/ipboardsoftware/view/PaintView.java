/*
 * Holds the page picture and a transparent stroke layer of the same size, and paints them in that
 * order in both onDraw and getSnapShoot. A touch down starts a Stroke whose Paint is built from
 * the current painter settings. Each move and the up redraw that stroke onto the stroke layer, and
 * the up marks the document changed if anything was drawn. Touches reach SendBTX and the callback
 * whether or not drawing is allowed; only the local stroke depends on setCanDraw. setForeBitMap
 * replaces the stroke layer, so it also wipes strokes from an earlier page.
 */
package cn.com.brasarix.ipboardsoftware.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import cn.com.brasarix.ipboardsoftware.bean.PaintConstants;
import cn.com.brasarix.ipboardsoftware.intf.PaintViewCallBack;
import cn.com.brasarix.ipboardsoftware.intf.ToolInterface;
import cn.com.brasarix.multiscreen.test.SendBTX;

/**
 * The whiteboard page: the page picture with the strokes drawn on it. Strokes go on a layer of
 * their own, so the eraser takes strokes away and leaves the page picture. Every touch is also
 * handed to SendBTX, so the PC's whiteboard follows.
 */
public class PaintView extends View
{
    /**
     * The view's own copy of the page picture. It is null until setForeBitMap is called; until
     * then the page is only the stroke layer over the view's background.
     */
    private Bitmap mForeBitmap;

    /**
     * Transparent except where strokes are. The eraser clears pixels here back to transparent, so
     * the page picture shows through.
     */
    private Bitmap mStrokeBitmap;

    private Canvas mStrokeCanvas;

    /**
     * Set only between a touch down made while drawing is allowed and the matching up, or until
     * clearAll. Move and up events draw nothing while it is null.
     */
    private ToolInterface mCurrentTool;

    private PaintViewCallBack mCallBack;

    private SendBTX mSendBTX;

    /**
     * Off at start. Touches are still sent and reported, but no stroke is drawn until
     * setCanDraw(true).
     */
    private boolean mCanDraw = false;

    /**
     * Set by any finished stroke that drew something; only setDocumentChangedState clears it.
     */
    private boolean mDocumentChanged = false;

    /**
     * newPaint reads the painter settings at each touch down, so a change made during a stroke
     * takes effect from the next stroke.
     */
    private int mPainterType = PaintConstants.DEFAULT.PEN_TYPE;

    private int mNormalPenColor = PaintConstants.DEFAULT.NORMAL_PEN_COLOR;

    private int mNormalPenSize = PaintConstants.DEFAULT.NORMAL_PEN_SIZE;

    private int mHighlighterPenColor = PaintConstants.DEFAULT.HIGHLIGHT_PEN_COLOR;

    private int mHighlighterPenSize = PaintConstants.DEFAULT.HIGHLIGHT_PEN_SIZE;

    private int mHighlighterPenAlpha = PaintConstants.DEFAULT.HIGHLIGHT_PEN_ALPHA;

    private int mEraserSize = PaintConstants.DEFAULT.ERASER_SIZE;

    public PaintView( Context context )
    {
        super( context );
        mSendBTX = new SendBTX( context );
    }

    /** Shows a copy of the page picture, with no strokes; the caller may recycle its own. */
    public void setForeBitMap( Bitmap bitmap )
    {
        // The copy is immutable, which is enough because it is only drawn and never drawn on.
        mForeBitmap = bitmap.copy( Bitmap.Config.ARGB_8888, false );
        newStrokeLayer( bitmap.getWidth(), bitmap.getHeight() );
        invalidate();
    }

    private void newStrokeLayer( int width, int height )
    {
        mStrokeBitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
        mStrokeCanvas = new Canvas( mStrokeBitmap );
    }

    @Override
    protected void onSizeChanged( int w, int h, int oldw, int oldh )
    {
        super.onSizeChanged( w, h, oldw, oldh );
        // Runs only when no layer exists yet, so a page set before layout keeps a layer of the
        // picture's size. Bitmap.createBitmap rejects a zero width or height, hence the size
        // check.
        if ( mStrokeBitmap == null && w > 0 && h > 0 )
        {
            newStrokeLayer( w, h );
        }
    }

    /** The page picture with its strokes, as a new bitmap. */
    public Bitmap getSnapShoot()
    {
        // The size comes from the page picture when there is one, otherwise from the stroke layer.
        Bitmap base = mForeBitmap != null ? mForeBitmap : mStrokeBitmap;
        Bitmap snapshot = Bitmap.createBitmap( base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888 );
        // White first, so areas with neither picture nor stroke come out white rather than
        // transparent, for example when saved as JPEG.
        snapshot.eraseColor( Color.WHITE );
        drawPage( new Canvas( snapshot ) );
        return snapshot;
    }

    /** Takes every stroke off the page. */
    public void clearAll()
    {
        if ( mStrokeBitmap != null )
        {
            mStrokeBitmap.eraseColor( Color.TRANSPARENT );
        }
        // Dropping the tool ends any stroke in progress: the rest of that gesture draws nothing.
        mCurrentTool = null;
        invalidate();
    }

    private void drawPage( Canvas canvas )
    {
        // The page goes first and the strokes over it; in the other order the picture would hide
        // every stroke.
        if ( mForeBitmap != null )
        {
            canvas.drawBitmap( mForeBitmap, 0, 0, null );
        }
        if ( mStrokeBitmap != null )
        {
            canvas.drawBitmap( mStrokeBitmap, 0, 0, null );
        }
    }

    @Override
    protected void onDraw( Canvas canvas )
    {
        super.onDraw( canvas );
        drawPage( canvas );
    }

    @Override
    public boolean onTouchEvent( MotionEvent event )
    {
        float x = event.getX();
        float y = event.getY();
        switch ( event.getAction() )
        {
            case MotionEvent.ACTION_DOWN:
                // Sent before the drawing check, so the PC follows touches even while local
                // drawing is off.
                mSendBTX.touchDown( x, y );
                if ( mCallBack != null )
                {
                    mCallBack.onTouchDown();
                }
                // With no canvas there is no layer yet (no page set and no size), so the touch
                // only goes to SendBTX and the callback.
                if ( mCanDraw && mStrokeCanvas != null )
                {
                    mCurrentTool = new Stroke( newPaint() );
                    mCurrentTool.touchDown( x, y );
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mSendBTX.touchMove( x, y );
                if ( mCurrentTool != null )
                {
                    mCurrentTool.touchMove( x, y );
                    mCurrentTool.draw( mStrokeCanvas );
                }
                break;
            case MotionEvent.ACTION_UP:
                mSendBTX.touchUp( x, y );
                if ( mCurrentTool != null )
                {
                    mCurrentTool.touchUp( x, y );
                    mCurrentTool.draw( mStrokeCanvas );
                    // A tap with no move still counts as drawn, because touchUp always sets the
                    // flag.
                    if ( mCurrentTool.hasDraw() )
                    {
                        mDocumentChanged = true;
                        if ( mCallBack != null )
                        {
                            mCallBack.onHasDraw();
                        }
                    }
                    mCurrentTool = null;
                }
                break;
            default:
                break;
        }
        // The whole view is redrawn on every event; the rectangles the tool returns are not used
        // here.
        invalidate();
        // Returning true claims the gesture, which Android needs before it will send the move and
        // up events that follow the down.
        return true;
    }

    /** The paint of the current painter: pen, highlighter or eraser. */
    private Paint newPaint()
    {
        Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG );
        paint.setStyle( Paint.Style.STROKE );
        paint.setStrokeCap( Paint.Cap.ROUND );
        paint.setStrokeJoin( Paint.Join.ROUND );
        switch ( mPainterType )
        {
            case PaintConstants.PEN_TYPE.HIGHLIGHT_PEN:
                paint.setColor( mHighlighterPenColor );
                // This comes after setColor, which also sets alpha from the colour; in the other
                // order the highlighter alpha would be lost.
                paint.setAlpha( mHighlighterPenAlpha );
                paint.setStrokeWidth( mHighlighterPenSize );
                break;
            case PaintConstants.PEN_TYPE.ERASER:
                // CLEAR turns every pixel under the path transparent on the stroke layer, whatever
                // the colour, so the page picture shows again there.
                paint.setXfermode( new PorterDuffXfermode( PorterDuff.Mode.CLEAR ) );
                paint.setStrokeWidth( mEraserSize );
                break;
            // Any type other than highlighter or eraser draws as the normal pen.
            default:
                paint.setColor( mNormalPenColor );
                paint.setStrokeWidth( mNormalPenSize );
                break;
        }
        return paint;
    }

    /**
     * One stroke of the finger: a path that is put on the stroke layer as it grows. The stroke
     * layer is drawn over again with the whole path, so a see-through highlighter keeps one
     * alpha along the stroke.
     */
    private class Stroke implements ToolInterface
    {
        private final Paint mPaint;

        private final Path mPath = new Path();

        /**
         * The stroke layer as it was at touch down. Each draw starts from it, so the path is laid
         * down once rather than on top of its own earlier parts.
         */
        private Bitmap mBefore;

        private float mLastX, mLastY;

        private boolean mHasDraw = false;

        Stroke( Paint paint )
        {
            mPaint = paint;
        }

        @Override
        public RectF touchDown( float x, float y )
        {
            mBefore = mStrokeBitmap.copy( Bitmap.Config.ARGB_8888, false );
            mPath.moveTo( x, y );
            mLastX = x;
            mLastY = y;
            return bounds();
        }

        @Override
        public RectF touchMove( float x, float y )
        {
            // The previous touch point becomes the control point and the curve ends half way to
            // the new point. From (0,0), a move to (10,20) ends the curve at (5,10), which smooths
            // the corners between samples.
            mPath.quadTo( mLastX, mLastY, ( x + mLastX ) / 2, ( y + mLastY ) / 2 );
            mLastX = x;
            mLastY = y;
            mHasDraw = true;
            return bounds();
        }

        @Override
        public RectF touchUp( float x, float y )
        {
            // Ends the path at the lift point, because each quadTo stops half way short of the
            // latest touch.
            mPath.lineTo( x, y );
            mHasDraw = true;
            return bounds();
        }

        @Override
        public void draw( Canvas canvas )
        {
            // Clearing first is needed: drawing mBefore blends over what is already there, so
            // without it the previous partial path would stay underneath.
            canvas.drawColor( Color.TRANSPARENT, PorterDuff.Mode.CLEAR );
            canvas.drawBitmap( mBefore, 0, 0, null );
            canvas.drawPath( mPath, mPaint );
        }

        @Override
        public boolean hasDraw()
        {
            return mHasDraw;
        }

        private RectF bounds()
        {
            RectF rect = new RectF();
            mPath.computeBounds( rect, false );
            // The bounds grow by half the stroke width on each side, since paint reaches that far
            // past the path. A width of 10 with path bounds (0,0,100,50) gives (-5,-5,105,55).
            float half = mPaint.getStrokeWidth() / 2;
            rect.inset( -half, -half );
            return rect;
        }
    }

    public void setCallBack( PaintViewCallBack callBack )
    {
        mCallBack = callBack;
    }

    public void setCanDraw( boolean canDraw )
    {
        mCanDraw = canDraw;
    }

    public boolean getDocumentChangedState()
    {
        return mDocumentChanged;
    }

    public void setDocumentChangedState( boolean changed )
    {
        mDocumentChanged = changed;
    }

    /** 1 pen, 2 highlighter, 4 eraser (PaintConstants.PEN_TYPE). */
    public void setCurrentPainterType( int type )
    {
        mPainterType = type;
    }

    public int getCurrentPainter()
    {
        return mPainterType;
    }

    public int getNormalPenColor()
    {
        return mNormalPenColor;
    }

    public void setNormalPenColor( int color )
    {
        mNormalPenColor = color;
    }

    public int getNormalPenSize()
    {
        return mNormalPenSize;
    }

    public void setNormalPenSize( int size )
    {
        mNormalPenSize = size;
    }

    public int getHighlighterPenColor()
    {
        return mHighlighterPenColor;
    }

    public void setHighlighterPenColor( int color )
    {
        mHighlighterPenColor = color;
    }

    public int getHighlighterPenSize()
    {
        return mHighlighterPenSize;
    }

    public void setHighlighterPenSize( int size )
    {
        mHighlighterPenSize = size;
    }

    public int getHighlighterPenAlpha()
    {
        return mHighlighterPenAlpha;
    }

    public void setHighlighterPenAlpha( int alpha )
    {
        mHighlighterPenAlpha = alpha;
    }

    public int getEraserSize()
    {
        return mEraserSize;
    }

    public void setEraserSize( int size )
    {
        mEraserSize = size;
    }
}

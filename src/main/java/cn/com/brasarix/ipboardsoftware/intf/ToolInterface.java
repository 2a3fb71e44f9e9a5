/*
 * PaintView's strokes get touchDown, then touchMove any number of times, then touchUp, and draw is
 * called after each move and after the up.
 */
package cn.com.brasarix.ipboardsoftware.intf;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * A drawing tool driven by touches: each touch call returns the area that must be drawn again.
 */
public interface ToolInterface
{
    RectF touchDown( float x, float y );

    RectF touchMove( float x, float y );

    RectF touchUp( float x, float y );

    void draw( Canvas canvas );

    /** True once the tool has put something on the page. */
    boolean hasDraw();
}

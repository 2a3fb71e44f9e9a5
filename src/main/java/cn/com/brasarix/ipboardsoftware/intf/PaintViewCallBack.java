package cn.com.brasarix.ipboardsoftware.intf;

/**
 * What the paint view tells its screen.
 */
public interface PaintViewCallBack
{
    /** A finger went down on the page. */
    void onTouchDown();

    /** A stroke was drawn on the page. */
    void onHasDraw();
}

/*
 * Lets the user place a bitmap on a canvas and then move, resize, turn or delete it through nine
 * handles. All placement lives in one Matrix: each gesture step post-multiplies a translate, scale
 * or rotate onto it. After each step, the nine source handle points and the source bounds are
 * mapped into screen points (dstPs) and bounds (dstRect), which hit tests, the frame and later
 * steps read. touchDown picks the operation from the handle or area that was hit, touchMove
 * applies it and touchUp returns to the selected state. draw paints the image, the frame, the
 * handles and, while turning, the angle.
 */
package cn.com.brasarix.ipboardsoftware.drawtool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import cn.com.brasarix.ipboardsoftware.intf.ToolInterface;
import cn.com.brasarix.multiscreen.R;
import cn.com.brasarix.multiscreen.bean.MyApp;
import cn.com.brasarix.multiscreen.util.LogUtils;

public class InsertImage implements ToolInterface{
	private final String TAG = "InsertImage";
	/**
	 * Handle ids double as indexes into the nine point pairs of srcPs and dstPs: point n sits at
	 * [2n, 2n+1], clockwise from the top-left corner with the centre last. isOnCP and scale depend
	 * on this order.
	 */
	private final int CTR_NONE = -1;
	private final int CTR_LEFT_TOP = 0;
	private final int CTR_MID_TOP = 1;
	private final int CTR_RIGHT_TOP = 2;
	private final int CTR_RIGHT_MID = 3;
	private final int CTR_RIGHT_BOTTOM = 4;
	private final int CTR_MID_BOTTOM = 5;
	private final int CTR_LEFT_BOTTOM = 6;
	private final int CTR_LEFT_MID = 7;
	private final int CTR_MID_MID = 8;
	
	private int current_ctr = CTR_NONE;
	
	private final int OPER_DEFAULT = -1;
	private final int OPER_TRANSLATE = 0;
	private final int OPER_SCALE = 1;
	private final int OPER_ROTATE = 2;
	private final int OPER_SELECTED = 3;
	
	/**
	 * This is the operation touchMove applies. touchDown sets it and touchUp puts it back to
	 * OPER_SELECTED, which touchMove ignores.
	 */
	private int curOper = OPER_DEFAULT;
	
	private int mLeft = 0;
	private int mTop = 0;
	private float dx = 0;
	private float dy = 0;
	private PointF mPoint = new PointF();
	private float scaleValue = 1;
	/**
	 * Set by touchDown: 1 scales both axes, 2 scales only the width and 3 scales only the height.
	 */
	private int scaleType = 0;
	private PointF mSymmetricPoint = new PointF();
	private boolean isMove = false;
	private boolean isDrawRect = true;
	private boolean isRotate = false;
	private boolean isFirstRotate = true;
	
	private Bitmap mImageBitmap;
	private Bitmap mControlPoint;
	private Bitmap mControlPointRotate;
	private Bitmap mControlPointDelete;
	
	private int mPointWidth;
	private int mPointHeight;
	private int mBitmapWidth;
	private int mBitmapHeight;
	
	/**
	 * mRect is the starting placement on screen, srcRect is the bitmap's own bounds, and dstRect
	 * is its axis-aligned bounds after the matrix.
	 */
	private RectF mRect;
	private RectF srcRect;
	private RectF dstRect;
	
	private Matrix mMatrix;
	private float deltaX;
	private float deltaY;
	private PointF prePivot;
	private PointF lastPivot;
	private PointF mLastPoint;
	
	private Paint mPointPaint;
	private Paint mBackgroundPaint;
	private Paint mLinePaint;
	private Paint mTextPaint;
	private Paint mStatusPaint;
	
	private float[] srcPs;
	private float[] dstPs;
	
	/**
	 * preDegree and lastDegree are the finger's angles around the centre now and at the previous
	 * move. rotateDegree and savedDegre feed drawStatus, which stores its shown angle in degree;
	 * single-axis scaling later reuses that value.
	 */
	private float preDegree;
	private float lastDegree;
	private float rotateDegree;
	private float savedDegre;
	private int degree;
	
	/**
	 * Expects a non-null bitmap and a Context whose application object is MyApp. The three handle
	 * icons are decoded from resources.
	 */
	public InsertImage(Context context, Bitmap bmp) {
		LogUtils.isShowLog = true;

		mImageBitmap = Bitmap.createBitmap(1024, 664, Config.ARGB_8888);
		recycle();
		mImageBitmap = bmp;
		
		mControlPoint = BitmapFactory.decodeResource(context.getResources(), R.drawable.control_point);
		mControlPointRotate = BitmapFactory.decodeResource(context.getResources(), R.drawable.rotate_icon);
		mControlPointDelete = BitmapFactory.decodeResource(context.getResources(), R.drawable.delete_pressed);
		
		mPointWidth = mControlPoint.getWidth();
		mPointHeight = mControlPoint.getHeight();
		
		mBitmapWidth = mImageBitmap.getWidth();
		mBitmapHeight = mImageBitmap.getHeight();
		// The bitmap's centre is placed at half of getScreenX() and getScreenY(). For example,
		// 1920 and a 400 px wide image give mLeft = 960 - 200 = 760.
		mLeft = getApplicationContext(context).getScreenX() / 2 - mBitmapWidth / 2;
		mTop = getApplicationContext(context).getScreenY() / 2 - mBitmapHeight / 2;
		
		mRect = new RectF(mLeft, mTop, mBitmapWidth + mLeft, mBitmapHeight + mTop);
		
		srcRect = new RectF(0, 0, mBitmapWidth, mBitmapHeight);
		dstRect = new RectF();
		
		initData();
		
		mMatrix = new Matrix();
		// Seeds the first translation so that setMatrix(OPER_TRANSLATE) at the end of the
		// constructor moves the image to (mLeft, mTop).
		deltaX = mLeft;
		deltaY = mTop;
		// Both pivots start at the bitmap centre. translate uses only their difference, so this
		// starting value does not move the image.
		prePivot = new PointF(mBitmapWidth / 2f, mBitmapHeight / 2f);
		lastPivot = new PointF(mBitmapWidth / 2f, mBitmapHeight / 2f);
		
		mLastPoint = new PointF(0, 0);
		
		mPointPaint = new Paint();
		mPointPaint.setAntiAlias(true);
		
		mBackgroundPaint = new Paint();
		mBackgroundPaint.setColor(Color.RED);
		mBackgroundPaint.setAlpha(50);
		mBackgroundPaint.setAntiAlias(true);
		
		mLinePaint = new Paint();
		mLinePaint.setAntiAlias(true);
		mLinePaint.setStyle(Style.STROKE);
		mLinePaint.setStrokeCap(Cap.SQUARE);
		mLinePaint.setStrokeJoin(Join.MITER);
		mLinePaint.setColor(Color.BLUE);
		mLinePaint.setStrokeWidth(2);
		
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Align.CENTER);
		mTextPaint.setTextSize(15);
		
		mStatusPaint = new Paint();
		mStatusPaint.setAntiAlias(true);
		mStatusPaint.setColor(Color.argb(250, 98, 99, 100));
		mStatusPaint.setStyle(Style.FILL);
		
		setMatrix(OPER_TRANSLATE);
	}
	private void initData() {
		// Half sizes use integer division, so a 101 px wide bitmap puts the middle handles at x =
		// 50.
		srcPs = new float[] {
				0, 0,
				mBitmapWidth / 2, 0,
				mBitmapWidth, 0,
				mBitmapWidth, mBitmapHeight / 2,
				mBitmapWidth, mBitmapHeight,
				mBitmapWidth / 2, mBitmapHeight,
				0, mBitmapHeight,
				0, mBitmapHeight / 2,
				mBitmapWidth / 2, mBitmapHeight / 2
		};
		dstPs = srcPs.clone();
	}
	public void setImage(Bitmap bmp) {
		mImageBitmap = bmp;
	}
	@Override
	public RectF touchDown(float x, float y) {
		// A touch on a handle or inside dstRect selects the image and shows the frame. A touch
		// anywhere else hides the frame and leaves curOper at OPER_DEFAULT, so the moves that
		// follow do nothing.
		current_ctr = isOnCP(x, y);
		if(current_ctr == CTR_NONE && !isOnPic(x, y)) {
			curOper = OPER_DEFAULT;
			isDrawRect = false;
		} else {
			mLastPoint.set(x, y);
			curOper = OPER_SELECTED;
			isDrawRect = true;
		}
		
		switch (current_ctr) {
		case CTR_LEFT_TOP://delete control point
			// The top-left handle deletes the image. The image becomes a 1x1 bitmap and the frame
			// is hidden. Zeroing srcPs and srcRect then collapses every mapped point and the
			// bounds onto the spot where the matrix sends the origin.
			setImage(Bitmap.createBitmap(1, 1, Config.ARGB_8888));
			clearBoundRect();
			
			for(int i = 0; i < srcPs.length; i++) {
				srcPs[i] = 0;
			}
			srcRect = new RectF(0, 0, 0, 0);
			mMatrix.mapPoints(dstPs, srcPs);
			mMatrix.mapRect(dstRect, srcRect);
			break;
		case CTR_RIGHT_TOP://rotate control point
			curOper = OPER_ROTATE;
			break;
		case CTR_RIGHT_MID:
		case CTR_LEFT_MID://scale horizontal
			curOper = OPER_SCALE;
			scaleType = 2;
			break;
		case CTR_RIGHT_BOTTOM:
		case CTR_LEFT_BOTTOM://scale both horizontal and vertical
			curOper = OPER_SCALE;
			scaleType = 1;
			break;
		case CTR_MID_TOP:
		case CTR_MID_BOTTOM://scale vertical
			curOper = OPER_SCALE;
			scaleType = 3;
			break;
		default:
			break;
		}
		// A hit on the image body, the centre handle or the delete handle ends up as a drag.
		if(curOper == OPER_SELECTED || curOper == OPER_TRANSLATE) {//translate
			curOper = OPER_TRANSLATE;
		}
		
		RectF res = new RectF(0, 0, 0, 0);
		return res;
	}
	@Override
	public RectF touchMove(float x, float y) {
		
		// Each step changes mMatrix and refreshes dstPs and dstRect before the redraw area is
		// built below. In the translate branch, mLastPoint must be updated only after translate
		// has read it.
		switch (curOper) {
		case OPER_TRANSLATE:
			translate(x, y);
			mLastPoint.set(x, y);
			break;
		case OPER_SCALE:
			scale(x, y);
			break;
		case OPER_ROTATE:
			rotate(x, y);
			break;
		default:
			break;
		}
		
		RectF rect;
		if (isMove) {
			dx = x - mPoint.x;
			dy = y - mPoint.y;
			mPoint.set(x, y);
			rect = new RectF(mRect);
			mRect.left = mRect.left + dx;
			mRect.top = mRect.top + dy;
			mRect.right = mRect.left + mBitmapWidth;
			mRect.bottom = mRect.top + mBitmapHeight;
			rect.union(mRect);
			rect.inset(-2 - mPointWidth / 2, -2 - mPointHeight / 2);
		} else {
			// The redraw area is the new bounds grown by 10 px plus one full handle size on each
			// side, so handles centred on the edge are covered. For example, a left edge at 100
			// with 30 px handles gives 60.
			rect = new RectF(dstRect);
			rect.left = rect.left - 10 - mPointWidth;
			rect.top = rect.top - 10 - mPointHeight;
			rect.right = rect.right + 10 + mPointWidth;
			rect.bottom = rect.bottom + 10 + mPointHeight;
		}
		
		return rect;
	}
	
	@Override
	public RectF touchUp(float x, float y) {
		// Clearing isRotate makes the next rotation gesture start with a zero step. Returning to
		// OPER_SELECTED also stops the angle badge from being drawn.
		curOper = OPER_SELECTED;
		isRotate = false;
		if (isMove) {
			isMove = false;
		}
		
		return dstRect;
	}
	
	@Override
	public void draw(Canvas canvas) {
		// Turns on anti-aliasing and bitmap filtering for every later draw on this canvas, so a
		// turned or scaled image is smoothed.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		canvas.drawBitmap(mImageBitmap, mMatrix, mPointPaint);
		
		if (isDrawRect) {
			drawFrame(canvas);
			drawControlPoints(canvas);
		}
		if (curOper == OPER_ROTATE) {
			drawStatus(canvas);
		}
	}
	
	@Override
	public boolean hasDraw() {
		return true;
	}
	public void clearBoundRect() {
		isDrawRect = false;
	}
	
	private void drawBackground(Canvas canvas) {
		canvas.drawRect(dstRect, mBackgroundPaint);
	}
	private void drawFrame(Canvas canvas) {
		// The frame joins the four corner handles 0, 2, 4 and 6 (array offsets 0, 4, 8 and 12),
		// and the centre gets a single point.
		canvas.drawLine(dstPs[0], dstPs[1], dstPs[4], dstPs[5], mLinePaint);
		canvas.drawLine(dstPs[4], dstPs[5], dstPs[8], dstPs[9], mLinePaint);
		canvas.drawLine(dstPs[8], dstPs[9], dstPs[12], dstPs[13], mLinePaint);
		canvas.drawLine(dstPs[0], dstPs[1], dstPs[12], dstPs[13], mLinePaint);
		canvas.drawPoint(dstPs[16], dstPs[17], mLinePaint);
	}
	private void drawControlPoints(Canvas canvas) {
		// Every handle gets the plain icon first. The delete and rotate icons are then drawn over
		// the top-left and top-right handles.
		for(int i = 0; i < dstPs.length; i += 2){
			canvas.drawBitmap(mControlPoint, dstPs[i] - mPointWidth / 2, dstPs[i + 1] - mPointHeight / 2, mPointPaint);
		}
		canvas.drawBitmap(mControlPointDelete, dstPs[0] - mControlPointDelete.getWidth() / 2, dstPs[1] - mControlPointDelete.getHeight() / 2, mPointPaint);
		canvas.drawBitmap(mControlPointRotate, dstPs[4] - mControlPointRotate.getWidth() / 2, dstPs[5] - mControlPointRotate.getHeight() / 2, mPointPaint);
	}
	private void drawStatus(Canvas canvas) {
		// Shows the handle angle relative to its angle when unturned, wrapped into 0 to 359, e.g.
		// -30 becomes 330.
		degree = (int)rotateDegree;
		if (!isFirstRotate) {
			degree = (int)(degree - savedDegre);
		}
		if (degree < 0) {
			degree = 180 - Math.abs(degree) + 180;
		}
		String text = degree + "°";
		Rect textBounds = new Rect();
		mTextPaint.getTextBounds(text, 0, text.length(), textBounds);
		int textHeight = textBounds.bottom - textBounds.top;
		canvas.drawCircle(dstPs[16], dstPs[17], 20, mStatusPaint);
		// The text is drawn at the centre handle with its baseline pushed down by half the text
		// height, which centres it vertically in the 20 px circle.
		canvas.drawText(text, dstPs[16], dstPs[17] + textHeight /2, mTextPaint);
	}
	
	private int isOnCP(float evx, float evy) {
		// Handles are tested in array order inside a box one handle in size around the touch, so
		// where several overlap the lowest id wins. After a delete every point coincides, so the
		// delete handle is reported.
		RectF rect = new RectF(evx - mPointWidth / 2, evy - mPointHeight / 2, evx + mPointWidth / 2, evy + mPointHeight / 2);
		int res = CTR_LEFT_TOP;
		for(int i = 0; i < dstPs.length; i += 2) {
			if(rect.contains(dstPs[i], dstPs[i + 1])){
				return res;
			}
			res++;
		}
		return CTR_NONE;
	}
	/**
	 * This uses the axis-aligned bounds, so once the image is turned, the empty corners of that
	 * box also count as a hit.
	 */
	private boolean isOnPic(float x, float y) {
		return dstRect.contains(x, y);
	}
	
	private void scale(float x, float y) {
		// The anchor is the handle four places on around the ring: ids 0 to 3 pair with ids 4 to 7
		// and back again.
		int pointIndex = current_ctr * 2;
		float px = dstPs[pointIndex];
		float py = dstPs[pointIndex + 1];
		float oppositeX = 0, oppositeY = 0;
		if (current_ctr < CTR_RIGHT_BOTTOM && current_ctr >= CTR_LEFT_TOP){
			oppositeX = dstPs[pointIndex + 8];
			oppositeY = dstPs[pointIndex + 9];
		} else if (current_ctr >= CTR_RIGHT_BOTTOM) {
			oppositeX = dstPs[pointIndex - 8];
			oppositeY = dstPs[pointIndex - 7];
		}
		float temp1 = getDistanceOfTwoPoints(px, py, oppositeX, oppositeY);
		float temp2 = getDistanceOfTwoPoints(x, y, oppositeX, oppositeY);
		// This is the ratio of the finger's distance from the anchor to the handle's distance from
		// it. For example, a handle 200 px away and a finger 250 px away give 1.25. Because dstPs
		// is refreshed after each step, the factors compound move by move.
		scaleValue = temp2 / temp1;
		mSymmetricPoint.x = oppositeX;
		mSymmetricPoint.y = oppositeY;
		
		setMatrix(OPER_SCALE);
	}
	
	private float getDistanceOfTwoPoints(float x1, float y1, float x2, float y2) {
		return (float)Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}
	
	private void rotate(float x, float y) {
		if(isFirstRotate) {
			// Captured once, since isFirstRotate is never set back to true; single-axis scaling
			// keeps it up to date as the shape changes.
			savedDegre = handleDegree();
			isFirstRotate = false;
		}
		// preDegree is rounded to whole degrees. On the first move of a gesture lastDegree is set
		// to it, so that step turns by zero and the image does not jump to the finger's angle.
		preDegree = Math.round(computeDegree(new PointF(x, y), new PointF(dstPs[16], dstPs[17])));
		if(!isRotate) {
			lastDegree = preDegree;
		}
		// This is read before setMatrix, so the angle shown is the handle's angle before this
		// step's turn.
		rotateDegree = handleDegree();
		setMatrix(OPER_ROTATE);
		isRotate = true;
		lastDegree = preDegree;
	}
	
	/** The right-top handle's angle around the centre, rounded to whole degrees. */
	private float handleDegree() {
		return Math.round(computeDegree(new PointF(dstPs[4], dstPs[5]), new PointF(dstPs[16], dstPs[17])));
	}

	/**
	 * Returns the angle of p1 around p2 in degrees, clockwise from straight up on a y-down screen,
	 * from -180 to 180. Up is 0, right 90, left -90, down -180, lower right 135 and lower left
	 * -135. Coincident points make asin return NaN, which gives 0.
	 */
	public float computeDegree(PointF p1, PointF p2) {
		float tran_x = p1.x - p2.x;
		float tran_y = p1.y - p2.y;
		float degree_res = 0;
		float degree = (float)(Math.asin(tran_x / Math.sqrt(tran_x * tran_x + tran_y * tran_y)) * 180 / Math.PI);
		if(!Float.isNaN(degree)) {
			if(tran_x >= 0 && tran_y <= 0) {
				degree_res = degree;
			} else if(tran_x <= 0 && tran_y <= 0) {
				degree_res = degree;
			} else if(tran_x <= 0 && tran_y >= 0) {
				degree_res = -180 - degree;
			} else if(tran_x >= 0 && tran_y >= 0) {
				degree_res = 180 - degree;
			}
		}
		return degree_res;
	}
	
	private void translate(float evx, float evy) {
		// The pivot follows the finger by its motion since mLastPoint, so deltaX and deltaY equal
		// that motion. touchMove advances mLastPoint afterwards.
		prePivot.x += (evx - mLastPoint.x);
		prePivot.y += (evy - mLastPoint.y);
		deltaX = prePivot.x - lastPivot.x;
		deltaY = prePivot.y - lastPivot.y;
		lastPivot.x = prePivot.x;
		lastPivot.y = prePivot.y;
		
		setMatrix(OPER_TRANSLATE);
	}
	/**
	 * Every branch ends by mapping srcPs and srcRect through the whole matrix, so dstPs and
	 * dstRect always match it after a call.
	 */
	private void setMatrix(int operationType) {
		switch (operationType) {
		case OPER_TRANSLATE:
			mMatrix.postTranslate(deltaX, deltaY);
			break;
		case OPER_SCALE:
			// The anchor as it stands once the angle is undone about the centre.
			float[] anchor = { mSymmetricPoint.x, mSymmetricPoint.y };
			Matrix unrotate = new Matrix();
			unrotate.setRotate(-degree, dstPs[16], dstPs[17]);
			unrotate.mapPoints(anchor);
			// Single-axis scaling has to happen in the image's own frame: undo the shown angle,
			// stretch about the unturned anchor, then turn back. The angle used is degree as left
			// by the last drawStatus call.
			switch (scaleType) {
			case 2:
				mMatrix.postRotate(-degree, dstPs[16], dstPs[17]);
				mMatrix.postScale(scaleValue, 1, anchor[0], anchor[1]);
				mMatrix.postRotate(degree, dstPs[16], dstPs[17]);
				mMatrix.mapPoints(dstPs, srcPs);
				mMatrix.mapRect(dstRect, srcRect);
				// The new shape moves the handle's angle but not the turn shown.
				savedDegre = handleDegree() - degree;
				return;
			case 3:
				mMatrix.postRotate(-degree, dstPs[16], dstPs[17]);
				mMatrix.postScale(1, scaleValue, anchor[0], anchor[1]);
				mMatrix.postRotate(degree, dstPs[16], dstPs[17]);
				mMatrix.mapPoints(dstPs, srcPs);
				mMatrix.mapRect(dstRect, srcRect);
				savedDegre = handleDegree() - degree;
				return;
			case 1:
				// Even scaling looks the same at any angle, so no unrotate step is needed here.
				mMatrix.postScale(scaleValue, scaleValue, mSymmetricPoint.x, mSymmetricPoint.y);
				mMatrix.mapPoints(dstPs, srcPs);
				mMatrix.mapRect(dstRect, srcRect);
				return;
			default:
				mMatrix.mapPoints(dstPs, srcPs);
				mMatrix.mapRect(dstRect, srcRect);
				return;
			}
		case OPER_ROTATE:
			// Turns by the change in the finger's angle about the centre. Crossing straight down
			// gives a step near ±360, which is the same turn as the small step (for example, 179
			// to -179 gives -358, the same as +2).
			mMatrix.postRotate(preDegree - lastDegree, dstPs[16], dstPs[17]);
			break;

		default:
			break;
		}
		
		mMatrix.mapPoints(dstPs, srcPs);
		mMatrix.mapRect(dstRect, srcRect);
	}
	
	/**
	 * Frees the current bitmap's pixels unless they are already freed, and leaves the field null,
	 * so a new bitmap must be assigned before draw.
	 */
	private void recycle() {
		if (!mImageBitmap.isRecycled()) {
			mImageBitmap.recycle();
			mImageBitmap = null;
			System.gc();
		}
	}
	
	/**
	 * Casts the application object to MyApp; any other application class throws a
	 * ClassCastException.
	 */
	private MyApp getApplicationContext(Context context) {
		return (MyApp) context.getApplicationContext();
	}
}

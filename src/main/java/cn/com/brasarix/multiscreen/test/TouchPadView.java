/*
 * Draws the touch pad background and the finger feedback for up to two touch points. Callers store
 * positions with setCoordinates or clear them with resetCoordinates, and both request a redraw.
 * onDraw paints a dark base, a glow around each stored point when the "mouse_effect" preference is
 * on, and a band between the two points when both exist. It then tiles a small textured bitmap
 * over the view and darkens the edges with a radial gradient. The last drawn height is published
 * in the static HEIGHT.
 */
package cn.com.brasarix.multiscreen.test;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.Shape;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import cn.com.brasarix.multiscreen.R;

public class TouchPadView extends View {
	  /**
	   * Set on every onDraw to the view's height, so it reads 0 until the first draw.
	   */
	  public static int HEIGHT = 0;
	  public static final byte NONE = 0;
	  public static final byte VERTCIAL = 1;
	  public static final byte HORIZONTAL = 2;
	  private static final String MOUSE_EFFECT = "mouse_effect";
	  PaintDrawable bmdH;
	  /**
	   * Reused for the vector from the second touch point to the first.
	   */
	  Point delta = new Point();
	  /**
	   * Slots for touch indices 0 and 1; a null slot means that finger is not drawn.
	   */
	  Point[] points = new Point[2];
	  private SharedPreferences prefs;
	  Bitmap radialBM;
	  Bitmap roundBM;
	  /**
	   * Record the size at the end of the last onDraw and stay -1 until then.
	   */
	  int tmpHeight = -1;
	  int tmpWidth = -1;

	  public TouchPadView(Context context)
	  {
	    super(context);
	    init(context);
	  }

	  public TouchPadView(Context context, AttributeSet attrs)
	  {
	    super(context, attrs);
	    init(context);
	  }

	  public TouchPadView(Context context, AttributeSet attrs, int defStyle)
	  {
	    super(context, attrs, defStyle);
	    init(context);
	  }

	  /**
	   * Builds a full-view bitmap: a red rectangle masked through a SRC_IN layer by a radial
	   * gradient, transparent until 20% of the radius and black at its edge. The shape's radius is
	   * 1 pixel, and the result is stored in radialBM.
	   */
	  private void createRadialImage()
	  {
	    Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas bitmapCanvas = new Canvas(bitmap);
	    Paint paint = new Paint();
	    paint.setAntiAlias(true);
	    paint.setStyle(Paint.Style.FILL);
	    paint.setColor(Color.RED);
	    RectF rect = new RectF(0.0F, 0.0F, getWidth(), getHeight());
	    bitmapCanvas.drawRect(rect, paint);
	    if (bmdH == null)
	      bmdH = new PaintDrawable();
	    int size = getHeight();
	    if (getWidth() > size) {
	    	size = getWidth();
		}
	    final int radius = 1;
	    Shape shape = new Shape() {
            @Override
            public void draw(Canvas canvas, Paint shapePaint) {
                int width = TouchPadView.this.getWidth();
                int height = TouchPadView.this.getHeight();
                Shader shader = new RadialGradient(width/2, height/2, radius, new int[] { Color.TRANSPARENT, Color.BLACK }, new float[] { 0.2F, 1.0F }, Shader.TileMode.CLAMP);
                shapePaint.setShader(shader);
                canvas.drawRect(new RectF(0, 0, width, height), shapePaint);
            }
        };
	    bmdH.setShape(shape);
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    bitmapCanvas.saveLayer(rect, paint, Canvas.ALL_SAVE_FLAG);
	    bmdH.draw(bitmapCanvas);
	    bitmapCanvas.restore();
	    radialBM = bitmap;
	  }

	  /**
	   * Builds the 14x14 tile that onDraw repeats over the whole view: a black square masked
	   * through a SRC_IN layer by an embossed 7x7 dark-grey square with a 5x5 black square drawn
	   * over its corner.
	   */
	  private void createRoundImage()
	  {
	    Bitmap bitmap = Bitmap.createBitmap(14, 14, Bitmap.Config.ARGB_8888);
	    Canvas bitmapCanvas = new Canvas(bitmap);
	    Paint paint = new Paint();
	    paint.setAntiAlias(true);
	    paint.setStyle(Paint.Style.FILL);
	    paint.setColor(Color.BLACK);
	    RectF rect = new RectF(0.0F, 0.0F, 14.0F, 14.0F);
	    bitmapCanvas.drawRect(rect, paint);
	    if (bmdH == null)
	      bmdH = new PaintDrawable();
	    Shape shape = new Shape() {
          @Override
          public void draw(Canvas canvas, Paint shapePaint) {
              Paint paint = new Paint();
              paint.setAntiAlias(true);
              paint.setStyle(Paint.Style.FILL);
              paint.setMaskFilter(new EmbossMaskFilter(new float[] { -2.0F, -2.0F, 1.0F }, 0.3F, 2.0F, 8.2F));
              paint.setColor(Color.parseColor("#222222"));
              canvas.drawRect(new RectF(0.0F, 0.0F, 7.0F, 7.0F), paint);
              paint.setMaskFilter(null);
              paint.setColor(Color.BLACK);
              canvas.drawRect(new RectF(0.0F, 0.0F, 5.0F, 5.0F), paint);
          }
	    };
	    bmdH.setShape(shape);
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    // The saved layer uses the SRC_IN paint, so on restore the shape is kept only where the
	    // black base was already drawn.
	    bitmapCanvas.saveLayer(rect, paint, Canvas.ALL_SAVE_FLAG);
	    bmdH.draw(bitmapCanvas);
	    bitmapCanvas.restore();
	    roundBM = bitmap;
	  }

	  private void init(Context context)
	  {
	    // Preferences are read again on each draw, so a change to "mouse_effect" shows on the next
	    // invalidate.
	    this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
	  }

	  /**
	   * Draws a translucent white round-capped bar from x=100 to x=500 at y=100, with a darker
	   * segment from 200 to 300.
	   */
	  private void paintScroller(Canvas canvas)
	  {
	    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    paint.setStyle(Paint.Style.FILL_AND_STROKE);
	    paint.setColor(Color.parseColor("#66FFFFFF"));
	    paint.setStrokeWidth(42.0F);
	    paint.setStrokeCap(Paint.Cap.ROUND);
	    canvas.drawLine(100.0F, 100.0F, 500.0F, 100.0F, paint);
	    paint.setColor(Color.parseColor("#99000000"));
	    canvas.drawLine(200.0F, 100.0F, 300.0F, 100.0F, paint);
	  }

	  public byte getScroller()
	  {
	    return 1;
	  }

	  /**
	   * The loop draws one glow per stored point while k < count; when k reaches count it draws
	   * the two-finger band and the overlays, then returns. With the preference off, count is 0,
	   * so glows are skipped but the band and overlays are still drawn.
	   */
	  protected void onDraw(Canvas canvas)
	  {
		HEIGHT = getHeight();
	    canvas.drawColor(Color.parseColor("#222222"));
	    Point[] touchPoints = null;
	    int count = 0;
	    if ((this.prefs != null) && (this.prefs.getBoolean(MOUSE_EFFECT, true)))
	    {
	      touchPoints = this.points;
	      count = touchPoints.length;
	    }
	    Paint paint = null;
	    for (int k = 0; ; k++)
	    {
	      if (k >= count)
	      {
	        if ((this.points[0] != null) && (this.points[1] != null))
	        {
	          Point first = this.points[0];
	          Point second = this.points[1];
	          delta.x = (first.x - second.x);
	          delta.y = (first.y - second.y);
	          // Band direction: the gradient runs perpendicular to the line for halfWidth pixels.
	          // With first (0,0) and second (30,40), delta is (-30,-40), distance is 50 and the
	          // gradient ends at (20,-15), 25 pixels to one side of the first point.
	          float distance = (float)Math.sqrt(Math.pow(delta.x, 2.0D) + Math.pow(delta.y, 2.0D));
	          int lineWidth = 50;
	          int halfWidth = lineWidth / 2;
	          float gradientEndX = first.x - halfWidth * (delta.y / distance);
	          float gradientEndY = first.y + halfWidth * (delta.x / distance);
	          paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	          paint.setColor(getContext().getResources().getColor(R.color.HIGHLIGHT));
	          paint.setStrokeWidth(lineWidth);
	          paint.setAlpha(128);
	          paint.setShader(new LinearGradient(first.x, first.y, gradientEndX, gradientEndY, getContext().getResources().getColor(R.color.HIGHLIGHT), Color.TRANSPARENT, Shader.TileMode.MIRROR));
	          canvas.drawLine(first.x, first.y, second.x, second.y, paint);
	        }
	        // The tile is built lazily on the first draw and reused after that.
	        if (this.roundBM == null)
	          createRoundImage();
	        Paint roundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	        roundPaint.setShader(new BitmapShader(this.roundBM, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
	        canvas.drawRect(new RectF(0.0F, 0.0F, getWidth(), getHeight()), roundPaint);
	        Paint radialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	        // The vignette radius is the larger side; on 480x800 it is 800, clear out to 160
	        // pixels from the center and black at 800. A zero size is raised to 1, since the
	        // gradient needs a positive radius.
	        int size = getHeight();
	        if (getWidth() > size) {
	        	size = getWidth();
			}
	        radialPaint.setAntiAlias(true);
	        radialPaint.setStyle(Paint.Style.FILL);
	        int width = getWidth();
	        int height = getHeight();
	        Shader radialShader = new RadialGradient(width / 2, height / 2, size>0?size:1, new int[] {Color.TRANSPARENT, Color.BLACK }, new float[] { 0.2F, 1.0F }, Shader.TileMode.CLAMP);
	        radialPaint.setShader(radialShader);
	        canvas.drawRect(new RectF(0, 0, width, height), radialPaint);
	        
	        this.tmpWidth = getWidth();
		    this.tmpHeight = getHeight();
	        return;
	      }
	      // Null slots are skipped, so a single finger in slot 1 still gets its glow.
	      Point point = touchPoints[k];
	      if (point != null)
	      {
	        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	        int highlight = getContext().getResources().getColor(R.color.HIGHLIGHT);
	        // Each glow fades from the highlight color at the touch point to transparent 100
	        // pixels out.
	        Shader glow = new RadialGradient(point.x, point.y, 100, new int[] { highlight, Color.TRANSPARENT }, new float[] { 0.0F, 1.0F }, Shader.TileMode.CLAMP);
	        paint.setShader(glow);
	        canvas.drawCircle(point.x, point.y, 100, paint);
	      }
	    }
	  }

	  /**
	   * Clears both fingers; postInvalidate allows this to be called off the UI thread.
	   */
	  public void resetCoordinates()
	  {
	    this.points[0] = null;
	    this.points[1] = null;
	    postInvalidate();
	  }

	  public void setCoordinates(int index, float x, float y)
	  {
	    // Indices 2 and above are ignored, but a negative index reaches the array and throws
	    // ArrayIndexOutOfBoundsException.
	    if (index < 2)
	    {
	      if (this.points[index] == null)
	        this.points[index] = new Point();
	      // Coordinates are truncated toward zero, so 12.9 is stored as 12.
	      this.points[index].x = (int) x;
	      this.points[index].y = (int) y;
	      postInvalidate();
	    }
	  }
	}

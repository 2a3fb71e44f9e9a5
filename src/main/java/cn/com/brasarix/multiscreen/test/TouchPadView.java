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
	  public static int HEIGHT = 0;
	  public static final byte NONE = 0;
	  public static final byte VERTCIAL = 1;
	  public static final byte HORIZONTAL = 2;
	  private static final String MOUSE_EFFECT = "mouse_effect";
	  PaintDrawable bmdH;
	  Point delta = new Point();
	  Point[] points = new Point[2];
	  private SharedPreferences prefs;
	  Bitmap radialBM;
	  Bitmap roundBM;
	  int tmpHeight = -1;
	  int tmpWidth = -1;

	  public TouchPadView(Context paramContext)
	  {
	    super(paramContext);
	    init(paramContext);
	  }

	  public TouchPadView(Context paramContext, AttributeSet paramAttributeSet)
	  {
	    super(paramContext, paramAttributeSet);
	    init(paramContext);
	  }

	  public TouchPadView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
	  {
	    super(paramContext, paramAttributeSet, paramInt);
	    init(paramContext);
	  }

	  private void createRadialImage()
	  {
	    Bitmap localBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas localCanvas = new Canvas(localBitmap);
	    Paint localPaint = new Paint();
	    localPaint.setAntiAlias(true);
	    localPaint.setStyle(Paint.Style.FILL);
	    localPaint.setColor(-65536);
	    RectF localRectF = new RectF(0.0F, 0.0F, getWidth(), getHeight());
	    localCanvas.drawRect(localRectF, localPaint);
	    if (bmdH == null)
	      bmdH = new PaintDrawable();
	    int size = getHeight();
	    if (getWidth() > size) {
	    	size = getWidth();
		}
	    final int i = 1;
	    Shape shader = new Shape() {
            @Override
            public void draw(Canvas canvas, Paint localPaint2) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);

                int mWindowWidth = TouchPadView.this.getWidth();
                int mWindowHeight = TouchPadView.this.getHeight();
                Shader localShader = new RadialGradient(mWindowWidth/2, mWindowHeight/2, i, new int[] { 0, -16777216 }, new float[] { 0.2F, 1.0F }, Shader.TileMode.CLAMP);
                localPaint2.setShader(localShader);
                RectF localRect = new RectF(0, 0, mWindowWidth, mWindowHeight);
                canvas.drawRect(localRect, localPaint2);
            }
        };
	    bmdH.setShape(shader);
	    localPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    localCanvas.saveLayer(localRectF, localPaint, 31);
	    bmdH.draw(localCanvas);
	    localCanvas.restore();
	    radialBM = localBitmap;
	  }

	  private void createRoundImage()
	  {
	    Bitmap localBitmap = Bitmap.createBitmap(14, 14, Bitmap.Config.ARGB_8888);
	    Canvas localCanvas = new Canvas(localBitmap);
	    Paint localPaint = new Paint();
	    localPaint.setAntiAlias(true);
	    localPaint.setStyle(Paint.Style.FILL);
	    localPaint.setColor(-16777216);
	    RectF localRectF = new RectF(0.0F, 0.0F, 14.0F, 14.0F);
	    localCanvas.drawRect(localRectF, localPaint);
	    if (bmdH == null)
	      bmdH = new PaintDrawable();
	    Shape localShape = new Shape() {
          @Override
          public void draw(Canvas canvas, Paint localPaint2) {
              Paint paint = new Paint();
              paint.setAntiAlias(true);
              paint.setStyle(Paint.Style.FILL);
              paint.setMaskFilter(new EmbossMaskFilter(new float[] { -2.0F, -2.0F, 1.0F }, 0.3F, 2.0F, 8.2F));
              paint.setColor(Color.parseColor("#222222"));
              canvas.drawRect(new RectF(0.0F, 0.0F, 7.0F, 7.0F), paint);
              paint.setMaskFilter(null);
              paint.setColor(-16777216);
              canvas.drawRect(new RectF(0.0F, 0.0F, 5.0F, 5.0F), paint);
          }
	    };
	    bmdH.setShape(localShape);
	    localPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    localCanvas.saveLayer(localRectF, localPaint, 31);
	    bmdH.draw(localCanvas);
	    localCanvas.restore();
	    roundBM = localBitmap;
	  }

	  private void init(Context paramContext)
	  {
	    this.prefs = PreferenceManager.getDefaultSharedPreferences(paramContext);
	  }

	  private void paintScroller(Canvas paramCanvas)
	  {
	    Paint localPaint = new Paint(1);
	    localPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	    localPaint.setColor(Color.parseColor("#66FFFFFF"));
	    localPaint.setStrokeWidth(42.0F);
	    localPaint.setStrokeCap(Paint.Cap.ROUND);
	    paramCanvas.drawLine(100.0F, 100.0F, 500.0F, 100.0F, localPaint);
	    localPaint.setColor(Color.parseColor("#99000000"));
	    paramCanvas.drawLine(200.0F, 100.0F, 300.0F, 100.0F, localPaint);
	  }

	  public byte getScroller()
	  {
	    return 1;
	  }

	  protected void onDraw(Canvas paramCanvas)
	  {
		HEIGHT = getHeight();
	    Paint localPaint1 = new Paint(1);
	    localPaint1.setColor(Color.parseColor("#777777"));
	    int i = Color.parseColor("#222222");
	    paramCanvas.drawColor(i);
	    Point[] localObject = null;
	    int j = 0;
	    if ((this.prefs != null) && (this.prefs.getBoolean("mouse_effect", 1 != 0)))
	    {
	      localObject = this.points;
	      j = localObject.length;
	    }
	    Paint localPaint3 = null;
	    for (int k = 0; ; k++)
	    {
	      if (k >= j)
	      {
	        if ((this.points[0] != null) && (this.points[1] != null))
	        {
	          Point localPoint1 = this.points[0];
	          Point localPoint2 = this.points[1];
	          delta.x = (localPoint1.x - localPoint2.x);
	          delta.y = (localPoint1.y - localPoint2.y);
	          float f1 = (float)Math.sqrt(Math.pow(delta.x, 2.0D) + Math.pow(delta.y, 2.0D));
	          int m = 50;
	          int n = m / 2;
	          float f2 = localPoint1.x - n * (delta.y / f1);
	          float f3 = localPoint1.y + n * (delta.x / f1);
	          localPaint3 = new Paint(1);
	          localPaint3.setColor(getContext().getResources().getColor(R.color.HIGHLIGHT));
	          localPaint3.setStrokeWidth(m);
	          localPaint3.setAlpha(128);
	          localPaint3.setShader(new LinearGradient(localPoint1.x, localPoint1.y, f2, f3, getContext().getResources().getColor(R.color.HIGHLIGHT), 0, Shader.TileMode.MIRROR));
	          paramCanvas.drawLine(localPoint1.x, localPoint1.y, localPoint2.x, localPoint2.y, localPaint3);
	        }
	        if (this.roundBM == null)
	          createRoundImage();
	        Paint paint1 = new Paint(1);
	        BitmapShader localBitmapShader = new BitmapShader(this.roundBM, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	        paint1.setShader(localBitmapShader);
	        RectF localRectF = new RectF(0.0F, 0.0F, getWidth(), getHeight());
	        paramCanvas.drawRect(localRectF, paint1);
	        Paint paint2 = new Paint(1);
	        int size = getHeight();
	        if (getWidth() > size) {
	        	size = getWidth();
			}
	        int i1 = size;
	        paint2.setAntiAlias(true);
	        paint2.setStyle(Paint.Style.FILL);
	        int i2 = getWidth();
	        int i3 = getHeight();
	        Shader localShader = new RadialGradient(i2 / 2, i3 / 2, i1>0?i1:1, new int[] {0, Color.BLACK }, new float[] { 0.2F, 1.0F }, Shader.TileMode.CLAMP);
	        paint2.setShader(localShader);
	        RectF rectF = new RectF(0, 0, i2, i3);
	        paramCanvas.drawRect(rectF, paint2);
	        
	        this.tmpWidth = getWidth();
		    this.tmpHeight = getHeight();
	        return;
	      }
	      Point localPoint3 = localObject[k];
	      if (localPoint3 != null)
	      {
	        localPaint3 = new Paint(1);
	        int f4 = getContext().getResources().getColor(R.color.HIGHLIGHT);
	        int i4 = Color.parseColor("#00000000");
	        int i5 = 100;
	        int i6 = 100;
	        float f5 = localPoint3.x;
	        float f6 = localPoint3.y;
	        Shader localShader1 = new RadialGradient(f5, f6, i5, new int[] { f4, i4 }, new float[] { 0.0F, 1.0F }, Shader.TileMode.CLAMP);
	        localPaint3.setShader(localShader1);
	        paramCanvas.drawCircle(localPoint3.x, localPoint3.y, i6, localPaint3);
	      }
	    }
	  }

	  public void resetCoordinates()
	  {
	    this.points[0] = null;
	    this.points[1] = null;
	    postInvalidate();
	  }

	  public void setCoordinates(int paramInt, float paramFloat1, float paramFloat2)
	  {
	    if (paramInt < 2)
	    {
	      if (this.points[paramInt] == null)
	        this.points[paramInt] = new Point();
	      Point localPoint = this.points[paramInt];
	      localPoint.x = ((int)paramFloat1);
	      this.points[paramInt].y = ((int)paramFloat2);
	      postInvalidate();
	    }
	  }
	}

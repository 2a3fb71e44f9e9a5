/*
 * Custom View that draws one thick dashed line through its middle, using a mirrored gradient so
 * the line fades to transparent at both ends; type selects a horizontal or vertical line and
 * starts as horizontal.
 */
package cn.com.brasarix.multiscreen.test;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class MouseScollView extends View{
	private static final int HORIZONTAL=0;
	private static final int VERTICAL=1;
	private int type=HORIZONTAL;

	public MouseScollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	public MouseScollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs);
	}

	public MouseScollView(Context context) {
		super(context);
	}

	public void initialize(Context context , AttributeSet attrs){
		
	}
	
    protected void onDraw(Canvas canvas) {  
    	
    	// Stroke thickness is half the cross dimension, and the same value insets the line's ends;
    	// for a 400 by 40 horizontal view it is 20, giving a 20-wide line from x 20 to 380 at y
    	// 20.
    	int borderWidth = getWidth()/2;
    	if(type==HORIZONTAL){
    		borderWidth=getHeight()/2;
    	}
    	
        Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
        int width=getWidth();
        int height=getHeight();
        
        paint.setStrokeWidth(borderWidth);  
          
        int mainColor=Color.parseColor("#555555");  
        // The gradient runs from transparent at 0 to opaque at a quarter of the width, stays
        // opaque to the half, and MIRROR reflects this for the other half; with width 400, x 0 and
        // 400 are transparent and 100 to 300 opaque.
        LinearGradient ng=new LinearGradient(0,0,width/2,0,  
                new int[]{Color.TRANSPARENT, mainColor,mainColor},  
                new float[]{0,0.5f,1},  
                Shader.TileMode.MIRROR);
        
        if(type==VERTICAL){
            ng = new LinearGradient(0,0,0,height/2,  
                    new int[]{Color.TRANSPARENT, mainColor,mainColor},  
                    new float[]{0,0.5f,1},  
                    Shader.TileMode.MIRROR);
        }
        
          
        paint.setShader(ng);  
            
        PathEffect pe = new DashPathEffect(new float[]{10,10},1);  
        paint.setPathEffect(pe);
        
        if(type == HORIZONTAL){
        	canvas.drawLine(borderWidth,height/2,width-borderWidth,height/2,paint);
        }else{
        	canvas.drawLine(width/2, borderWidth,width/2, height-borderWidth,paint);
        }
        
        
        
    }
	
}

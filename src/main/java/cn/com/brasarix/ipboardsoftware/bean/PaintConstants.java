/*
 * Groups the integer settings the drawing tools choose from. Request codes and limits sit at the
 * top level. Below them is one static holder class each for eraser widths, pen kinds, shape kinds,
 * opacities, colours, pen widths and highlighter widths, plus DEFAULT, which picks one entry from
 * the other holders. The size, alpha and colour holders each pair named values with an array
 * listing them in order, so a picker can index the array while other code names a value directly.
 * No instance can be made, and every member is static.
 */
package cn.com.brasarix.ipboardsoftware.bean;

import android.graphics.Color;

public class PaintConstants {

	/**
	 * The three request codes LOAD_IMAGE, LOAD_FILE and SAVE_RESULT must stay distinct from one
	 * another, here 1, 2 and 3.
	 */
	public static final int UNDO_STACK_SIZE = 100;
	public static final int LOAD_IMAGE = 1;
	public static final int LOAD_FILE = 2;
	public static final int SAVE_RESULT = 3;
	public static final int COLOR_VIEW_SIZE = 80;

	private PaintConstants() {
	};
	
	/**
	 * 橡皮大小
	 */
	public static final class ERASER_SIZE{
		/** normal eraser */
		public static final int SIZE_1 = 5;
        public static final int SIZE_2 = 10;
        public static final int SIZE_3 = 15;
        public static final int SIZE_4 = 20;
        public static final int SIZE_5 = 25;
        public static final int SIZE_6 = 30;
        
        /**
         * Picker list of the six eraser widths, rising by 5 from 5 to 30. SIZE_T (80) is not in
         * the list and is used only as DEFAULT.ERASER_SIZE.
         */
        public static final int[] SIZES = {SIZE_1, SIZE_2, SIZE_3, SIZE_4, SIZE_5, SIZE_6};
        public static final int SIZE_T = 80;
	}
	
	/**
	 * 画笔类型
	 */
	public static final class PEN_TYPE {
		/** normal pen */
		public static final int NORMAL_PEN = 1;
		/** highlight pen */
		public static final int HIGHLIGHT_PEN = 2;
		/** insert image */
		public static final int INSERT_IMAGE = 3;
		/** eraser */
		public static final int ERASER = 4;
		/** blur */
		public static final int BLUR = 5;
		/** emboss effect */
		public static final int EMBOSS = 6;
	}
	
	/**
	 * Shape ids run from 1 to 6, and unlike the other holders no array lists them.
	 */
	public static final class SHAPE{
		/** curv */
		public static final int CURV = 1;
		/** line */
		public static final int LINE = 2;
		/** rectangle */
		public static final int RECT = 3;
		/** circle */
		public static final int CIRCLE = 4;
		/** oval */
		public static final int OVAL = 5;
		/** square */
		public static final int SQUARE = 6;
        
	}
	/**
	 * 画笔透明度
	 *
	 */
	public static final class PEN_ALPHA{
		/**
		 * The alpha steps are about 100%, 75%, 49% and 25% of 255 (191/255, 124/255, 63/255).
		 * ALPHA_3 is the highlighter default.
		 */
		public static final int ALPHA_1 = 255;
        public static final int ALPHA_2 = 191;
        public static final int ALPHA_3 = 124;
        public static final int ALPHA_4 = 63; 
        
        public static final int[] ALPHAS = {ALPHA_1, ALPHA_2, ALPHA_3, ALPHA_4};
	}
	
	
	/**
	 * 画笔颜色
	 *
	 */
	public static final class PEN_COLOR{
		/**
		 * Each colour packs alpha, red, green and blue into one int through Color.argb. All ten
		 * palette entries are fully opaque.
		 */
		public static final int COLOR1 = Color.argb(255, 26, 26, 26);
		public static final int COLOR2 = Color.argb(255, 255, 255, 0);
		public static final int COLOR3 = Color.argb(255, 245, 206, 172);
		public static final int COLOR4 = Color.argb(255, 141, 81, 53);
		public static final int COLOR5 = Color.argb(255, 222, 65, 50);
		public static final int COLOR6 = Color.argb(255, 249, 196, 87);
		public static final int COLOR7 = Color.argb(255, 69, 197, 107);
		public static final int COLOR8 = Color.argb(255, 207, 69, 136);
		public static final int COLOR9 = Color.argb(255, 70, 172, 235);
		public static final int COLOR10 = Color.argb(255, 71, 91, 168);
		// 透明度为124
		public static final int COLORT2 = Color.argb(124, 255, 255, 0);
		// 透明度为255
		public static final int COLORT1 = Color.argb(255, 0, 0, 0); // Color.BLACK
		
		/**
		 * The palette holds COLOR1 to COLOR10 only. COLORT1 and COLORT2 are reached through
		 * DEFAULT and are absent here.
		 */
		public static final int[] COLORS = {COLOR1, COLOR2, COLOR3, COLOR4, COLOR5, COLOR6, COLOR7, COLOR8, COLOR9, COLOR10};
	}
	
	
	/**
	 * 画笔宽度
	 *
	 */
	public static final class PEN_SIZE{
		/**
		 * SIZE_T (2) is thinner than every width in SIZES and serves as the normal pen's default.
		 */
		public  static final int SIZE_T = 2;
		public static final int SIZE_1 = 3;
		public static final int SIZE_2 = 5;
		public static final int SIZE_3 = 10;
		public static final int SIZE_4 = 15;
		public static final int SIZE_5 = 20;
		public static final int SIZE_6 = 25;
		
        public static final int[] SIZES = {SIZE_1, SIZE_2, SIZE_3, SIZE_4, SIZE_5, SIZE_6};
	}
	
	/**
	 * Highlighter widths run from 15 to 40 in steps of 5, each wider than the pen width at the
	 * same position in PEN_SIZE.SIZES.
	 */
	public static final class HIGHLIGHT_SIZE{
		public static final int SIZE_1 = 15;
		public static final int SIZE_2 = 20;
		public static final int SIZE_3 = 25;
		public static final int SIZE_4 = 30;
		public static final int SIZE_5 = 35;
		public static final int SIZE_6 = 40;
		
        public static final int[] SIZES = {SIZE_1, SIZE_2, SIZE_3, SIZE_4, SIZE_5, SIZE_6};
	}
	
	/**
	 * 缺省设置
	 *
	 */
	public static final class DEFAULT{
		/**
		 * Every default except BACKGROUND_COLOR points at an entry of another holder, so changing
		 * that entry changes the default as well.
		 */
		public static final int NORMAL_PEN_SIZE = PEN_SIZE.SIZE_T;
		public static final int HIGHLIGHT_PEN_SIZE = HIGHLIGHT_SIZE.SIZE_2;
		public static final int HIGHLIGHT_PEN_ALPHA = PEN_ALPHA.ALPHA_3;
		public static final int ERASER_SIZE = PaintConstants.ERASER_SIZE.SIZE_T;
		public static final int NORMAL_PEN_COLOR = PEN_COLOR.COLORT1; //画笔颜色
		/**
		 * The fill colour carries alpha 124, the same value as HIGHLIGHT_PEN_ALPHA.
		 */
		public static final int HIGHLIGHT_PEN_COLOR = PEN_COLOR.COLORT2; // 高亮笔的填充色
		public static final int PEN_TYPE = PaintConstants.PEN_TYPE.NORMAL_PEN; // 画笔类型
		/**
		 * As an ARGB int, 0 has alpha 0, which makes the background fully transparent.
		 */
		public static final int BACKGROUND_COLOR = 0;
	}

}

/*
 * Makes, writes and reads page bitmaps. Blank pages start white, saves go through JPEG
 * compression, and reads are handed to ImagesFileUtil.
 */
package cn.com.brasarix.ipboardsoftware.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import cn.com.brasarix.multiscreen.util.ImagesFileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Whiteboard pages as bitmaps and as JPEG files.
 */
public class BitMapUtils
{
    /** A blank white page. */
    public static Bitmap createBitmap( int width, int height )
    {
        // ARGB_8888 takes four bytes a pixel, so a 1280 by 720 page holds 3,686,400 bytes.
        Bitmap bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
        // A new bitmap starts transparent. Making it white means an empty page looks and saves as
        // white.
        bitmap.eraseColor( Color.WHITE );
        return bitmap;
    }

    /** Writes the page as a JPEG file, making its folder when needed. */
    public static void saveToSdCard( String path, Bitmap bitmap )
    {
        File file = new File( path );
        file.getParentFile().mkdirs();
        try
        {
            FileOutputStream out = new FileOutputStream( file );
            // Quality 90 of 100. JPEG keeps no alpha, so any transparent pixels are not kept as
            // transparent in the file.
            bitmap.compress( Bitmap.CompressFormat.JPEG, 90, out );
            out.close();
        }
        catch ( IOException e )
        {
            // A failed write is caught and printed here, so the caller gets no error back and may
            // find no file.
            e.printStackTrace();
        }
    }

    /** The page in a file, or null when there is none. */
    public static Bitmap loadFromSdCard( String path )
    {
        return ImagesFileUtil.getBitmapFromFile( new File( path ) );
    }
}

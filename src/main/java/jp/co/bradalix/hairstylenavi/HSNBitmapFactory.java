/*
 * Loads, resizes, rotates and saves bitmaps through static helpers. Images can come from app
 * resources, content or file Uris, raw byte arrays or a network URL, and each call builds its own
 * BitmapFactory options. The Uri and byte-array loaders first decode only the bounds to pick a
 * sample size that brings both sides under 1000 pixels. They then decode the pixels and, for a
 * non-zero orientation in degrees, pass the result through bitmapRotate. Output goes the other way
 * through JPEG compression, either into a byte array or to a file registered with the media store.
 */
package jp.co.bradalix.hairstylenavi;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;

public class HSNBitmapFactory {
	
	
	/**
	 * Decodes bounds only, so no pixel memory is allocated and only outWidth and outHeight are
	 * filled. With inScaled off, the size is the image's own pixel size and is not adjusted for
	 * screen density.
	 */
	public static CGSize getImageSize(Context context, Integer ResId){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inScaled = false;
		BitmapFactory.decodeResource(context.getResources(), ResId, options);		
		return new CGSize(options.outWidth,options.outHeight);
	}
	
	/**
	 * Scales the raw resource size by Tools.getDisplayResizeRatio and keeps the result as floats;
	 * for example, a 200x100 image with a ratio of 1.5 gives 300x150.
	 */
	public static CGSize getImageResize(Context context, Integer ResId){
		float fRatio = Tools.getDisplayResizeRatio(context);
		CGSize ImgSize = getImageSize(context, ResId);
		return new CGSize(ImgSize.width * fRatio, ImgSize.height * fRatio);
	}
	
	/**
	 * Decodes a resource with the given sample size and pixel config; a sample size of 2 reads
	 * every second pixel in each direction, leaving about a quarter of the pixels.
	 */
	public static Bitmap getBitmap(Context con, Integer rsc, Bitmap.Config conf, int inSampleSize){
			
		SoftReference<Bitmap> r; 
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = inSampleSize;
		options.inPreferredConfig = conf;
		r = new SoftReference (BitmapFactory.decodeResource(con.getResources(),rsc, options));
		
		return r.get();
	}
	
	//Sampling Size Check 
	public static int getResize(Context con, Uri uri ,int orientation, int max){
	
		// Stays 1 if the stream cannot be opened or read, because both catch blocks below are
		// empty.
		int nSampleSize = 1;
		
		// ビットマップファクトリオプション
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 画像サイズ読み込みフラグ
        options.inJustDecodeBounds = true;
	    
        InputStream is;
        try {
        	
            is = con.getContentResolver().openInputStream(uri);
            
            BitmapFactory.decodeStream(is, null, options);
            // inputstreamを閉じる
            is.close();
            
            // Each pass that finds either side at or above max raises the divisor by one, and the
            // loop ends once both sides fall below max. For a 2400x1800 image and max 1000,
            // divisor 1 gives 2400 and divisor 2 gives 1200, so both continue; divisor 3 gives 800
            // by 600, and 3 is returned.
            while(true){
            	
            	if(options.outWidth  / nSampleSize >= max
            	|| options.outHeight / nSampleSize >= max ){           		
            		nSampleSize *= 1;
            	}else{
            		break;
            	}
            	
            	nSampleSize++;
            }
            
            Log.d(HSNConfig.TAG,"inSampleSize " + nSampleSize);
            
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        
        return nSampleSize;
        
	}
	
	
	public static Bitmap getBitmap(Context con, Uri uri, Bitmap.Config conf, int inSample){

		SoftReference<Bitmap> r; 
		
		// Read before decoding because the same value decides the rotation applied at the end.
		int orientation = Tools.getImageOrientation(uri,con);
		
        // ビットマップファクトリオプション
        BitmapFactory.Options options = new BitmapFactory.Options();
        
        // A positive inSample is used as given; zero or a negative value asks getResize for a
        // divisor that keeps both sides under 1000 pixels.
        if(inSample > 0){
        	options.inSampleSize = inSample;
        }else{
        	options.inSampleSize = getResize(con, uri, orientation, 1000);
        }

        options.inPreferredConfig = conf;
        // inputstream
        InputStream is;
        
        options.inScaled = false;
        
        Bitmap tmp = null;        
        // If opening fails, tmp stays null; if only closing fails, tmp already holds the decoded
        // image. Either way the null check below guards the rotation.
        try {
            is = con.getContentResolver().openInputStream(uri);
            r = new SoftReference(BitmapFactory.decodeStream(is, null, options));
            tmp = r.get();
            // inputstreamを閉じる
            is.close();
        } catch (FileNotFoundException e) {
        	Log.d(HSNConfig.TAG,"openInputStream failed  ***ERROR***");
        } catch (IOException e) {
        	Log.d(HSNConfig.TAG,"closeInputStream failed  ***ERROR***");
        }
        
		//画像が回転している時の処理
        if(orientation != 0 && tmp != null){
        	// bitmapRotate returns a new bitmap, so the unrotated one is recycled at once to free
        	// its pixels, and the caller receives only the rotated copy.
        	Bitmap retval = bitmapRotate(tmp, orientation);
        	tmp.recycle();
        	tmp = retval;
        }      
        
        return tmp;
	}
	
	public static Bitmap getMutableBitmap(Context con, Uri uri, Bitmap.Config conf, int inSample){
		
		SoftReference<Bitmap> r; 
		Bitmap bm = getBitmap(con,uri,conf,inSample);
		
		//変更可能なビットマップへ変換
		if(bm != null && bm.isMutable() == false){
			// Only an immutable result is copied; copy(conf, true) yields a bitmap a Canvas can
			// draw on, and an already mutable bitmap is returned unchanged.
			r = new SoftReference((bm.copy(conf,true)));
			bm = r.get();
		}
		
		return bm;
	}
	
	
	public static Bitmap getBitmap(String url){

		SoftReference<Bitmap> r; 
		Bitmap bm = null;  
		BitmapFactory.Options op = new BitmapFactory.Options();
        // Network images are always decoded at half width and height in RGB_565, two bytes per
        // pixel, with no bounds pass first.
        op.inSampleSize=2;
        op.inPreferredConfig = Bitmap.Config.RGB_565;
        
	        try {
	        	URL aURL = new URL(url);
	        	URLConnection conn = aURL.openConnection();
	            conn.connect();
	            InputStream is = conn.getInputStream();   
	            r = new SoftReference(BitmapFactory.decodeStream(is,null,op));
	            bm = r.get();
	            is.close();
	            
	        } catch (Exception e) {
	            // Any failure, whether a bad URL, a connection error or a decode problem, is only
	            // printed, and the method returns null.
	            e.printStackTrace();
	        }
	        
	        return bm;
	 }

	
	public static Bitmap getBitmap(Context context, byte[] data, int orientation,Bitmap.Config conf) {
		
		SoftReference<Bitmap> r;
		
		BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
		
        Log.d(HSNConfig.TAG,"getBitmap orientation="+orientation);
        // Bounds are read from the same array first; getSampleSize picks the smallest divisor that
        // brings both sides under 1000.
        bitmapFactoryOptions.inSampleSize = getSampleSize(context, data, 1000);
        bitmapFactoryOptions.inPreferredConfig = conf;
        // Face detection writes its pixels back into this bitmap, so it must be mutable.
        bitmapFactoryOptions.inMutable = true;
		
		r = new SoftReference(BitmapFactory.decodeByteArray(data, 0, data.length , bitmapFactoryOptions));
		Bitmap bitmap = r.get();
		// A non-zero orientation swaps in a rotated copy and recycles the decoded original.
		if (orientation != 0 && bitmap != null) {			
			
			Bitmap bm = HSNBitmapFactory.bitmapRotate(bitmap, orientation);
			
			bitmap.recycle();
			bitmap = bm;
		}
		
		return bitmap;
	}
	
	
	public static Bitmap bitmapRotate(Bitmap bmp, int orientation) {
		// bitmapを回転する為の行列変換
		SoftReference<Bitmap> r;

		Bitmap bitmap = null;		
		// A null input gives a null result instead of throwing.
		if (bmp != null) {
			Matrix matrix = new Matrix();
			// postRotate takes degrees. createBitmap then places the rotated image so all of it
			// fits, so 90 or 270 swaps width and height, and passing true applies bilinear
			// filtering.
			matrix.postRotate(orientation);

			
			r = new SoftReference(Bitmap.createBitmap(bmp, 0, 0,bmp.getWidth(), bmp.getHeight(), matrix, true));		
			bitmap = r.get();
		}
		return bitmap;
	}
	
	public static byte[] getImageByte(Bitmap bitmap) throws IOException {
		// bitmapからByte配列へ変換
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG has no alpha channel, so any transparency in the bitmap is lost in the bytes.
		bitmap.compress(Bitmap.CompressFormat.JPEG, HSNConfig.JPEG_COMPRESS_QUALITY, baos);
		byte[] bMapArray = baos.toByteArray();
		baos.close();
		return bMapArray;
	}
	
	
	public static boolean SaveImage(
			ContentResolver contentResolver,
			Bitmap bitmap, String strFilePath,
			String strFileName, Activity act) {
		
		Uri uri;
		boolean bRet = false;
		
		// With an activity, the image first gets a media-store row whose DATA is the file path,
		// and the stream then goes to the content Uri that insert returns. Without an activity,
		// the stream is opened on a plain file Uri for the path.
		if(act != null){
		
			Uri baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, strFilePath);
			values.put(MediaStore.Images.Media.DISPLAY_NAME, strFileName);
			values.put(MediaStore.Images.Media.TITLE, strFileName);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			uri = contentResolver.insert(baseUri, values);
			
		} else {
			
			uri = Uri.fromFile(new File(strFilePath));
			
		}
		
		try {
			OutputStream outputStream = contentResolver.openOutputStream(uri);
			bitmap.compress(Bitmap.CompressFormat.JPEG, HSNConfig.JPEG_COMPRESS_QUALITY, outputStream);
			outputStream.close();
			// Asks the media scanner to read the file at strFilePath after it has been written.
			if(act != null){
				File file = new File(strFilePath);
				act.sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.fromFile(file)));
			}
			// Reached only when opening, compressing and closing all succeed; any exception along
			// the way leaves the result false.
			bRet = true;
		} catch (Exception e) {	
			Log.d(HSNConfig.TAG,"Savefalse");
			}

		return bRet;
	}

	
	/**
	 * Runs the same search as getResize but on an in-memory array: the divisor grows by one until
	 * width and height divided by it are both below max. For 1500x1200 and max 1000, divisor 1
	 * fails and divisor 2 gives 750x600, so 2 is returned.
	 */
	private static int getSampleSize(Context con, byte[] data, int max) {

		int nSampleSize = 1;

		// ビットマップファクトリオプション
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 画像サイズ読み込みフラグ
        options.inJustDecodeBounds = true;
	    BitmapFactory.decodeByteArray(data, 0, data.length, options);
        while(true){
        	// The empty branches fall through to the increment, and only the final else leaves the
        	// loop.
        	if(options.outWidth  / nSampleSize >= max ){            	
        	}else if(options.outHeight / nSampleSize >= max){
        	}    
        	else{
        		break;
        	}
        	nSampleSize++;
        }
        
        Log.d(HSNConfig.TAG,"inSampleSize " + nSampleSize);
        return nSampleSize;
	  }	
	
}

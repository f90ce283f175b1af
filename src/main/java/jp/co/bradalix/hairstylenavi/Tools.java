/*
 * Helpers for an Android app: fitting layouts to a fixed 640-wide design frame, loading text and
 * images, downloading, file housekeeping, list set operations and working out which volumes of
 * content are present or missing. getDisplaySize feeds the three resize methods, which feed the
 * two getParenetView wrappers. FileStringFilter and the directory fields of SDCardCtrl drive the
 * two volume-number methods. Is2String is the shared reader behind every text-loading method. The
 * methods share no state except the constant base dimensions.
 */
package jp.co.bradalix.hairstylenavi;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Debug;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;

public class Tools {
	/**
	 * Base design frame in pixels; BASE_ASPECT_RATIO equals 640/920, so only the 920 height
	 * matches it exactly.
	 */
	private static final float BASE_DISPLAY_WIDTH = 640.0f;
	private static final float BASE_DISPLAY_HEIGHT = 920.0f;
	private static final float BASE_DISPLAY_NONAVIGATIONBAR_HEIGHT = 960.0f;
	private static final float BASE_ASPECT_RATIO = 0.6956522f;
	
	public static CGSize getDisplaySize(Context context) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		
		((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
		return new CGSize(displayMetrics.widthPixels, displayMetrics.heightPixels);
	}
	
	public static float getDisplayDensity(Context context) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		
		((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.scaledDensity;
	}
	
	/**
	 * Fits the 640x920 design frame inside the screen while keeping its shape. If the display's
	 * aspectRatio is below the base ratio, the full width is kept and the height is scaled: width
	 * 1080 gives height 1080*920/640 = 1552.5. If it is above, the full height is kept and the
	 * width is scaled. At exactly the base ratio the screen size is used as is.
	 */
	public static CGSize getDisplayResize(Context context) {
		final CGSize displaySize = getDisplaySize(context);
		
		float width;
		float height;
		
		if (BASE_ASPECT_RATIO > displaySize.aspectRatio) {
			width = displaySize.width;
			height = width * BASE_DISPLAY_HEIGHT / BASE_DISPLAY_WIDTH;
		} else if (BASE_ASPECT_RATIO < displaySize.aspectRatio) {
			height = displaySize.height;
			width = height * BASE_DISPLAY_WIDTH / BASE_DISPLAY_HEIGHT;
		} else {
			width = displaySize.width;
			height = displaySize.height;
		}
		
		return new CGSize(width, height);
	}
	/**
	 * Same fitting as getDisplayResize, but with a 960 design height. The branch is still chosen
	 * by the 640/920 ratio. Width 1080 gives height 1080*960/640 = 1620.
	 */
	public static CGSize getDisplayResizeNoNavigationBar(Context context) {
		final CGSize displaySize = getDisplaySize(context);
		
		float width;
		float height;
		
		if (BASE_ASPECT_RATIO > displaySize.aspectRatio) {
			width = displaySize.width;
			height = width * BASE_DISPLAY_NONAVIGATIONBAR_HEIGHT / BASE_DISPLAY_WIDTH;
		} else if (BASE_ASPECT_RATIO < displaySize.aspectRatio) {
			height = displaySize.height;
			width = height * BASE_DISPLAY_WIDTH / BASE_DISPLAY_NONAVIGATIONBAR_HEIGHT;
		} else {
			width = displaySize.width;
			height = displaySize.height;
		}
		
		return new CGSize(width, height);
	}
	
	/**
	 * Scale factor from design pixels to screen pixels, chosen with the same ratio test as
	 * getDisplayResize. Width 1080 on a narrow screen gives 1080/640 = 1.6875. Otherwise it is
	 * height divided by 920.
	 */
	public static float getDisplayResizeRatio(Context context) {
		final CGSize displaySize = getDisplaySize(context);
		
		float ratio;
		
		if (BASE_ASPECT_RATIO >= displaySize.aspectRatio) {
			ratio = displaySize.width / BASE_DISPLAY_WIDTH;
		} else {
			ratio = displaySize.height / BASE_DISPLAY_HEIGHT;
		}
		
		return ratio;
	}
	
	/**
	 * Inflates the layout without a parent and forces it to the fitted design size. It then wraps
	 * it in a centering LinearLayout, so any spare screen space is split evenly around it.
	 */
	public static View getParenetView(Activity act, Integer layoutID) {
		final LinearLayout outSideLayout = new LinearLayout(act);
		outSideLayout.setGravity(Gravity.CENTER);
		
		final View view = act.getLayoutInflater().inflate(layoutID, null);
		view.setLayoutParams(new ViewGroup.LayoutParams((int) Tools.getDisplayResize(act).width, (int) Tools.getDisplayResize(act).height));
		
		outSideLayout.addView(view);
		return outSideLayout;
	}
	
	/**
	 * Same as getParenetView, but sized by the 960-high variant.
	 */
	public static View getParenetViewNoNavigetionBar(Activity act, Integer layoutID) {
		final LinearLayout outSideLayout = new LinearLayout(act);
		outSideLayout.setGravity(Gravity.CENTER);
		
		final View view = act.getLayoutInflater().inflate(layoutID, null);
		view.setLayoutParams(new ViewGroup.LayoutParams((int) Tools.getDisplayResizeNoNavigationBar(act).width, (int) Tools.getDisplayResizeNoNavigationBar(act).height));
		
		outSideLayout.addView(view);
		return outSideLayout;
	}
	
	public static Uri getConversionUri(String path){
		String uri;
		if(!path.contains("content://")&&!path.contains("file://")){
			uri = "file://" + path;
		}else{
			uri = path;
		}
		
		return Uri.parse(uri);
	}
	
	/**
	 * Decodes a resource already downsampled; with nInSampleSize 4 each side is about a quarter of
	 * the original, which keeps memory low.
	 */
	public static Bitmap getSmallBitmap(Context con, Integer rsc, int nInSampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = nInSampleSize ;
		return BitmapFactory.decodeResource(con.getResources(), rsc, options );
	}
	
	/**
	 * Reads the whole stream as text using the platform default charset until read returns -1. The
	 * stream is not closed here; each caller closes it.
	 */
	public static String Is2String(InputStream in) throws IOException {
		InputStreamReader reader = new InputStreamReader(in);
		StringBuilder builder = new StringBuilder();
		char[] buf = new char[1024];
		int len;
		while ((len = reader.read(buf)) >= 0) {
		    builder.append(buf, 0, len);
		}
		return builder.toString();
	}
	
	
	/**
	 * Reads the "orientation" column of the first row returned for the URI. con must be an
	 * Activity because managedQuery is used. Any exception (failed cast, null cursor, missing
	 * column) is swallowed, and so is an empty result; in every such case the result is 0.
	 */
	public static int getImageOrientation(Uri uri, Context con){
		int imageOrientation = 0;

		try {
	    	final Cursor orientationCursor = ((Activity)con).managedQuery(uri, null, null, null, null);

			int orientation_ColumnIndex = orientationCursor.getColumnIndexOrThrow("orientation");

			if (orientationCursor.moveToFirst()) {
				imageOrientation = orientationCursor.getInt(orientation_ColumnIndex);
			}
		}catch(Exception e) {
		}

		return imageOrientation;
	}

	//　Toast表示
	public static void showToast(Activity act,String message){
		Toast toast = Toast.makeText(act, message, Toast.LENGTH_LONG);
		toast.show();
	}

	public static void memoryInfo(Context con, String mes){
		Log.d(HSNConfig.TAG, "NativeHeapAllocatedSize = " + Debug.getNativeHeapAllocatedSize() / 1024);
	}
	
	/**
	 * Expects any drawable on the view to be a BitmapDrawable. Clearing its callback before
	 * removing the bitmap breaks the drawable's link back to the view.
	 */
	public static void releaseImageView(ImageView iv) {
		if (iv != null){
			BitmapDrawable b = (BitmapDrawable)iv.getDrawable();
			if (b != null) {
				b.setCallback(null);
			}
			iv.setImageBitmap(null);
		}else{
			Log.d(HSNConfig.TAG, "releaseImageView null");
		}
	}
	private static void bitmapInfo(ImageView iv){
		if (iv != null){
			if (iv.getDrawable() != null) {
				Bitmap bm = ((BitmapDrawable)iv.getDrawable()).getBitmap();
				if (bm != null) {
					Bitmap.Config conf = bm.getConfig();
					Log.d(HSNConfig.TAG, conf.toString() + ", w" + bm.getWidth() + ", h" + bm.getHeight() + ", density" + bm.getDensity() + ", rowBytes" + bm.getRowBytes());
				}
			}
		}
	}
	
	/**
	 * Deletes depth-first: files first, subdirectories recursively, then the directory itself. The
	 * result only reports whether the top-level path was deleted; a path that does not exist gives
	 * false.
	 */
	public static boolean deleteDirectory(File path){
		if( path.exists() ){
			File[] files = path.listFiles();

			for(int i=0; i<files.length; i++){
				if(files[i].isDirectory()){
					deleteDirectory(files[i]);
				}
				else{
					files[i].delete();
				}
			}
		}
		return( path.delete() );
	}
	
	/**
	 * Finds the first unused file name in the album directory: "IMG<timestamp><ext>", then
	 * "IMG<timestamp>_1<ext>", "_2" and so on. The timestamp is read again on each pass, so the
	 * suffix restarts if the second changes.
	 */
	public static String getFilePath(String file_extention){
		String strFilePath;
		String strTempName;
		
		for(int i = 0; true; i++) {
			final String strExtDir = SDCardCtrl.AlbumDir;
			final String strPrefix = "IMG";
			long dateTaken = System.currentTimeMillis();
			if (i == 0) {
				strTempName = strPrefix + DateFormat.format("yyyy-MM-dd_kk.mm.ss", dateTaken).toString() + file_extention;
			} else {
				strTempName = strPrefix + DateFormat.format("yyyy-MM-dd_kk.mm.ss", dateTaken).toString() + "_" + i + file_extention;
			}
			strFilePath = strExtDir + strTempName;
			File file = new File(strFilePath);
			if(file.exists() == false) {
				break;
			}
		}
		return strFilePath;
	}
	
	/**
	 * Returns null when the file does not exist. Returns "" when reading fails before the content
	 * is read.
	 */
	public static String loadTextFile(String strFilePath){
		File file = new File(strFilePath);
		String res = null;
		if (file.exists()){
			res = "";
			try {
				FileInputStream fis = new FileInputStream(file);
				res = Is2String(fis);
				fis.close();
			} catch (IOException e) {
			}
		}
		return res;
	}

	/**
	 * Reads a raw resource; returns "" if reading fails.
	 */
	public static String loadTextFile(Context con, Integer resId){
		InputStream is = con.getResources().openRawResource(resId);
		String str = "";
		try {
			str = Is2String(is);
			is.close();
		} catch (IOException e) {
		}
		return str;
	}

	public static String LoadFileFromServer(String strUrl, Activity act){
		String res = null;
		URL url = null;
		try {
			url = new URL(strUrl);
		} catch (MalformedURLException e) {
			return res;
		}
		if (url.getProtocol().equals("http")) {
			try {
				InputStream is = url.openStream();
				res = Is2String(is);
				is.close();
			} catch (IOException e) {
			}
		} else {
			AssetManager as = act.getResources().getAssets();
			try {
				InputStream is = as.open(url.getFile().substring(1));
				res = Is2String(is);
				is.close();
			} catch (IOException e1) {
			}
		}
		return res;
	}

	/**
	 * Lists the entries of a directory whose names pass both filters; a null filter is skipped.
	 * With prefix "hairstyle" and suffix ".csv", "hairstyle3.csv" passes. A missing directory
	 * gives an empty list.
	 */
	public static ArrayList<File> FileStringFilter(String FileDirPath, String StartFilterStr, String EndFilterStr){
		// ファイルが存在するかをチェック
		File file = new File(FileDirPath);
		ArrayList<File> FileList = new ArrayList<File>();

		if (file.exists()) {
			File[] files = file.listFiles();
			for(int i=0; i<files.length; i++){
				boolean bFilter = true;

				// Filter
				if(StartFilterStr != null){
					if(files[i].getName().startsWith(StartFilterStr) == false){
						bFilter = false;
					}
				}

				if(EndFilterStr != null){
					if(files[i].getName().endsWith(EndFilterStr) == false){
						bFilter = false;
					}
				}

				if(bFilter == true){
					FileList.add(files[i]);
				}
			}
		}
		return FileList;
	}

	/**
	 * Reads the whole source into memory, then writes it to filename and returns the byte count.
	 * Any IOException, including a malformed URL, gives -1, and the empty file created at the
	 * start stays on disk. The same http-or-asset split as LoadFileFromServer applies.
	 */
	public static long DownloadFromUrl(String string_url, String filename, Activity act){
		long size = 0;
		try {
			URL url = new URL(string_url);
			File file = new File(filename);
			file.createNewFile();
			URLConnection ucon;
			InputStream is;
			if (url.getProtocol().equals("http")) {
				ucon = url.openConnection();
				is = ucon.getInputStream();
			} else {
				AssetManager as = act.getResources().getAssets();
				is = as.open(url.getFile().substring(1));
			}
			BufferedInputStream bis = new BufferedInputStream(is);

			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
				size++;
			}
			bis.close();

			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(baf.toByteArray());
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			size = -1;
		}
		return size;
	}

	//　指定のパスにテキストファイルを上書きします
	public static void OverwriteTextFile(String strFilePath, String strData){
		File file = new File(strFilePath);

		if(file.exists()){
			file.delete();
		}
		try {
			FileOutputStream fos = new FileOutputStream(file, true);

			OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
			try {
				osw.write(strData);

				osw.flush();
			} finally {
				osw.close();
				fos.close();
			}


		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//　ネットワークチェック
	public static boolean CheckNetWork(Context context){
		
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		
		boolean bSuccess = false;
		
		// No active network gives false.
		if (activeNetInfo != null) {
			bSuccess = connectivityManager.getActiveNetworkInfo().isConnected();
		}
		return bSuccess;
	}

	/**
	 * Intersection that walks the shorter list and keeps its order; with equal sizes ListB is
	 * walked. A=[1,2,3], B=[2,3,4,5] gives [2,3]. A repeated element of the shorter list is kept
	 * each time it appears. If either list is empty, that same empty list instance is returned,
	 * not a new one.
	 */
	public static ArrayList ListUnionTypeAND(ArrayList ListA, ArrayList ListB) {

		ArrayList result = new ArrayList();
		ArrayList ListFew;
		ArrayList ListMany;

		if(ListA.isEmpty() == false){
			if(ListB.isEmpty() == true){
				result = ListB;
			}else{
				if (ListA.size() < ListB.size()) {
					ListFew = ListA;
					ListMany = ListB;
				}else{
					ListFew = ListB;
					ListMany = ListA;
				}

				for (int i = 0; i < ListFew.size(); i++) {
					if (ListMany.contains(ListFew.get(i))) {
						result.add(ListFew.get(i));
					}
				}
			}
		}else{
			result = ListA;
		}

		return result;
	}

	/**
	 * Union: a copy of the longer list, then each item of the shorter list not yet present.
	 * A=[1,2], B=[2,3,4] gives [2,3,4,1]. If either list is empty, the other list instance itself
	 * is returned, so changes to the result also change that argument.
	 */
	public static ArrayList ListUnionTypeOR(ArrayList ListA, ArrayList ListB) {

		ArrayList result;
		ArrayList ListFew;
		ArrayList ListMany;

		if(ListA.isEmpty() == false){
			if(ListB.isEmpty() == true){
				result = ListA;
			}else{
				if (ListA.size() < ListB.size()) {
					ListFew = ListA;
					ListMany = ListB;
				}else{
					ListFew = ListB;
					ListMany = ListA;
				}
				result = new ArrayList(ListMany);
				for (int i = 0; i < ListFew.size(); i++) {
					if (result.contains(ListFew.get(i)) == false) {
						result.add(ListFew.get(i));
					}
				}
			}
		}else{
			result = ListB;
		}
		return result;
	}

	/**
	 * Collects volume numbers from CSV names in the CSV directory by removing the target and
	 * ".csv": "hairstyle12.csv" gives 12. Names that don't parse as an integer are skipped.
	 */
	public static ArrayList<Integer> GetAvailableVolumeNumberFromCSV(String strTarget){
		final ArrayList<File> havingVolumeFiles = Tools.FileStringFilter(SDCardCtrl.CSVDir, strTarget, ".csv");
		final ArrayList<Integer> VolumeNumberList = new ArrayList<Integer>();

		// パーマネントのデータとしてあるボリューム分をコピーする。
		for(int i=0; i<havingVolumeFiles.size(); i++){
			final String strVolume = havingVolumeFiles.get(i).getName().replaceAll(strTarget, "").replaceAll(".csv", "");
			try{
				int num = Integer.parseInt(strVolume);
				VolumeNumberList.add(num);
			}catch(NumberFormatException e){

			}
		}
		return VolumeNumberList;
	}

	/**
	 * Removes every locally present image name from OnServerFileNameList, so the caller's list is
	 * changed and ends up holding only files missing locally. Each remaining name is stripped of
	 * ".png", "thumb-" and "selectview". "selectview" names give their number directly as the
	 * volume. Other names are mapped to a volume by integer division by the name-rule constant.
	 * Each volume is added once. An unknown target leaves the list untouched and returns an empty
	 * list.
	 */
	public static ArrayList<Integer> GetUpdateVolumeNumberFromImage(String strTarget, ArrayList<String> OnServerFileNameList){
		final ArrayList<Integer> nVolumeList = new ArrayList<Integer>();

		String[] ImgFileNames = null;

		if(strTarget.equals("hairstyle") == true){
			ImgFileNames = new File(SDCardCtrl.HairStyleImgsDir).list();
		}else if(strTarget.equals("stamp") == true){
			ImgFileNames = new File(SDCardCtrl.StampImgsDir).list();
		}else if(strTarget.equals("frame") == true){
			ImgFileNames = new File(SDCardCtrl.FrameImgsDir).list();
		}

		if(ImgFileNames != null){
			for(int i=0; i < ImgFileNames.length; i++){
				OnServerFileNameList.remove(ImgFileNames[i]);
			}

			for(int i=0; i<OnServerFileNameList.size(); i++){
				final String strName = OnServerFileNameList.get(i);
				final String strNumber = strName.replaceAll(".png", "").replaceAll("thumb-", "").replaceAll("selectview", "");

				int num = -1;

				try{
					num = Integer.parseInt(strNumber);
				}catch(NumberFormatException e){

				}

				if(num != -1){
					int nVolume;

					if(strName.startsWith("selectview") == true){
						nVolume = num;
					}else{
						nVolume = num / HSNConfig.IMAGEFILE_NAME_RULE_IN_VOLUME_NUMBER;
					}

					if(nVolumeList.contains(nVolume) == false){
						nVolumeList.add(nVolume);
					}
				}
			}
		}

		return nVolumeList;
	}
	/**
	 * Matches the full locale string, so only "zh_CN" gives "ch" and only "ja_JP" gives "ja";
	 * "zh_TW" or "ja" alone give "en".
	 */
	public static String LanguageURLArgument(){
		String res;
		String local = java.util.Locale.getDefault().toString();
		
		if(true == local.equals("zh_CN")){
			res = "ch";
		}else if(true == local.equals("ja_JP")){
			res = "ja";
		}else{
			res = "en";
		}
		
		return res;
	}

	
	/**
	 * Detaches both clients before destroy; the WebView cannot be used afterwards.
	 */
	public static void releaseWebView(WebView webview){
		webview.stopLoading();
		webview.setWebChromeClient(null);
		webview.setWebViewClient(null);
		webview.destroy();
	}

    /**
     * グリッドビューに配置された画像ビューから画像を削除します。
     */
    public static void releaseGridView(GridView g) {
        // getCount is the adapter's item count, but getChildAt only covers the views currently
        // attached. Indexes past those return null and are skipped.
        int total = g.getCount();
        for (int i = 0; i < total; i++) {
            View v = g.getChildAt(i);
            if (v != null) {
                ImageView iv =(ImageView) v.findViewById(R.id.HairStyleImg);
                if (iv != null){
                    BitmapDrawable b = (BitmapDrawable)iv.getDrawable();
                    if (b != null) {
                        b.setCallback(null);
                    }
                    iv.setImageBitmap(null);
                }
            }
        }
    }
    
	
	public static void alert(Activity act, String strTitle, String message) {
	}
	
	// エラーログの出力
	public static void complain(Activity act, String message) {
		// Logged at error level under the app tag; act is not used.
		Log.e(HSNConfig.TAG, "**** HairStyleNavi Error: " + message);
	}
}

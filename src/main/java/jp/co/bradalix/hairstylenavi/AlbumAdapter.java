/*
 * Builds a list of .jpg files from the album directory once, in the constructor. The list is
 * sorted by descending path and capped at HSNConfig.SHOW_ALBUM_MAX_NUMBER. The files are served to
 * a Gallery as image views scaled to 80% of the display width. Item and id both equal the
 * position, and FileDelete removes the file on disk and its list entry, then refreshes the
 * gallery.
 */
package jp.co.bradalix.hairstylenavi;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

////////////////////////////////////////////////////////////////////////////////////////////
//AlbumAdapter
//アルバムの写真を管理するアダプタークラス
////////////////////////////////////////////////////////////////////////////////////////////

public class AlbumAdapter extends BaseAdapter 
{	
	private Context m_Context;								//コンテキスト
	/**
	 * The list index is the gallery position used by every other method.
	 */
	private ArrayList<File> m_ImgFiles = null;				//写真データ格納用変数
	
	public AlbumAdapter(Context context) 
	{		
		m_Context = context;
		m_ImgFiles = new ArrayList<File>();
		//拡張子が".jpg"のファイルをAlbumDirから取ってくる
		ArrayList<File> AllFileList = Tools.FileStringFilter(SDCardCtrl.AlbumDir, null, ".jpg");
		
		//ファイル名をベースに降順ソート
		Collections.sort(AllFileList);
		// Sorting by path and then reversing gives descending names, so "b.jpg" comes before
		// "a.jpg", and the newest 100 are kept below.
		Collections.reverse(AllFileList);
			
		//最大100枚まで
		if (HSNConfig.SHOW_ALBUM_MAX_NUMBER < AllFileList.size()) 
		{
			for (int i = 0; i < HSNConfig.SHOW_ALBUM_MAX_NUMBER; i++)
			{
				m_ImgFiles.add(AllFileList.get(i));
			}
		} 
		else 
		{
			// At or below the cap, the sorted list itself is used without copying.
			m_ImgFiles = AllFileList;
		}
	}
	
	public int getCount() 
	{
		return m_ImgFiles.size();
	}

	public Object getItem(int position) 
	{
		// getItem and getItemId both return the position; AlbumActivity relies on the id being the
		// zero-based index.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{		
		//画像を格納して返すだけロジック
		ImageView iv;
		if (convertView == null) 
			iv = new ImageView(m_Context);		
		else 	
			iv = (ImageView) convertView;
		
		// The bitmap is decoded again on each getView call; there is no caching here.
		Bitmap bmp = HSNBitmapFactory.getBitmap(m_Context, Uri.fromFile(m_ImgFiles.get(position)), Bitmap.Config.RGB_565,2);
		
		CGSize size = Tools.getDisplayResize(m_Context);
		
		int w = (int)(size.width*0.8);
		
		if (bmp != null)
		{
			// The height keeps the photo's aspect ratio at width w. For a display 480 wide, w is
			// 384, and a 1000x750 photo gets h = 750*384/1000 = 288. The view is 480 wide with 48
			// pixels of padding on each side.
			int h = (bmp.getHeight() * w) / bmp.getWidth();
			
			iv.setLayoutParams(new Gallery.LayoutParams((int)(size.width), h));
			iv.setPadding((int)(size.width - w)/2, 0, (int)(size.width - w)/2, 0);
			iv.setImageBitmap(bmp);
		}
		else
		{
			// If decoding fails, a full-width view 1 pixel high still fills the position.
			iv.setLayoutParams(new Gallery.LayoutParams((int)(size.width), 1));
			iv.setPadding((int)(size.width - w)/2, 0, (int)(size.width - w)/2, 0);
		}
				
		return iv;
	}
	
	public void FileDelete(int nFileNum)
	{
		//ファイルを削除する場合はこれ
		m_ImgFiles.get(nFileNum).delete();
		// The list entry is removed whatever delete() returned.
		m_ImgFiles.remove(nFileNum);
		this.notifyDataSetChanged();
	}
	
	public File getFile(int nFileNum)
	{
		return m_ImgFiles.get(nFileNum);
	}
	
	public void release()
	{
	}
}

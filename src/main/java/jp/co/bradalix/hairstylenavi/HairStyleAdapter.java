/*
 * Feeds a grid of hairstyle thumbnails from CSV rows kept on storage. The constructor reads every
 * hairstyle CSV into one row list per file. It then runs two OR filters on the gender column, so
 * the first list holds every existing thumbnail for either gender. setOrFilter and setAndFilter
 * then grow or narrow m_ImgFiles, the list that getCount, getView and getFile read, and notify the
 * grid.
 */
package jp.co.bradalix.hairstylenavi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class HairStyleAdapter extends BaseAdapter {
	private Context m_Context;
	
	
	private  ArrayList<File> m_ImgFiles = null;
	/**
	 * Holds one list of split rows per CSV file, in the same order as the file list; column 0
	 * already carries the volume offset.
	 */
	private  ArrayList<String[]>[] m_DataList; //Csvデータ
	
	public HairStyleAdapter(Context context) 
	{
	
		m_Context = context;
		
		//ファイルリスト
		m_ImgFiles = new ArrayList<File>();
		
		ArrayList<Integer> sortList = new ArrayList<Integer>();
			
		//サムネイルデータ取得
		ArrayList<File> files =  Tools.FileStringFilter(SDCardCtrl.HairStyleImgsDir, HSNConfig.HAIRSTYLE_THUMBNAIL_INITIAL, HSNConfig.USE_IMAGE_FILE_EXTENTION);
		
		//現在あるボリュームのみを格納
		ArrayList<File> datafiles =  Tools.FileStringFilter(SDCardCtrl.CSVDir, HSNConfig.HAIRSTYLE_FILE_NAME, ".csv");
		
		ArrayList<Integer> volumeList = new ArrayList<Integer>();
		for (int i = 0 ; i < datafiles.size() ; i++) 
		{
			String strid = datafiles.get(i).getName().replaceAll(HSNConfig.HAIRSTYLE_FILE_NAME, "");
			strid = strid.replaceAll(".csv", "");
			if(!strid.isEmpty()) volumeList.add(Integer.parseInt(strid));
			
		}
		
		m_DataList = new ArrayList[datafiles.size()];
		for (int i = 0 ; i < datafiles.size() ; i++) 
		{
			m_DataList[i] = new ArrayList<String[]>();
			
			int volume = 0;
			// The volume is the file name with the base name and the extension removed; a bare
			// base name gives volume 0 and leaves ids as they are.
			String strid = datafiles.get(i).getName().replaceAll(HSNConfig.HAIRSTYLE_FILE_NAME, "");
			strid = strid.replaceAll(".csv", "");
			if(!strid.isEmpty()) volume = Integer.parseInt(strid);
			
			String str=Tools.loadTextFile(datafiles.get(i).getPath());
			// Rows are split on CRLF, and empty lines are skipped.
			String[] line=str.split("\r\n");
			
			for (int j = 0 ; j < line.length ; j++) {
				if(!line[j].isEmpty()){
					
					String[] calam=line[j].split(",");
					if(volume > 0) 
					{
						int caramvolume = Integer.parseInt(calam[0]);
						// Offsetting by volume keeps ids apart across files: id 12 in volume 3
						// becomes 3012, which holds while ids within a volume stay below 1000.
						caramvolume += volume * HSNConfig.IMAGEFILE_NAME_RULE_IN_VOLUME_NUMBER;
						calam[0] = String.valueOf(caramvolume);
						
					}
					m_DataList[i].add(calam);
					
				}
				
			}	
			
		}
		
		// Starting from an empty list, the two OR passes leave every thumbnail whose row gender is
		// 0 or 1.
		setOrFilter(HSNConfig.GENDER_SEARCH_CARAM_NUMBER , HSNConfig.STYLESEARCH_GENDER_LADYS_NUMBER );
		setOrFilter(HSNConfig.GENDER_SEARCH_CARAM_NUMBER , HSNConfig.STYLESEARCH_GENDER_MENS_NUMBER );
	
	}
	
	//AND条件重複検索
	public void setAndFilter(int CaramNumber, ArrayList<Integer> Values)
	{
		
		//スタイルナビ
		ArrayList<File> Before =(ArrayList<File>)m_ImgFiles.clone();
		// Cleared so the OR passes below collect only matches for Values, while Before keeps the
		// old list they are combined with.
		m_ImgFiles.clear();
		
		for (int i = 0 ; i < Values.size() ; i++ ) 
		{
			setOrFilter( CaramNumber, Values.get(i));
		}
		
		ArrayList<File> After = m_ImgFiles;
		m_ImgFiles = Tools.ListUnionTypeAND(Before, After);
		
		// Sorting and then reversing leaves the files in descending pathname order.
		Collections.sort(m_ImgFiles);
		Collections.reverse(m_ImgFiles);
		
		notifyDataSetChanged();
	
	}
	
	//OR条件検索
	public void setOrFilter(int CaramNumber, int Value)
	{
		
		ArrayList<File> Before =(ArrayList<File>)m_ImgFiles.clone();
		ArrayList<File> After = new ArrayList<File>();
		
		for (int i = 0 ; i < m_DataList.length ; i++ ) 
		{
			
			for (int j = 0 ; j < m_DataList[i].size() ; j++ ) 
			{
				
				// Every row must have more than CaramNumber columns. The match is an exact string
				// compare, so a cell of "01" does not match 1.
				if (m_DataList[i].get(j)[CaramNumber].equals( String.valueOf(Value)) ) 
				{
					// The path is the image folder, the thumb- prefix, the offset id and .png;
					// rows whose file is missing are left out.
					File file =  new File(SDCardCtrl.HairStyleImgsDir + HSNConfig.HAIRSTYLE_THUMBNAIL_INITIAL +m_DataList[i].get(j)[0] + HSNConfig.USE_IMAGE_FILE_EXTENTION);
					
					//ファイルがあるか検証
					if(file.exists()) After.add(file);
				}
				
			}
			
		}
		
		m_ImgFiles = Tools.ListUnionTypeOR(Before, After);
		
		
		notifyDataSetChanged();
		
		
	}
	
	public void  ClearFilter()
	{
		// Unlike the filters, this does not call notifyDataSetChanged.
		m_ImgFiles.clear();
	}
	
	@Override
	public int getCount() {
		return m_ImgFiles.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the File; getFile returns the File.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		
		
		CGSize size = Tools.getDisplayResize(m_Context);

		if (convertView == null) 
		{
			
			convertView = ((Activity)m_Context).getLayoutInflater().inflate(R.layout.styleselectgridcellview, null);
			// Each cell is the display width divided by 3.5, with a 176:234 aspect; on a 1080-wide
			// display that gives 308 by 410 pixels. The size is set only on inflation, so recycled
			// views keep it.
			convertView.setLayoutParams(new AbsListView.LayoutParams((int)(size.width / 3.5),(int)(234 * (size.width / 3.5) / 176))); //imgsize
		}
		
		// The thumbnail is decoded again on every call, at half size in RGB_565, and nothing is
		// cached here.
		ImageView HairStyleImage = ((ImageView)convertView.findViewById(R.id.HairStyleImg));
		
		//bitmapfactory
		HairStyleImage.setImageBitmap(HSNBitmapFactory.getBitmap(m_Context,Uri.fromFile(m_ImgFiles.get(position)),Bitmap.Config.RGB_565,2));//ビットマップ作成
	
		return convertView;
	}
	
	public File getFile(int nFileNum)
	{
		return m_ImgFiles.get(nFileNum);
	}

	
	public void release() {

	}
	

}

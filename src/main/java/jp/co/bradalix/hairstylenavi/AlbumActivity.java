/*
 * Shows the saved album photos in a horizontal Gallery, with an "n/total" page counter and a share
 * button. AlbumAdapter supplies the files. The selected position, kept in m_nSelectImgNum, is the
 * photo that the share dialog's delete, mail, Twitter and Facebook actions work on. onResume
 * closes the screen when the storage check fails or the album is empty, and onDestroy releases the
 * gallery children, the adapter and the fixed images.
 */
package jp.co.bradalix.hairstylenavi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

////////////////////////////////////////////////////////////////////////////////////////////
//AlbumActivity
//アルバム画面用クラス
////////////////////////////////////////////////////////////////////////////////////////////

public class AlbumActivity extends Activity 
{
	private AlbumAdapter m_Adapter;					//アルバムを管理するアダプタークラス
	private Gallery m_AlbumGallary;					//アルバム表示用ギャラリー用クラス
	
	/**
	 * Index into the adapter's file list. It is written by the gallery selection listener and read
	 * by both dialogs. It starts at 0, the first photo.
	 */
	private int m_nSelectImgNum = 0;				//選択されているイメージの番号
	private TextView m_AlbumPageTextView;			//写真のページ数表示用テキストビュー
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);     	
    	setContentView(Tools.getParenetView(this, R.layout.albumview));     	
    	
    	ImageView backImage = (ImageView)this.findViewById(R.id.AlbumBgImage);  
    	backImage.setImageResource(R.drawable.albumview_bg);
    	
    	//ギャラリービューの初期化処理
    	m_Adapter = new AlbumAdapter(this);
    	
    	m_AlbumGallary = (Gallery)this.findViewById(R.id.AlbumGallary);
    	m_AlbumGallary.setAdapter(m_Adapter);     	
    	m_AlbumGallary.setOnItemSelectedListener(m_AlbumSelectedListener);
    	    	
    	ImageView AlbumFooterImage = (ImageView)this.findViewById(R.id.AlbumFooterBaseImage);
    	
    	// Each dimension calls getImageResize separately for the same drawable, and the size is
    	// set before the image is assigned.
    	AlbumFooterImage.getLayoutParams().width = (int)HSNBitmapFactory.getImageResize(this, R.drawable.albumview_foot).width;
    	AlbumFooterImage.getLayoutParams().height = (int)HSNBitmapFactory.getImageResize(this, R.drawable.albumview_foot).height;
    	AlbumFooterImage.setImageResource(R.drawable.albumview_foot);
    	    	
    	ImageView AlbumPageImage = (ImageView)this.findViewById(R.id.AlbumPageImage);  
    	AlbumPageImage.getLayoutParams().width = (int)HSNBitmapFactory.getImageResize(this, R.drawable.albumview_pagebase).width; 
    	AlbumPageImage.getLayoutParams().height = (int)HSNBitmapFactory.getImageResize(this, R.drawable.albumview_pagebase).height;
    	AlbumPageImage.setImageResource(R.drawable.albumview_pagebase);
    	
    	m_AlbumPageTextView = (TextView)this.findViewById(R.id.AlbumPageText);

    	ImageButton shareImage = (ImageButton)this.findViewById(R.id.AlbumShareButton);    
    	shareImage.getLayoutParams().width = (int)HSNBitmapFactory.getImageResize(this, R.drawable.resultview_btnbase1).width; 
    	shareImage.getLayoutParams().height = (int)HSNBitmapFactory.getImageResize(this, R.drawable.resultview_btnbase1).height;
    	shareImage.setImageResource(R.drawable.resultview_btnbase1);
    	shareImage.setOnClickListener(m_ShareListener);
	}
	
	private View.OnClickListener m_ShareListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			showListDialog();
		}
	};
	
	private AdapterView.OnItemSelectedListener m_AlbumSelectedListener = new AdapterView.OnItemSelectedListener() 
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			//ギャラリーの位置が変わった時の処理
			m_nSelectImgNum = (int)id;		
			// AlbumAdapter.getItemId returns the position, so id is zero-based; the third of five
			// photos shows "3/5".
			m_AlbumPageTextView.setText((id+1) + "/" +  m_Adapter.getCount()); 
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) 
		{
		}
	};
	
	private void showListDialog()
	{
		//画像の共有用ダイアログを表示
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		
		alertDialogBuilder.setTitle(getResources().getString(R.string.AlbumShareText));
		alertDialogBuilder.setItems(R.array.ShareNames, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// which indexes the entries of R.array.ShareNames: 0 deletes, 1 sends by mail, 2
				// goes to Twitter and 3 goes to Facebook. Changing the array order changes which
				// action runs.
				if (which == 0)
				{
					//画像の削除
					showDeleteDialog();
				}
				else if (which == 1)
				{
					//メールでの共有
					Intent mailIntent = new Intent(Intent.ACTION_SEND);
	                mailIntent.setType("image/*");

	                mailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(m_Adapter.getFile(m_nSelectImgNum)));
	                AlbumActivity.this.startActivity(mailIntent);
				}
				else if (which == 2)
				{
					//ツイッターでの共有
					Intent intent = new Intent(AlbumActivity.this, TwitterUpdateActivity.class);
					// The Twitter and Facebook screens receive the file path string rather than a
					// Uri, under the same intent key.
					intent.putExtra(AlbumActivity.this.getResources().getString(R.string.IntentImageUploadUriID), m_Adapter.getFile(m_nSelectImgNum).getPath());
					AlbumActivity.this.startActivity(intent);
				}
				else if (which == 3)
				{
					//Facebookでの共有
					Intent intent = new Intent(AlbumActivity.this, FacebookActivity.class);
					intent.putExtra(AlbumActivity.this.getResources().getString(R.string.IntentImageUploadUriID), m_Adapter.getFile(m_nSelectImgNum).getPath());
					AlbumActivity.this.startActivity(intent);
				}
				
			}
		});
		alertDialogBuilder.setCancelable(true);
		
		AlertDialog alert = alertDialogBuilder.create();			
		alert.show();
	}
	

	private void showDeleteDialog()
	{
		//本当に写真を削除するかをユーザーに確認
		AlertDialog.Builder deleteImgDialog = new AlertDialog.Builder(this);
		deleteImgDialog.setMessage(getResources().getString(R.string.AlbumDeleteDialogMessage));
		deleteImgDialog.setCancelable(true);
		deleteImgDialog.setPositiveButton(getResources().getString(R.string.SelectYesText), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// FileDelete removes the file from disk and from the list, then notifies the
				// gallery. m_nSelectImgNum itself is not changed here.
				m_Adapter.FileDelete(m_nSelectImgNum);

				Tools.showToast(AlbumActivity.this, getResources().getString(R.string.AlbumDeleteImageMessage));

				int cnt = m_Adapter.getCount();
				if (cnt > 0) {
					// The counter is rebuilt from the new count with the same index; deleting
					// photo 2 of 3 shows "2/2".
					m_AlbumPageTextView.setText((m_nSelectImgNum+1) + "/" + cnt);
				}
				else
				{
					// Deleting the last remaining photo closes the album.
					finish();
				}
			}
		});
		deleteImgDialog.setNegativeButton(getResources().getString(R.string.SelectNoText), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		deleteImgDialog.create().show();
	}
	

	@Override
	protected void onResume() 
	{	
		super.onResume();
		
		Log.d(HSNConfig.TAG, "onResume");
		
		// checkAll returns -1 when storage is usable; any other value is a string resource id for
		// the message to show.
		int res = SDCardCtrl.checkAll();
   	if (res != -1)
   	{
   		Tools.showToast(this, this.getResources().getString(res));
   		this.finish();
   	}
   	else if (m_Adapter.isEmpty())
   	{
   		Tools.showToast(this, this.getResources().getString(R.string.AlbumNoImageMessage));
			this.finish();    	
   	}
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		// The gallery's child image views are released before the adapter.
		for (int i = 0; i < m_AlbumGallary.getCount(); i++)
		{
			Tools.releaseImageView((ImageView)m_AlbumGallary.getChildAt(i));
		}
		
		m_Adapter.release();	
		
		Tools.releaseImageView((ImageView)this.findViewById(R.id.AlbumBgImage));		
		Tools.releaseImageView((ImageView)this.findViewById(R.id.AlbumPageImage));		
		Tools.releaseImageView((ImageView)this.findViewById(R.id.AlbumFooterBaseImage));
		// The share button is an ImageButton, which is an ImageView, so it goes through the same
		// release call.
		Tools.releaseImageView((ImageView)this.findViewById(R.id.AlbumShareButton));
	}
}

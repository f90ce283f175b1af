/*
 * Lists downloadable content volumes in three sections (hair styles, stamps and frames), each
 * under its own topic row, and shows a status for each volume that it reads from an UpdateServer.
 * onCreate checks storage and network, then fetches each section's volume count. Those three
 * counts drive all the position arithmetic in the adapter, the click listener, SetupDownload and
 * onActivityResult. A single tap or the update-all button picks a scope, then shows a toast, asks
 * for confirmation or goes straight to SetupDownload, which opens the downloading screen. On
 * RESULT_OK the same scope has its versions raised and the list is refreshed.
 */
package jp.co.bradalix.hairstylenavi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class UpdateActivity extends Activity
{
    //リストの列のマージン幅
    private static final int LIST_MARGIN_Y = 20;
    
	/**
	 * Section name of the last single tap: "hairstyle", "stamp" or "frame". When m_bAll is false,
	 * SetupDownload and onActivityResult use it together with m_nUpdateNumber.
	 */
	private String m_strSelectTarget;
	/**
	 * Zero-based volume index within m_strSelectTarget's section, not a list position.
	 */
	private int m_nUpdateNumber;
	/**
	 * The three counts are set only when both checks in onCreate pass. Otherwise they stay 0 and
	 * the list holds just the three topic rows.
	 */
	private int m_nHairStyleCount = 0;
	private int m_nStampCount = 0;
	private int m_nFrameCount = 0;
	/**
	 * True after the update-all button and false after a single tap. It picks which set
	 * SetupDownload downloads and which set onActivityResult marks as updated, so both calls must
	 * see the same value.
	 */
	private boolean m_bAll = false;
	//ListViewAdapter
	private UpdateListAdapter m_UpdateAdapter;
	//	UpdateServer
	private UpdateServer m_UpdateServer;

	//	View生成
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//	タイトル無効
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title feature has to be requested before setContentView; Android rejects feature
		// requests once content has been added.
		setContentView(Tools.getParenetView(this, R.layout.updateview));

		//	UpdateServerオブジェクト生成
		m_UpdateServer = new UpdateServer(this,"http://update.example/app/calie/");
		// checkAll returns -1 when storage is usable. Any other value is a string resource id,
		// which the else branch shows directly as the toast text.
		int res = SDCardCtrl.checkAll();
		//	-1の場合はSDカードのチェックOK
		if(res == -1){
			if(Tools.CheckNetWork(this)){
				// All three sections are prepared on the server object before their volume counts
				// are read below.
				m_UpdateServer.setUpStatus("hairstyle");
				m_UpdateServer.setUpStatus("stamp");
				m_UpdateServer.setUpStatus("frame");

				// These counts set the number of volume rows per section and every index offset
				// used later.
				m_nHairStyleCount = m_UpdateServer.getVolNumViaWeb("hairstyle");
				m_nStampCount = m_UpdateServer.getVolNumViaWeb("stamp");
				m_nFrameCount = m_UpdateServer.getVolNumViaWeb("frame");
			}
			else{
				// finish() only schedules closing, so execution continues below and the list is
				// still built, with all counts at 0.
				Tools.showToast(this,getResources().getString(R.string.CantAccessNetworkMessage));
				 //   アプリケーション終了処理
				finish();
			}
		}
		else
		{
            Tools.showToast(this,getResources().getString(res));
			 //   アプリケーション終了処理
			finish();
		}

		//	ListViewの生成
		m_UpdateAdapter = new UpdateListAdapter(this);
		ListView HairStyleDownLoadList = (ListView)findViewById(R.id.DownLoadList);
		HairStyleDownLoadList.setAdapter(m_UpdateAdapter);
		//	最新版のHairStyleをダウンロード
		HairStyleDownLoadList.setOnItemClickListener(m_HairStyleListener);

		// "すべてアップデート"ボタンの設定.
		CGSize AllButtonSize = HSNBitmapFactory.getImageResize(this, R.drawable.updateview_btn2);
		ImageButton AllDownLoadButton = (ImageButton)findViewById(R.id.AllDownLoadButton);
		// The button is sized to the scaled size of its drawable, as reported by
		// HSNBitmapFactory.getImageResize.
		AllDownLoadButton.getLayoutParams().width = (int)AllButtonSize.width;
		AllDownLoadButton.getLayoutParams().height = (int)AllButtonSize.height;
		//	すべてアップデート
		AllDownLoadButton.setOnClickListener(m_AllDownLoadListener);
		// 警告テキストの設定.
		TextView AllDownLoadCautionText = (TextView)findViewById(R.id.AllDownLoadCautionText);
		// The caution text is kept exactly as wide as the button above it.
		AllDownLoadCautionText.setWidth((int)AllButtonSize.width);
	}

	//	ListView
	private class UpdateListAdapter extends BaseAdapter
	{
		//	コンテキストクラス
		private Context m_Context;

		//	コンストラクタ
		public UpdateListAdapter(Context context)
		{
			m_Context = context;
		}

		//	リストの総数(HairStyle,Stamp,Frameの総数+各トピック)
		@Override
		public int getCount()
		{
			// Each section has one topic row plus its volumes. With counts 2, 1 and 3 this gives 3
			// + 2 + 4 = 9 rows, and the topics sit at positions 0, 3 and 5.
			return m_nHairStyleCount + 1 +  m_nStampCount + 1 +m_nFrameCount + 1;
		}

		//	参照するデータを返す
		@Override
		public Object getItem(int position)
		{
			return position;
		}

		//	参照するIDを返す
		@Override
		public long getItemId(int position)
		{
			return position;
		}

		//	リスト選択の可否
		@Override
		public boolean isEnabled(int position)
		{
			// Topic rows are disabled: position 0, hairCount+1 and hairCount+stampCount+2. With
			// counts 2, 1 and 3 that is 0, 3 and 5. Disabled rows give no item clicks, so the
			// click listener only maps volume rows.
			if(position != 0
					&& m_nHairStyleCount + 1 != position
					&& m_nHairStyleCount + 1 + m_nStampCount + 1 != position){
				return true;
			}
			else{
				return false;
			}
		}

		//	リストの各項目のView
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// convertView is ignored, and each call inflates a fresh layout.
			View listView = null;
			int nStatus;
			if(position != 0
					&& m_nHairStyleCount + 1 != position
					&& m_nHairStyleCount + 1 + m_nStampCount + 1 != position){
				// Same three-position test as isEnabled. Any position that is not a topic row is a
				// volume row.
				listView = ((Activity)m_Context).getLayoutInflater().inflate(R.layout.updatelistviewcell1, null);
				TextView VolumeText = (TextView)listView.findViewById(R.id.DownLoadVolumeText);
				ImageView StatusImage = (ImageView)listView.findViewById(R.id.DownLoadStatusImage);
				TextView StatusText = (TextView)listView.findViewById(R.id.DownLoadStatusText);
				//	使用する画像のサイズを調べる(マージンのため)
				CGSize StatusSize = HSNBitmapFactory.getImageResize(m_Context, R.drawable.updateview_btn0);
				StatusImage.getLayoutParams().width = (int)StatusSize.width;
				StatusImage.getLayoutParams().height = (int)StatusSize.height;
				StatusText.setWidth((int)StatusSize.width);
				// Subtracting the rows before each section turns the list position into a
				// zero-based volume index. With counts 2, 1 and 3, position 4 becomes stamp index
				// 0 and position 7 becomes frame index 7-1-2-1-1-1 = 1.
				if((position > 0) && (position < m_nHairStyleCount + 1)){
					//	HairStyleの画像のDateVersionを確認するための機能を呼び出し
					nStatus = m_UpdateServer.getUpdateStatus("hairstyle",position-1);
					VolumeText.setText(m_Context.getResources().getString(R.string.HairStyleText) + m_Context.getResources().getString(R.string.UpdateVolumeText) + (position - 1));
				}
				else if((m_nHairStyleCount + 1 < position) && (position < m_nHairStyleCount + 1 + m_nStampCount + 1)){
					nStatus = m_UpdateServer.getUpdateStatus("stamp",position - 1 - m_nHairStyleCount - 1);
					VolumeText.setText(m_Context.getResources().getString(R.string.StampText) + m_Context.getResources().getString(R.string.UpdateVolumeText) + (position - 1 - m_nHairStyleCount - 1));
				}
				else{
					// Every volume row after the stamp section falls here as a frame volume.
					nStatus = m_UpdateServer.getUpdateStatus("frame",position - 1 - m_nHairStyleCount - 1 - m_nStampCount - 1);

					VolumeText.setText(m_Context.getResources().getString(R.string.FrameText) + m_Context.getResources().getString(R.string.UpdateVolumeText) + (position - 1 - m_nHairStyleCount - 1 - m_nStampCount - 1));
				}
				//	列の間隔をLIST_MARGIN分離す
				listView.setMinimumHeight((int)(StatusSize.height + LIST_MARGIN_Y * Tools.getDisplayResizeRatio(m_Context)));

				// An out-of-date volume and a missing volume both get the btn0 image, with
				// different texts.
				if(nStatus == HSNConfig.UPDATE_STATUS_VERSIONUP){
					//	最新版でない場合は、Statusは2になる。
					StatusText.setText(R.string.UpdateVersionUpText);
					StatusImage.setImageResource(R.drawable.updateview_btn0);
				}
				//	Statusが1の場合、その巻のデータがない旨を表示
				else if(nStatus == HSNConfig.UPDATE_STATUS_NOHAVING_VOLUME){
					StatusImage.setImageResource(R.drawable.updateview_btn0);
					StatusText.setText(R.string.UpdateNoHavingVolumeText);
				}
				//	最新版の場合は、Statusは0になる。
				else{
					// Any other status counts as latest. Only the text is set, so the image is
					// whatever the cell layout supplies.
					StatusText.setText(R.string.UpdateLatestVersionText);
				}
			}
			else{
				//	題材
				listView = ((Activity)m_Context).getLayoutInflater().inflate(R.layout.updatelistviewcell0, null);
				//	背景画像のサイズ設定
				ImageView DownLoadTopicBaseImage = (ImageView)listView.findViewById(R.id.DownLoadTopicBaseImage);
				// The topic background is sized to the scaled updateview_bar image, and the size
				// is computed once per dimension.
				DownLoadTopicBaseImage.getLayoutParams().width = (int)HSNBitmapFactory.getImageResize(m_Context, R.drawable.updateview_bar).width;
				DownLoadTopicBaseImage.getLayoutParams().height = (int)HSNBitmapFactory.getImageResize(m_Context, R.drawable.updateview_bar).height;
				ImageView DownLoadTopicImage = (ImageView)listView.findViewById(R.id.DownLoadTopicImage);
				TextView Topic = (TextView)listView.findViewById(R.id.DownLoadTopicText);
				// Which header is shown follows the same boundaries as isEnabled: 0 for hair
				// styles, hairCount+1 for stamps, and anything else for frames.
				if(position == 0){
					DownLoadTopicImage.setImageResource(R.drawable.updateview_txt0);
					DownLoadTopicImage.getLayoutParams().width = (int)HSNBitmapFactory.getImageResize(m_Context, R.drawable.updateview_txt0).width;
					DownLoadTopicImage.getLayoutParams().height = (int)HSNBitmapFactory.getImageResize(m_Context, R.drawable.updateview_txt0).height;
					Topic.setText(R.string.HairStyleText);
				}
				else if(m_nHairStyleCount + 1 == position){
					DownLoadTopicImage.setImageResource(R.drawable.updateview_txt1);
					DownLoadTopicImage.getLayoutParams().width = (int)HSNBitmapFactory.getImageResize(m_Context, R.drawable.updateview_txt1).width;
					DownLoadTopicImage.getLayoutParams().height = (int)HSNBitmapFactory.getImageResize(m_Context, R.drawable.updateview_txt1).height;
					Topic.setText(R.string.StampText);
				}
				else{
					DownLoadTopicImage.setImageResource(R.drawable.updateview_txt2);
					DownLoadTopicImage.getLayoutParams().width = (int)HSNBitmapFactory.getImageResize(m_Context, R.drawable.updateview_txt2).width;
					DownLoadTopicImage.getLayoutParams().height = (int)HSNBitmapFactory.getImageResize(m_Context, R.drawable.updateview_txt2).height;
					Topic.setText(R.string.FrameText);
				}
			}
			return listView;
		}
	}

	//	選択したリストに関するイベント
	private AdapterView.OnItemClickListener m_HairStyleListener = new AdapterView.OnItemClickListener(){
		// Maps the tapped position to a section and index with the same arithmetic as getView,
		// then stores them for SetupDownload and onActivityResult.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id){
			int num,res;
			// Clearing the flag makes any later download and its result handling use only this
			// single selection.
			m_bAll = false;
			//	HairStyleを選択とき
			if((position > 0) && (position < m_nHairStyleCount + 1)){
				num = position - 1;
				m_strSelectTarget = "hairstyle";
			}
			//	Stampを選択したとき
			else if((m_nHairStyleCount + 1 < position) && (position < m_nHairStyleCount + 1 + m_nStampCount + 1)){
				num = position - 1 - m_nHairStyleCount - 1;
				m_strSelectTarget = "stamp";
			}
			else{
				num = position - 1 - m_nHairStyleCount - 1 - m_nStampCount - 1;
				m_strSelectTarget = "frame";
			}
			//	帰還処理からの呼び出しで、どのデータをダウンロードするか
			m_nUpdateNumber = num;

			// Storage and network are checked again on each tap, because either may have changed
			// since onCreate.
			res = SDCardCtrl.checkAll();
			if(res == -1){
				//	とりあえずネット環境があるかどうか確認
				if(Tools.CheckNetWork(UpdateActivity.this)){
					//	最新版かどうか確認
					if (m_UpdateServer.getUpdateStatus(m_strSelectTarget,m_nUpdateNumber) == HSNConfig.UPDATE_STATUS_LATEST_VERSION){
						Tools.showToast(UpdateActivity.this,getResources().getString(R.string.UpdateNowLatestVersionMessage));
					}
					//	DateVersionが違う場合は、アップデートをするか聞くダイアログを出す
					else if (m_UpdateServer.getUpdateStatus(m_strSelectTarget,m_nUpdateNumber) == HSNConfig.UPDATE_STATUS_VERSIONUP)
					{
						// For an out-of-date volume, SetupDownload runs only if the Yes button is
						// pressed. Any status other than latest or out-of-date starts the download
						// at once.
						beforeStartDialog();
					}
					//	データがない場合は、すぐダウンロードするための処理に移る
					else
					{
						//	ダウンロードスレッド開始
						SetupDownload();
					}
				}
				else{
					Tools.showToast(UpdateActivity.this,getResources().getString(R.string.CantAccessNetworkMessage)	);
					//	アプリケーション終了処理
					finish();
				}
			}
			else{
				Tools.showToast(UpdateActivity.this,getResources().getString(res));
				//	アプリケーション終了処理
				finish();
			}
		}
	};

	/**
	 * Gathers the status of every volume in all three sections and acts on the whole set.
	 */
	private View.OnClickListener m_AllDownLoadListener = new View.OnClickListener() {
		//	応答処理
		@Override
		public void onClick(View v)
		{
			int res;
			//	一括アップデート
			m_bAll = true;
			res = SDCardCtrl.checkAll();
			if(res == -1){
				if(Tools.CheckNetWork(UpdateActivity.this)){
					//	全てがlatestVersionかどうかを判定するための変数
					ArrayList<Integer> StatusList = new ArrayList<Integer>();
					// Statuses are collected in section order. Only whether a status value is
					// present matters, not where it appears.
					for(int i = 0; i < m_nHairStyleCount; i++){
						StatusList.add(m_UpdateServer.getUpdateStatus("hairstyle",i));
					}
					for(int i = 0; i < m_nStampCount; i++){
						StatusList.add(m_UpdateServer.getUpdateStatus("stamp",i));
					}
					for(int i = 0; i < m_nFrameCount; i++){
						StatusList.add(m_UpdateServer.getUpdateStatus("frame",i));
					}
					//	2が含まれる場合はDateVersionが違うので確認ダイアログ、
					//	1が含まれる場合はすぐダウンロード、それ以外は全て最新版
					if(StatusList.contains(HSNConfig.UPDATE_STATUS_VERSIONUP)){
						// An out-of-date volume takes precedence. If any exists, confirmation is
						// asked even when other volumes are missing. SetupDownload then takes
						// every volume that is not latest, so missing volumes are included too.
						beforeStartDialog();
					}
					else if(StatusList.contains(HSNConfig.UPDATE_STATUS_NOHAVING_VOLUME)){
						SetupDownload();
					}
					else{
						Tools.showToast(UpdateActivity.this,getResources().getString(R.string.UpdateNowLatestVersionMessage));
					}
				}
				else{
					Tools.showToast(UpdateActivity.this,getResources().getString(R.string.CantAccessNetworkMessage));
					//	アプリケーション終了処理
					finish();
				}
			}
			else{
				Tools.showToast(UpdateActivity.this,getResources().getString(res));
				//	アプリケーション終了処理
				finish();
			}
		}
	};

	//DateVersionが違うため、ダウンロードするか決定するダイアログ
	private void beforeStartDialog(){
		// The dialog is cancelable, so dismissing it with back has the same effect as No: nothing
		// is downloaded.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UpdateActivity.this);
		alertDialogBuilder.setTitle(getResources().getString(R.string.UpdateConfirmDialogTitle));
		alertDialogBuilder.setMessage(getResources().getString(R.string.UpdateConfirmDialogMessage));
		alertDialogBuilder.setCancelable(true);
		//	「はい」の場合、DownLoadを開始する
		alertDialogBuilder.setPositiveButton(getResources().getString(R.string.SelectYesText),new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog,int id){
				//	ダウンロードスレッド開始
				SetupDownload();
			}
		});
		//	「いいえ」の場合は何もしない
		alertDialogBuilder.setNegativeButton(getResources().getString(R.string.SelectNoText),new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,int id){
			}
		});
		// ダイアログの作成と表示.
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	//	ダウンロードの準備
	private void SetupDownload()
	{
		Intent intent;
		// Collects the image names to download across every selected volume and passes them to the
		// downloading screen.
		ArrayList<String> ImgFileNames = new ArrayList<String>();

		//	ＤＬのためのデータの箱を作る
		if(m_bAll){
			// In update-all mode, volumes whose status reads latest are skipped. For every other
			// volume, its image names are added and then its old-version files are deleted.
			for(int i = 0; i < m_nHairStyleCount; i++){
				String strSelectTarget = "hairstyle";
				int res = m_UpdateServer.getUpdateStatus(strSelectTarget,i);
				if(res == HSNConfig.UPDATE_STATUS_LATEST_VERSION){
					continue;
				}
				//	更新対象の画像名を箱に追加
				ImgFileNames.addAll(m_UpdateServer.getImgNames(i, strSelectTarget));
				m_UpdateServer.DeleteOldVersionFiles(i, strSelectTarget);

			}
			for(int i = 0; i < m_nStampCount; i++){
				String strSelectTarget = "stamp";
				int res = m_UpdateServer.getUpdateStatus(strSelectTarget,i);
				if(res == HSNConfig.UPDATE_STATUS_LATEST_VERSION){
					continue;
				}
				//	更新対象の画像名を箱に追加
				ImgFileNames.addAll(m_UpdateServer.getImgNames(i, strSelectTarget));
				m_UpdateServer.DeleteOldVersionFiles(i, strSelectTarget);

			}
			for(int i = 0; i < m_nFrameCount; i++){
				String strSelectTarget = "frame";
				int res = m_UpdateServer.getUpdateStatus(strSelectTarget,i);
				if(res == HSNConfig.UPDATE_STATUS_LATEST_VERSION){
					continue;
				}
				//	更新対象の画像名を箱に追加
				ImgFileNames.addAll(m_UpdateServer.getImgNames(i, strSelectTarget));
				m_UpdateServer.DeleteOldVersionFiles(i, strSelectTarget);

			}
		}
		else{
			//	データを入れたい箱
			ImgFileNames = m_UpdateServer.getImgNames(m_nUpdateNumber, m_strSelectTarget);
			// For a single selection, the returned list replaces the empty one, and only that
			// volume's old files are deleted.
			m_UpdateServer.DeleteOldVersionFiles(m_nUpdateNumber, m_strSelectTarget);
		}


		//	インテントを用いてダウンロード画面へ遷移する
		intent = new Intent(this, UpdatingActivity.class);

		//	ＤＬするイメージの名前リストを保存
		intent.putExtra(getResources().getString(R.string.IntentDownLoadFileList), ImgFileNames);

		//	イメージのベースとなる部分を取得するためにその場所を通知
		intent.putExtra("baseUrl", "http://update.example/app/");

		//   ダウンロード画面を起動
		startActivityForResult(intent, 1);
	}

	//	帰還処理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// requestCode is not checked; 1 is the only code this activity starts with.
		super.onActivityResult(requestCode, resultCode, data);

		// Versions are raised only on RESULT_OK. Any other result leaves every stored version as
		// it was.
		if(resultCode == Activity.RESULT_OK){
			//ダウンロードが正しく行われたので、再度ダウンロードするかを判断させないためにバージョンを上げる
			if(m_bAll){
				// The same status filter as SetupDownload is applied again, so the volumes chosen
				// for download are the ones passed to UpdateVersion.
				for(int i = 0; i < m_nHairStyleCount; i++){
					String strSelectTarget = "hairstyle";
					int res = m_UpdateServer.getUpdateStatus(strSelectTarget,i);
					if(res == HSNConfig.UPDATE_STATUS_LATEST_VERSION){
						continue;
					}
					m_UpdateServer.UpdateVersion(i, strSelectTarget);
				}
				for(int i = 0; i < m_nStampCount; i++){
					String strSelectTarget = "stamp";
					int res = m_UpdateServer.getUpdateStatus(strSelectTarget,i);
					if(res == HSNConfig.UPDATE_STATUS_LATEST_VERSION){
						continue;
					}
					m_UpdateServer.UpdateVersion(i, strSelectTarget);
				}
				for(int i = 0; i < m_nFrameCount; i++){
					String strSelectTarget = "frame";
					int res = m_UpdateServer.getUpdateStatus(strSelectTarget,i);
					if(res == HSNConfig.UPDATE_STATUS_LATEST_VERSION){
						continue;
					}
					m_UpdateServer.UpdateVersion(i, strSelectTarget);
				}
			}
			else{
				// Only the tapped volume is raised. The adapter is then notified so its rows read
				// their statuses again.
				m_UpdateServer.UpdateVersion(m_nUpdateNumber, m_strSelectTarget);
			}
			//	Adapterにデータ変更を通知
			m_UpdateAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * The network is checked on every resume, including the return from the downloading screen. If
	 * there is no network, a toast is shown and the activity closes.
	 */
	@Override
	protected void onResume() 
	{
		//	ネット接続を確認
		super.onResume();
		if(!Tools.CheckNetWork(UpdateActivity.this))
		{
			Tools.showToast(this,getResources().getString(R.string.CantAccessNetworkMessage));
			//	アプリケーション終了処理
			finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		// After the superclass teardown, the update-all button's image is handed to
		// Tools.releaseImageView, matching the "recycle" note.
		super.onDestroy();

		//	BitmapImageのrecycle
		Tools.releaseImageView((ImageButton)findViewById(R.id.AllDownLoadButton));
	}
}

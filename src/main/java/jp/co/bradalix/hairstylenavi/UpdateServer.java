/*
 * Works out, for one target kind ("hairstyle" or another kind such as "stamp" or "frame"), which
 * content volumes must be downloaded in full and which need a newer version. It does this by
 * comparing the server's info CSV with image files on the device, local CSVs and versions saved in
 * SharedPreferences. setUpStatus must run for a target before any other method reads that target.
 * It fills three Bundles keyed by target plus a resource key string. The other methods read those
 * Bundles, delete a volume's old files, or record that a volume has been installed and drop it
 * from the pending lists.
 */
package jp.co.bradalix.hairstylenavi;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class UpdateServer
{
	/**
	 * Per target, holds the volumes needing a full download (KeyVolume) and those needing a
	 * version update (KeyVersion). For hairstyle it also holds each volume's CSV file name and
	 * text, keyed by target + key + volume.
	 */
	private Bundle m_UpdateValue;
	private Bundle m_HavingValue;	// 所有
	/**
	 * Server volume and version lists per target, index-aligned in the order of the info CSV
	 * lines.
	 */
	private Bundle m_ServerInfoValue;
	private Activity m_Activity;
	private String  _baseUrl;

	public UpdateServer(Activity act, String baseUrl)
	{
		// Bundle型のkey：対象＋種別,value：対象別リスト
		// 対象：髪型,ｽﾀﾝﾌﾟ,ﾌﾚｰﾑの3種類
		m_Activity =  act;
		m_UpdateValue = new Bundle();
		m_HavingValue = new Bundle();
		m_ServerInfoValue = new Bundle();
		_baseUrl = baseUrl;
	}

	// サーバ上
	public void setUpStatus(String strTarget)
	{
		ArrayList<Integer> OnServerVolumeList = new ArrayList<Integer>();
		ArrayList<Integer> OnServerVersionList = new ArrayList<Integer>();

		// The info CSV has one "volume,version" row per line, with lines split on CRLF.
		String InfoData = Tools.LoadFileFromServer(_baseUrl + strTarget + "-info.csv", m_Activity);
		String[] InfoLine = InfoData.split("\r\n");
		for (int i = 0; i < InfoLine.length; i++) {
			String[] cell = InfoLine[i].split(",");
			int nVolume = -1;
			int nVersion = -1;
			// A cell that does not parse leaves -1 but the row is still added, so the volume and
			// version lists stay index-aligned. If only the version fails, the volume is kept with
			// version -1.
			try {
				nVolume = Integer.parseInt(cell[0]);
				nVersion = Integer.parseInt(cell[1]);
			} catch (NumberFormatException e) {
			}
			OnServerVolumeList.add(nVolume);
			OnServerVersionList.add(nVersion);
		}

		m_ServerInfoValue.putIntegerArrayList(strTarget + m_Activity.getResources().getString(R.string.KeyVolume), OnServerVolumeList);
		m_ServerInfoValue.putIntegerArrayList(strTarget + m_Activity.getResources().getString(R.string.KeyVersion), OnServerVersionList);

		ArrayList<String> OnServerAvailableFileStringList = new ArrayList<String>();
		// Collects the name of every image the server offers; the volumes returned for these names
		// by Tools.GetUpdateVolumeNumberFromImage become the full-download list.
		for (int i = 0; i < OnServerVolumeList.size(); i++) {
			// ServerSetUpCSV
			if (strTarget.equals("hairstyle")) {
				String strCSVName = strTarget + OnServerVolumeList.get(i) + ".csv";
				String Data = Tools.LoadFileFromServer(_baseUrl + strCSVName, m_Activity);
				// Caches the hairstyle CSV name and text per volume for later use by getImgNames,
				// DeleteOldVersionFiles and UpdateVersion.
				m_UpdateValue.putString(strTarget + m_Activity.getResources().getString(R.string.KeySaveCSVFileName) + OnServerVolumeList.get(i), strCSVName);
				m_UpdateValue.putString(strTarget + m_Activity.getResources().getString(R.string.KeySaveCSVData) + OnServerVolumeList.get(i), Data);

				String[] line = Data.split("\r\n");
				for (int j = 0; j < line.length; j++) {
					String[] cell = line[j].split(",");
					int num = -1;
					try {
						num =Integer.parseInt(cell[0]);
					} catch (NumberFormatException e) {
					}
					// Rows whose first cell is not a number, such as a header, add no images.
					if (num != -1) {
						// The image number is volume times the multiplier plus the row number.
						// With a multiplier of 1000, volume 3 row 12 gives 3012.png and
						// thumb-3012.png.
						int nImgNum = OnServerVolumeList.get(i)*HSNConfig.IMAGEFILE_NAME_RULE_IN_VOLUME_NUMBER+num;
						String strName = nImgNum + ".png";
						String strThumbName = "thumb-" + strName;
						OnServerAvailableFileStringList.add(strName);
						OnServerAvailableFileStringList.add(strThumbName);
					}
				}
			// ServerSetUpStmpFrame
			} else {
				// Each stamp/frame volume is expected to have STAMPFRAME_NUM images numbered from
				// volume times the multiplier, plus selectview<volume>.png.
				for (int j = 0; j < HSNConfig.STAMPFRAME_NUM; j++) {
					int nImgNum = OnServerVolumeList.get(i)*HSNConfig.IMAGEFILE_NAME_RULE_IN_VOLUME_NUMBER+j;
					String strName = nImgNum + ".png";
					OnServerAvailableFileStringList.add(strName);
				}
				String strSelectViewName = "selectview" + OnServerVolumeList.get(i) + ".png";
				OnServerAvailableFileStringList.add(strSelectViewName);
			}
		}

		ArrayList<Integer> HavingVolumeList = new ArrayList<Integer>();			// DL済vol
		ArrayList<Integer> HavingVersionList = new ArrayList<Integer>();		// DL済ver
		ArrayList<Integer> UpdateVolumeList = Tools.GetUpdateVolumeNumberFromImage(strTarget, OnServerAvailableFileStringList);	// 全更新vol
		ArrayList<Integer> UpdateVersionList = new ArrayList<Integer>();		// ver update vol

		// Every server volume not pending a full download counts as held.
		for (int i = 0; i < OnServerVolumeList.size(); i++) {
			if (!UpdateVolumeList.contains(OnServerVolumeList.get(i))) {
				HavingVolumeList.add(OnServerVolumeList.get(i));
			}
		}

		// 端末上のCSVと突き合わせ、CSVの無いvolは更新対象にする
		if (strTarget.equals("hairstyle")) {
			// For hairstyle, the held list is combined with the volumes that have a local CSV.
			// ArrayList.equals is order-sensitive, so the same volumes in a different order still
			// go through this merge.
			ArrayList<Integer> HavingVolumeFromCSVList = Tools.GetAvailableVolumeNumberFromCSV(strTarget);
			if (!HavingVolumeList.equals(HavingVolumeFromCSVList)) {
				// The copy keeps the previous held list so that volumes dropped by the merge can
				// be found.
				ArrayList<Integer> tmpList = (ArrayList)HavingVolumeList.clone();

				HavingVolumeList = Tools.ListUnionTypeAND(tmpList, HavingVolumeFromCSVList);

				for (int i = 0; i < tmpList.size(); i++) {
					// A volume that was held but dropped out, and is not already pending, gets a
					// full download.
					if (!HavingVolumeList.contains(tmpList.get(i)) && !UpdateVolumeList.contains(tmpList.get(i))) {
						UpdateVolumeList.add(tmpList.get(i));
					}
				}
			}
		}

		m_HavingValue.putIntegerArrayList(strTarget + m_Activity.getResources().getString(R.string.KeyVolume), HavingVolumeList);
		
		// DL済みバージョン
		SharedPreferences settings = m_Activity.getSharedPreferences("Noz_Calie", Activity.MODE_PRIVATE);
		// The key is target + volume, e.g. "hairstyle3", the same key UpdateVersion writes. A
		// volume never saved reads -1, so any server version of 0 or more marks it for update.
		for (int i = 0; i < HavingVolumeList.size(); i++){
			HavingVersionList.add(settings.getInt(strTarget+HavingVolumeList.get(i), -1));
		}
		m_HavingValue.putIntegerArrayList(strTarget + m_Activity.getResources().getString(R.string.KeyVersion), HavingVersionList);

		// A held volume is marked for version update when its saved version is below the server's.
		// For example, saved 2 and server 3 is added, while 3 and 3 is not.
		for (int i = 0; i < OnServerVolumeList.size(); i++) {
			if (HavingVolumeList.contains(OnServerVolumeList.get(i))) {
				int index = HavingVolumeList.indexOf(OnServerVolumeList.get(i));	// 設定された配列順はバージョンリストとも一致
				if (HavingVersionList.get(index) < OnServerVersionList.get(i)) {
					UpdateVersionList.add(OnServerVolumeList.get(i));
				}
			}
		}
		m_UpdateValue.putIntegerArrayList(strTarget + m_Activity.getResources().getString(R.string.KeyVolume), UpdateVolumeList);
		m_UpdateValue.putIntegerArrayList(strTarget + m_Activity.getResources().getString(R.string.KeyVersion), UpdateVersionList);
	}
	
	/**
	 * Returns true when nothing is pending for the target, i.e. both lists are empty. It requires
	 * setUpStatus to have run for this target.
	 */
	public boolean checkUpdate(String strTarget){
		// The copy keeps addAll from altering the stored full-download list.
		ArrayList<Integer> UpdateVolumeList = new ArrayList<Integer>(m_UpdateValue.getIntegerArrayList(strTarget+m_Activity.getResources().getString(R.string.KeyVolume)));
		ArrayList<Integer> UpdateVersionList = m_UpdateValue.getIntegerArrayList(strTarget+m_Activity.getResources().getString(R.string.KeyVersion));
		UpdateVolumeList.addAll(UpdateVersionList);
		return UpdateVolumeList.isEmpty();
	}
	
	/**
	 * Counts every row of the server info CSV, including rows stored as -1.
	 */
	public int getVolNumViaWeb(String strTarget){
		return m_ServerInfoValue.getIntegerArrayList(strTarget+m_Activity.getResources().getString(R.string.KeyVolume)).size();
	}

	/**
	 * 対応VOLの更新種類の判定.
	 * 更新種類として下記を返却
	 *  0 非該当
	 *  1 新規登録
	 * 	2 バージョンアップ
	 * @param	String	strTarget 判定種類
	 * @param	int position 判定VOL
	 * @return  int 判定結果
	 */
	public int getUpdateStatus(String strTarget, int position){
		int ret = HSNConfig.UPDATE_STATUS_LATEST_VERSION;
		ArrayList<Integer> UpdateVolumeList = m_UpdateValue.getIntegerArrayList(strTarget+m_Activity.getResources().getString(R.string.KeyVolume));
		ArrayList<Integer> UpdateVersionList = m_UpdateValue.getIntegerArrayList(strTarget+m_Activity.getResources().getString(R.string.KeyVersion));
		// A version update takes precedence if a volume appears in both lists.
		if (UpdateVersionList.contains(position)){
			ret = HSNConfig.UPDATE_STATUS_VERSIONUP;
		}else if(UpdateVolumeList.contains(position)){
			ret = HSNConfig.UPDATE_STATUS_NOHAVING_VOLUME;
		}
		return ret;
	}
	
	/**
	 * Returns names prefixed with the target, e.g. "hairstyle3012.png" and
	 * "hairstylethumb-3012.png". For hairstyle it relies on the CSV text cached by setUpStatus for
	 * that volume.
	 */
	public ArrayList<String> getImgNames(int nDownloadVol, String strTarget){
		ArrayList<String> DownLoadImgFileNameList = new ArrayList<String>();
		if (strTarget.equals("hairstyle")) {
			String[] line = m_UpdateValue.getString(strTarget + m_Activity.getResources().getString(R.string.KeySaveCSVData) + nDownloadVol).split("\r\n");
			for (int i=0;i<line.length;i++) {
				String[] cell = line[i].split(",");
				int nImgNum = Integer.parseInt(cell[0]) + nDownloadVol * HSNConfig.IMAGEFILE_NAME_RULE_IN_VOLUME_NUMBER;
				String strTmpName = strTarget + nImgNum + ".png";
				DownLoadImgFileNameList.add(strTmpName);
				String strThumbTmpName = strTarget + "thumb-" + nImgNum + ".png";
				DownLoadImgFileNameList.add(strThumbTmpName);
			}
		} else {
			for (int i = 0; i < HSNConfig.STAMPFRAME_NUM; ++i) {
				int nImgNum = i + nDownloadVol*HSNConfig.IMAGEFILE_NAME_RULE_IN_VOLUME_NUMBER;
				String strTmpName = strTarget + nImgNum + ".png";
				DownLoadImgFileNameList.add(strTmpName);
			}
			// The selectview name uses the volume number, not an image number.
			String strSelectViewName = strTarget + "selectview" + nDownloadVol + ".png";
			DownLoadImgFileNameList.add(strSelectViewName);
		}
	
		return DownLoadImgFileNameList;
	}
	
	/**
	 * Deletes the volume's cached CSV file if a name was cached (only hairstyle caches one), then
	 * deletes the volume's images from the target's image directory.
	 */
	public void DeleteOldVersionFiles(int nDownloadVol, String strTarget){

		//
		// CSVを削除
		//
		String dataFileName = m_UpdateValue.getString(strTarget + m_Activity.getResources().getString(R.string.KeySaveCSVFileName) + nDownloadVol);
		Log.d(HSNConfig.TAG,"dataFileName:"+dataFileName);
		if (null!=dataFileName){
			File CSVFile = new File(SDCardCtrl.CSVDir + dataFileName);
			if (CSVFile.exists()) {
				CSVFile.delete();
			}
		}

		//
		// 画像を削除 (start)
		//
		File[] ImgFiles = null;
		// Targets other than these three leave ImgFiles null, so only the CSV step applies.
		if (strTarget.equals("hairstyle")){
			ImgFiles = new File(SDCardCtrl.HairStyleImgsDir).listFiles();
		}else if (strTarget.equals("stamp")) {
			ImgFiles = new File(SDCardCtrl.StampImgsDir).listFiles();
		}else if (strTarget.equals("frame")) {
			ImgFiles = new File(SDCardCtrl.FrameImgsDir).listFiles();
		}
		if(null!=ImgFiles){
			for (int i = 0; i < ImgFiles.length; i++) {
				// ファイル名から画像番号を取得
				String strNumber = ImgFiles[i].getName().replaceAll("thumb-", "").replaceAll("selectview", "").replaceAll(".png", "");
				int num = -1;
				try {
					num = Integer.parseInt(strNumber);
				} catch (NumberFormatException e) {
				}
				// selectview<N>.png belongs to volume N
				if (ImgFiles[i].getName().startsWith("selectview")) {
					// selectview3 becomes 3 times the multiplier, the first number in volume 3's
					// range.
					num *= HSNConfig.IMAGEFILE_NAME_RULE_IN_VOLUME_NUMBER;
				}
				// For example, volume 3 deletes numbers 3000 to 3999 and selectview3.png.
				if (nDownloadVol *HSNConfig.IMAGEFILE_NAME_RULE_IN_VOLUME_NUMBER <= num && num < (nDownloadVol+1)*HSNConfig.IMAGEFILE_NAME_RULE_IN_VOLUME_NUMBER) {
					Log.d(HSNConfig.TAG,"deleteFile:"+ImgFiles[i]);
					ImgFiles[i].delete();
				}
			}
		}
		//
		// 画像を削除 (end)
		//
	}


	/**
	 * Call after a volume's files are downloaded. It writes the cached hairstyle CSV to the card,
	 * saves the server version, and removes the volume from whichever pending list holds it.
	 */
	public void UpdateVersion(int nVolNum, String strTarget)
	{
	//----- start -----
		if (strTarget.equals("hairstyle")){
			// CSV更新
			String Data = m_UpdateValue.getString(strTarget + m_Activity.getResources().getString(R.string.KeySaveCSVData)+nVolNum);
			String FileName = m_UpdateValue.getString(strTarget + m_Activity.getResources().getString(R.string.KeySaveCSVFileName)+nVolNum);
			String FilePath = SDCardCtrl.CSVDir + FileName;
	
			Tools.OverwriteTextFile(FilePath, Data);
		}
		
		//
		// バージョンを更新
		//
		int index;
		// The volume's index in the server volume list also locates its version, because
		// setUpStatus keeps both lists aligned.
		ArrayList<Integer> ServerVolumeList = m_ServerInfoValue.getIntegerArrayList(strTarget + m_Activity.getResources().getString(R.string.KeyVolume));
		ArrayList<Integer> ServerVersionList = m_ServerInfoValue.getIntegerArrayList(strTarget + m_Activity.getResources().getString(R.string.KeyVersion));

		index = ServerVolumeList.indexOf(nVolNum);
		Log.d(HSNConfig.TAG, "index:"+index+" Version:"+String.valueOf(ServerVersionList.get(index))+" strTarget"+strTarget);
		
		SharedPreferences settings = m_Activity.getSharedPreferences("Noz_Calie", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Same key setUpStatus reads, so the next setUpStatus finds the versions equal and does
		// not mark the volume again.
		editor.putInt(strTarget+nVolNum, ServerVersionList.get(index));
		// commit writes synchronously before the pending lists are changed.
		editor.commit();


	//----- update state ------
		ArrayList<Integer> UpdateVolumeList = m_UpdateValue.getIntegerArrayList(strTarget + m_Activity.getResources().getString(R.string.KeyVolume));
		ArrayList<Integer> UpdateVersionList = m_UpdateValue.getIntegerArrayList(strTarget + m_Activity.getResources().getString(R.string.KeyVersion));
		// The full-download list is checked first, and the volume is removed from only one list.
		int nUpdateindex = UpdateVolumeList.indexOf(nVolNum);
		if(nUpdateindex != -1){
			// remove is given an int index, so it removes by position rather than by the Integer
			// value.
			UpdateVolumeList.remove(nUpdateindex);
		}else{
			nUpdateindex = UpdateVersionList.indexOf(nVolNum);
			UpdateVersionList.remove(nUpdateindex);
		}
		m_UpdateValue.putIntegerArrayList(strTarget + m_Activity.getResources().getString(R.string.KeyVolume), UpdateVolumeList);
		m_UpdateValue.putIntegerArrayList(strTarget + m_Activity.getResources().getString(R.string.KeyVersion), UpdateVersionList);
	//----- end -----
	}

}

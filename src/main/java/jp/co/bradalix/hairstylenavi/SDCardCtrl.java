/*
 * Creates and checks the app's folders on external storage. The paths are built once, when the
 * class loads, from the external storage root. checkAll first requires mounted storage and enough
 * free space, then creates each folder and adds a .nomedia file to the image folders. It returns
 * -1 on success or the id of a string resource holding the error message.
 */
package jp.co.bradalix.hairstylenavi;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;

public class SDCardCtrl {
	/**
	 * Every public path ends in a slash, so file names can be appended directly.
	 */
	private static String SDCardDir  		= Environment.getExternalStorageDirectory().toString();
	public static String CSVDir				= SDCardDir + "/HairStyleNavi-Calie/.data/csv/";
	public static String AlbumDir	  		= SDCardDir + "/HairStyleNavi-Calie/album/";
	public static String HairStyleImgsDir 	= SDCardDir + "/HairStyleNavi-Calie/.data/.imgs/hairstyleimgs/";
	public static String StampImgsDir  		= SDCardDir + "/HairStyleNavi-Calie/.data/.imgs/stampimgs/";
	public static String FrameImgsDir		= SDCardDir + "/HairStyleNavi-Calie/.data/.imgs/frameimgs/";

	// SDカードのディレクトリを作成し、
	// デバイス上の画像資源保存領域であるSDカードに
	// ディレクトリが存在しないようであれば、新しくディレクトリを作る。
	public static boolean CreateNewDirectoryOnSDcard(String strNewDirName){
		File fileNewDir = new File(strNewDirName);
		// An existing directory counts as success; mkdirs also creates any missing parent folders.
		if (fileNewDir.exists() && fileNewDir.isDirectory()) {
			return true;
	    } else if (fileNewDir.mkdirs()) {
	    	return true;
	    }
		return false;
	}
	
	//SDカードのマウント状態を確認する
	private static boolean CheckSDcardMount() {
		String strMountState = Environment.getExternalStorageState();
		// Only a mounted, writable state counts; read-only mounts fail.
		if(strMountState.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}
	
	//アプリで必要なすべてのディレクトリが作成されたかをチェックする
	//エラーがなければ -1 を、エラーがあれば エラーメッセージのIDを返す
	public static int checkAll() {
		if(CheckSDcardMount()){
			if(CheckSDcardAvailableSpace()){
				// The array order matters: the index test below depends on it.
				String[] Directorys = {CSVDir, AlbumDir, HairStyleImgsDir, StampImgsDir, FrameImgsDir};
				for(int i=0; i < Directorys.length; i++){
					if(!CreateNewDirectoryOnSDcard(Directorys[i])){
						// Any folder that can't be created is reported with the mount message, not
						// a separate error.
						return R.string.SDCardMountMessage;
					}
					//すべての画像資源用ディレクトリに「.nomediaファイル」を生成
					if (i > 1) {
						CreateNoMediaFile(Directorys[i]);
					}
				}
				return -1;
			}
			else
				return R.string.SDCardNoSpaceErrorMessage;
		}
		return R.string.SDCardMountMessage;
	}
	
	//指定したディレクトリに
	//「.nomedia」ファイルを作る。
	private static void CreateNoMediaFile(String FilePath){
		// The path already ends in a slash, so the file is created inside the folder.
		File nomediaFile = new File(FilePath + ".nomedia");
		if(!nomediaFile.exists()) {
			try {
				// A failure to create the file is only logged, and checkAll still succeeds.
				nomediaFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	//SDカードの空き容量チェック
	public static boolean CheckSDcardAvailableSpace(){
		String strSDcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		StatFs statFs = new StatFs(strSDcardPath);
		// Free space in kilobytes: for example, 1000 free blocks of 4096 bytes give 4000, which is
		// compared with the limit.
		double dSDcardAvailable = (double)statFs.getAvailableBlocks() * statFs.getBlockSize() / 1024;
		if(dSDcardAvailable >= HSNConfig.LIMIT_MINIMAM_SPACE){
			return true;
		}
		else{
			return false;
		}
	}
}

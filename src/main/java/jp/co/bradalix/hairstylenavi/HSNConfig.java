/*
 * Holds app-wide settings as static constants: server page URLs, column indices into hairstyle CSV
 * rows, storage directory names, search defaults and mode codes. Directory names nest by
 * concatenation, each ending in a slash, so the album, data, csv and image folders all build on
 * DIRECTORY_NAME_TO_SAVE. HairStyleAdapter reads column 0 of a row as the image number, adds the
 * volume times IMAGEFILE_NAME_RULE_IN_VOLUME_NUMBER to it, and matches column
 * GENDER_SEARCH_CARAM_NUMBER against the gender codes defined here. Both JPEG compress calls in
 * HSNBitmapFactory take their quality from JPEG_COMPRESS_QUALITY.
 */
package jp.co.bradalix.hairstylenavi;

/**
 * All members are static and all but TAG are final, so TAG alone can be reassigned at run time.
 * The eight rows of GOLDEN_INTERACTION_QUESTION_CORRESPONDENCE_LIST cover every true/false
 * combination of three answers, with one column per question as counted by
 * GOLDEN_INTERACTION_QUESTION_NUMBER. Some values are computed: MOVE_POTISION is integer division,
 * 300/150 = 2; GOLDENQUERY_PREVIEWSIZE works out to 480 by 600; and LIMIT_MINIMAM_SPACE is 10240.
 */
public class HSNConfig {
	
	//デバッグ用タグ
	static public String TAG = "hairstylenavi";
	
	//HSNAlbumActivityのアルバム表示最大数
	static public final int SHOW_ALBUM_MAX_NUMBER = 100;
	//サーバーURL
	static public final String ServerURL = "http://styleserver.example/app/";
	/**
	 * Each page URL is ServerURL followed by a relative path, which relies on ServerURL ending in
	 * a slash.
	 */
	static public final String AboutURL = ServerURL + "about_v2.php";
	static public final String MAPURL = ServerURL + "mapview.php";
	static public final String NewsURL = ServerURL + "news.php";
	static public final String LandingURL = ServerURL + "landing.php";
	static public final String STORE_LIST_URL = ServerURL + "storelist.php";
	/**
	 * These two end in a slash, so they work as folder prefixes with a file name appended directly
	 * after them.
	 */
	static public final String UpdateInfoURL = ServerURL + "calie/"; 
	static public final String PRODUCT_IMGS_URL = ServerURL + "productimgs/"; 
	/**
	 * Starts a query string; the language value is appended right after the equals sign.
	 */
	static public final String SEARVER_LOCALIZE_ARGUMENT = "?lang=";
	
	//CSVカラム番号
	//スタイル数
	static public final int CALIE_ECURL_CARAM_NUMBER = 7;
	//サロン数
	static public final int SHOPNAME_CARAM_NUMBER = 5;
	//スタイリスト数
	static public final int STYLISTNAME_CARAM_NUMBER = 2;
	//サロンID数
	static public final int SALONID_CARAM_NUMBER = 4;
	//連絡先数
	static public final int TEL_CARAM_NUMBER = 10;
	//メールアドレス数
	static public final int MAIL_ADDRESS_CARAM_NUMBER = 11;
	//ゴールデンインタラクション数
	static public final int GOLDEN_INTERACTION_CARAM_NUMBER = 12;
	//長さ数
	static public final int LENGTH_SEARCH_CARAM_NUMBER = 13;
	//印象数
	static public final int IMPRESSION_SEARCH_CARAM_NUMBER = 14;
	//性別数
	static public final int GENDER_SEARCH_CARAM_NUMBER = 15;
	//中心値カラム数
	static public final int CENTER_VALUE_CARAM_NUMBER = 20;
	//左目Xポイントカラム数
	static public final int LEFT_EYES_XPOINT_CARAM_NUMBER = 16;
	//左目Yポイントカラム数
	static public final int LEFT_EYES_YPOINT_CARAM_NUMBER = 17;
	//右目Xポイントカラム数
	static public final int RIGHT_EYES_XPOINT_CARAM_NUMBER = 18;
	//右目Yポイントカラム数
	static public final int RIGHT_EYES_YPOINT_CARAM_NUMBER = 19;
	//プロダクトカラム数
	static public final int PRODUCT_CARAM_NUMBER = 22;
	//肌色カラム数
	static public final int SKIN_RGB_COLOR_CARAM_NUMBER = 21;
		
	
	//スタイルナビで選択する性別
	static public final int STYLESEARCH_GENDER_LADYS_NUMBER = 0;
	/**
	 * Gender codes are compared as text: HairStyleAdapter turns them into "0" or "1" with
	 * String.valueOf and looks for an exact match in the gender column of each row.
	 */
	static public final int STYLESEARCH_GENDER_MENS_NUMBER = 1;
	
	//ゴールデンインタラクション質問数
	static public final int GOLDEN_INTERACTION_QUESTION_NUMBER = 3; 
	
	//ゴールデンインタラクション質問の対応表
	static public final boolean[][] GOLDEN_INTERACTION_QUESTION_CORRESPONDENCE_LIST = {
																	{true, true, true},
																	{true, true, false},
																	{true, false, false},
																	{false, true, true},
																	{false, true, false},
																	{false, false, false},
																	{true, false, true},
																	{false, false, true},
																};
	
	//レタッチ配列最大数
	static public final int RETOUCH_ARRAY_MAX = 100;
	
	//ローカル用アルバムに保存するディレクトリ名
	static public final String DIRECTORY_NAME_TO_SAVE = "HairStyleNavi-Calie/";
	//アルバムのディレクトリ名
	static public final String ALBUM_DIRECTORY_NAME = DIRECTORY_NAME_TO_SAVE + "album/";
	//ローカル用アルバムに保存する画像の名前
	static public final String ALBUM_IMG_NAME = "IMG";
	//アルバムに保存する画像の拡張子
	static public final String ALBUM_IMG_EXTENSION = ".jpg";	
	//JPEG圧縮するときの品質エンコード率
	static public final int JPEG_COMPRESS_QUALITY = 100;	
	//JPEG圧縮でスケーリングをかける縦横サイズ
	static public final int SCALING_SIZE = 5;	
	//JPEG圧縮でスケーリングをかける縦横サイズ
	static public final int SCALING_SIZE_MAX = 150;
	//JPEG圧縮で回転をかける角度
	public static final int DefaultCameraRotation = 90;
	//JPEG圧縮で回転をかける角度
	static public final int ROTATION_DEGREE = 2;
	
	//データを保存するディレクトリ名
	static public final String DATA_DIRECTORY_NAME = HSNConfig.DIRECTORY_NAME_TO_SAVE + ".data/";
	
	//画像読み込みが必要のないデータテーブルを保存するディレクトリ名
	static public final String CSV_DATA_DIRECTORY_NAME = DATA_DIRECTORY_NAME + "csv/";
	
	//データ保存するdb名
	static public final String PREFS_NAME = "Noz_Calie";
	//画像保存場所
	static public final String IMGS_DATA_DIRECTORY_NAME = DATA_DIRECTORY_NAME + ".imgs/";
	//フレーム画像保存場所
	static public final String FRAMEIMGS_DATA_DIRECTORY_NAME = IMGS_DATA_DIRECTORY_NAME + "frameimgs/";
	//ヘアスタイル画像保存場所
	static public final String HAIRSTYLEIMGS_DATA_DIRECTORY_NAME = IMGS_DATA_DIRECTORY_NAME + "hairstyleimgs/";
	//スタンプ画像保存場所
	static public final String STAMPIMGS_DATA_DIRECTORY_NAME = IMGS_DATA_DIRECTORY_NAME + "stampimgs/";

	//フレーム画像選択VIEWのimg名
	static public final String FRAMESTAMP_SELECT_IMG_NAME = "selectview";
	//フレームimg名
	static public final String FRAME_FILE_NAME = "frame";
	//スタンプimg名
	static public final String STAMP_FILE_NAME = "stamp";
	
	//使用する画像タイプ
	static public final String USE_IMAGE_FILE_EXTENTION = ".png";
	//ヘアスタイルのファイルタイプ
	static public final String HAIRSTYLE_FILE_NAME = "hairstyle";
	//ヘアスタイルのサムネイルイニシャル
	static public final String HAIRSTYLE_THUMBNAIL_INITIAL = "thumb-";
	//ファイル名　in　ボリューム数(この数-1以内のファイルであること)
	static public final int IMAGEFILE_NAME_RULE_IN_VOLUME_NUMBER = 1000;
	//スタンプの数
	static public final int STAMP_NUMMAX = 9;
	//スタンプフレームの数
	static public final int STAMPFRAME_NUM = 9;
	//使用可能最小限のメモリー容量
	static public final long LIMIT_MINIMAM_SPACE = 1024 * 10;

	// 補正モード
	static public final int EDIT_MODE_ADJUST = 0;	//拡大・縮小モード
	/**
	 * The top-level edit modes run from 0 to 2 with no gaps.
	 */
	static public final int EDIT_MODE_STAMP  = 1;	//スタンプモード
	static public final int EDIT_MODE_RETOUCH= 2;	//お絵カキモード
	
	// お絵カキモード　サブモード
	static public final int kMode_Stamp = 0;
	/**
	 * The sub-modes reuse the values 0 to 2 from the edit modes above, so a stored int only has
	 * meaning together with the set it came from.
	 */
	static public final int kMode_Retouch_Draw = 1;
	static public final int kMode_Retouch_Eracer = 2;
	/**
	 * Equals the count of sub-modes, 0 to 2, so it can size a per-mode array or bound a loop over
	 * them.
	 */
	static public final int kNumModes = 3;
	
	// アプリのアップデート状態
	static public final int UPDATE_STATUS_LATEST_VERSION = 0;	//ユーザの使っているアプリ版は最新版です
	/**
	 * The update status codes are the distinct ints 0 to 2.
	 */
	static public final int UPDATE_STATUS_NOHAVING_VOLUME = 1;	//アプリ最新版には、ユーザのボリュームが対応していない
	static public final int UPDATE_STATUS_VERSIONUP = 2;		//アプリ最新版がある
	
	
	//ユーザー変数に格納してない状態で解析処理うに肌色決定値として定義(説明文で使う)
	static public final int NOSET_SKIN_VALUE = -1;
	//ゴールデンインタラクション提案画面表示時プレビューエリア領域サイズ
	static public final CGSize GOLDENQUERY_PREVIEWSIZE = new CGSize(320*1.5f, 400*1.5f);
	//ゴールデンインタラクション提案画面表示時プレビューエリアMargin Width
	static public final int GOLDENQUERY_PREVIEW_MARGIN_X = 80;
	//ゴールデンインタラクション提案画面表示時プレビューエリアMargin Height
	static public final int GOLDENQUERY_PREVIEW_MARGIN_Y = 12;
	//ゴールデンインタラクション提案画面表示時プレビューエリアMargin Width
	static public final int GOLDENQUERY_TEXT_RIGHT_MARGIN = 96;
	
	//twitter最大文字数
	static public final int TWITTER_MAX_TEXT_COUNT = 140;
	
	//レディースの長さ検索デフォルト値
	static public final Integer[] LADYS_LENGTH_DEFAULT_SEARCH_VALUES = {1, 2, 3, 4};
	//レディースの印象検索デフォルト値
	static public final Integer[] LADYS_IMAGE_DEFAULT_SEARCH_VALUES =	{
																	0,
																	1,
																	2,
																	3,
																	4,
																};
	//メンズの長さ検索デフォルト値
	static public final Integer[] MENS_LENGTH_DEFAULT_SEARCH_VALUES = {0, 1, 3};
	//メンズの印象検索デフォルト値
	static public final Integer[] MENS_IMAGE_DEFAULT_SEARCH_VALUES = {3, 4, 5};
	//スタイルナビINDEX
	static public final int MOVE_POTISION = 300/150;
	//スタイルナビINDEXMAX
	static public final int MOVE_POTISION_MAX = 300;
    
	
}

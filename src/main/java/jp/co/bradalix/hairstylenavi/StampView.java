/*
 * Holds the stamps placed on a canvas and turns touch events into adding, dragging and deleting
 * them. onTouch ignores input until setCurrentStamp has loaded a stamp image. Loaded bitmaps are
 * cached in m_ImagesList and recycled once no placed stamp uses them.
 */
package jp.co.bradalix.hairstylenavi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;

import java.io.File;
import java.util.ArrayList;

public class StampView {
	
	private Bitmap stampDisplayImage = null;
	private Context m_Context;
	private ArrayList<Bitmap> m_ImagesList;

	private ArrayList<Stamp> stamps = null;
	
	private boolean p_isNewTaped;
	private boolean p_bExsitingTaped;
	private float m_fScaleRatio;
	private int p_nMovingIdx;
	
	private float rotation;
	/**
	 * Counts move events since the last press; the release handler compares it with 5 to tell a
	 * tap from a drag.
	 */
	private int p_nTapMovingCnt = 0;

	/**
	 * 初期化
	 */
	public void init(Context con) {
		m_fScaleRatio = 1.0F;
		rotation = 0;
		stamps = new ArrayList<Stamp>();
		m_Context = con;
		m_ImagesList = new ArrayList<Bitmap>();
	}

	/**
	 * タッチ時の処理
	 * @param x	X座標
	 * @param y Y座標
	 * @param action アクション種別
	 */
	public void onTouch(float x, float y, int action) {

		if(stampDisplayImage != null)
		{
			if (action == MotionEvent.ACTION_DOWN) {
				touchesBegan(x, y);
			}
			else if (action == MotionEvent.ACTION_MOVE)
			{
				touchesMoved(x, y);
			}
			else if (action == MotionEvent.ACTION_UP)
			{
				touchesEnded(x, y);
			}
		}
	}


	/**
	 * 指で触れた時の終わり
	 * @param x	X座標
	 * @param y Y座標
	 */
	private void touchesEnded(float x, float y) {
		// 既存のスタンプをタッチした　かつ
		// 移動量が5未満        　　    かつ
		// 新規スタンプ追加ではない
		if (p_bExsitingTaped & p_nTapMovingCnt < 5 & !p_isNewTaped) {
			// Example: pressing a placed stamp and lifting after 3 move events removes it, while 5
			// or more moves leave it where it was dragged.
			stamps.remove(p_nMovingIdx);
		}
	}


	/**
	 * 指でドラッグした時
	 * @param x	X座標
	 * @param y Y座標
	 */
	private void touchesMoved(float x, float y) {

		p_nTapMovingCnt++;

		if (p_isNewTaped){
			stamps.get(p_nMovingIdx).setPosition(x, y);
		} else if (p_bExsitingTaped){
			stamps.get(p_nMovingIdx).setPosition(x, y);
		}

	}


	/**
	 * 指でのタッチ開始
	 * @param x	X座標
	 * @param y Y座標
	 */
	private void touchesBegan(float x, float y) {

		p_nTapMovingCnt = 0;

		p_bExsitingTaped = false;
		p_isNewTaped = true;
		// If the stamp limit is hit below, the index stays -1 and both flags end up false, so the
		// moves and release that follow do nothing.
		p_nMovingIdx = -1;

		
		// 既存のスタンプがタッチされたか調べる
		for (int i = 0; i < stamps.size(); i++) {
			// The search starts at index 0, so when stamps overlap the earliest added one is
			// picked.
			if (stamps.get(i).isTaped(x, y)) {
				p_nMovingIdx = i;
				p_isNewTaped = false;
				p_bExsitingTaped = true;
				break;
			}
		}

		if (p_isNewTaped) {
			// 新規スタンプ

			// スタンプ最高9個制限
			if (stamps.size()<HSNConfig.STAMP_NUMMAX)
			{
				// Dividing by m_fScaleRatio stores the size in unscaled units; at ratio 2 a
				// 100-pixel image gives a 50-unit stamp.
				CGSize stamp_size = new CGSize(stampDisplayImage.getWidth() / m_fScaleRatio, stampDisplayImage.getHeight() / m_fScaleRatio);

				Stamp stamp = new Stamp(x,y, stamp_size.width, stamp_size.height);

				stamp.image = stampDisplayImage;
				stamp.rotation = rotation;

				stamps.add(stamp);
				p_nMovingIdx = stamps.size()-1;
			} else {
				// これ以上スタンプを追加できない時は
				// 新規追加扱いにしない
				p_isNewTaped = false;
			}
		}
	}




	/**
	 * スタンプを呼び出し
	 */
	public void setCurrentStamp(int iStampID) {
		
		String name = String.valueOf(iStampID)+ ".png";
		File StampImageFile = new File(SDCardCtrl.StampImgsDir + name);
		
		// 配置済みスタンプの画像リスト
		ArrayList<Bitmap> RenderingImageList = new ArrayList<Bitmap>();
		// 解放する画像のインデックスリスト
		ArrayList<Integer> recycleIndexList = new ArrayList<Integer>();
		
		 if (StampImageFile.exists()) { 
			
			// 配置済みスタンプの画像を集める
			for (int i = 0; i < stamps.size(); i++) {
				RenderingImageList.add(stamps.get(i).image);
			}

			// 解放する
			for (int i = 0; i < m_ImagesList.size(); i++) {
				// Recycles cached bitmaps that no placed stamp uses, including the previous
				// display image. Their indices are removed afterwards, back to front.
				if(!RenderingImageList.contains(m_ImagesList.get(i))){
					// 配置されたスタンプで使われていない画像のみリスト
					m_ImagesList.get(i).recycle();
					recycleIndexList.add(i);
				}
			}
			
			// 解放した画像をリストから取り除く（インデックスがずれないよう後ろから）
			for (int i = recycleIndexList.size() - 1; i >= 0; i--) {
				m_ImagesList.remove(recycleIndexList.get(i).intValue());
			}

			
			// 画像を読み込む
			Bitmap bitmap = HSNBitmapFactory.getBitmap(m_Context, Uri.fromFile(StampImageFile), Bitmap.Config.RGB_565, 1);
			
			// ImagesListに追加
			m_ImagesList.add(bitmap);
			stampDisplayImage = bitmap;
		}  

	}

	/**
	 * スケール
	 */
	public void setScaleRatio(float scaleRatio) {
		// スケールだけ保持
		this.m_fScaleRatio = scaleRatio;
		Log.d(HSNConfig.TAG, "m_fScaleRatio:" + m_fScaleRatio);
	}

	
	/**
	 * レンダリング
	 */
	public void render(Canvas canvas) {
		// スタンプを表示
		for (int i = 0; i < stamps.size(); i++) {
			// Stamps are drawn in list order, so stamps added later appear on top.
			stamps.get(i).render(canvas, m_fScaleRatio);
		}
	}

	/**
	 * 解放
	 */
	public void release() {
		if(stampDisplayImage != null)
		{
			stampDisplayImage.recycle();
			stampDisplayImage = null;
		}
		// Images of placed stamps are held only in the list.
		for (int i = 0; i < m_ImagesList.size(); i++) {
			m_ImagesList.get(i).recycle();
		}
		m_ImagesList.clear();
	}
}

/*
 * Holds a width and height with their ratio; a zero height gives an infinite or NaN aspectRatio.
 */
package jp.co.bradalix.hairstylenavi;

/**
 * 幅と高さを保持するクラス。aspectRatio は width / height。
 */
public class CGSize {
	public float width;
	public float height;
	public float aspectRatio;

	public CGSize(float width, float height) {
		this.width = width;
		this.height = height;
		this.aspectRatio = width / height;
	}
}

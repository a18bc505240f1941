/*
 * Picks a BitmapFactory inSampleSize from decoded bounds, minimum side and pixel cap.
 */
package cn.jalrovel.image.util;

import android.graphics.BitmapFactory;

/**
 * 图片解码参数：根据图片尺寸计算缩放比例
 */
public class OptionUtil {

	/**
	 * 计算inSampleSize：最短边不小于minSideLength，像素总数不超过maxNumOfPixels（-1表示不限）；
	 * 8以内取2的幂，更大时取8的倍数
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double width = options.outWidth;
		double height = options.outHeight;
		//像素总数限制下的最小比例
		int lowerBound = maxNumOfPixels == -1 ? 1
				: (int) Math.ceil(Math.sqrt(width * height / maxNumOfPixels));
		//最短边限制下的最大比例
		int upperBound = minSideLength == -1 ? 128
				: (int) Math.min(Math.floor(width / minSideLength), Math.floor(height / minSideLength));
		// Example: 2000x1500 with minSide 300 and maxPixels 250000 gives lowerBound ceil(sqrt(12))
		// = 4 and upperBound min(6,5) = 5. initialSize is 5, and it rounds up to 8.
		int initialSize = (minSideLength == -1 || upperBound < lowerBound) ? lowerBound : upperBound;

		if (initialSize > 8) {
			// Above 8 the size rounds up to a multiple of 8, e.g. 10 gives 16.
			return (initialSize + 7) / 8 * 8;
		}
		int sampleSize = 1;
		while (sampleSize < initialSize) {
			sampleSize <<= 1;
		}
		return sampleSize;
	}
}

/*
 * Static helpers for decoding a packed byte buffer: four-byte little-endian ints and floats,
 * colour bytes into one packed int, and runs of floats into Android Matrix, Point and Rect
 * objects, plus two pairwise checks over the start of an int array.
 */
package com.pelronix.embedded.SubView.Canvas;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

public class PxDrawUtil {

	/**
	 * Compares every pair among the first len entries; len 0 or 1 gives false.
	 */
	static public boolean HasSameElement(int[] arr, int len) {
		for (int i = 0; i < len ; i ++) {
			int nTmpValue = arr[i];
			for (int j = i +1 ; j < len ; j ++) {
				if (nTmpValue == arr[j]) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * True as soon as any two of the first len entries differ, so false means all are equal; len
	 * below 2 gives false.
	 */
	static public boolean HasDiffElement(int[] arr, int len) {
		for (int i = 0; i < len ; i ++) {
			int nTmpValue = arr[i];
			for (int j = i +1 ; j < len ; j ++) {
				if (nTmpValue != arr[j]) {
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * The first byte is least significant; e.g. bytes 00 00 80 3F form 0x3F800000, which is 1.0f.
	 */
	static public float GetFloat(byte[] arr, int startIndex) {
		int bit24 = (arr[startIndex] & 0xFF);
		int bit16 = ((arr[startIndex + 1] & 0xFF) << 8);
		int bit8 = ((arr[startIndex + 2] & 0xFF) << 16);
		int bit0 = ((arr[startIndex + 3] & 0xFF) << 24);

		int nValue = bit0 | bit8 | bit16 | bit24;
		float value = Float.intBitsToFloat(nValue);

		return value;
	}

	static public int GetInt(byte[] arr, int startIndex) {
		int bit24 = (arr[startIndex] & 0xFF);
		int bit16 = ((arr[startIndex + 1] & 0xFF) << 8);
		int bit8 = ((arr[startIndex + 2] & 0xFF) << 16);
		int bit0 = ((arr[startIndex + 3] & 0xFF) << 24);

		int value = bit0 | bit8 | bit16 | bit24;

		return value;
	}

	/**
	 * Example: b 0x10, g 0x20, r 0x30, a 0xFF give 0xFF102030, alpha in the top byte and red in
	 * the lowest.
	 */
	static public int GetColor(byte b, byte g, byte r, byte a) {
		// [Alpha Blue Green Red]
		return (r & 0xFF) | ((a & 0xFF) << 24) | ((g & 0xFF) << 8)
				| ((b & 0xFF) << 16);
	}

	/**
	 * Scratch array reused by every SetMatrix call.
	 */
	static float []sMatrix = new float[9];
	/**
	 * Reads six floats (24 bytes) in the order scale x, skew y, skew x, scale y, translate x,
	 * translate y, places each at its Android row-major index, and fixes the last row to 0, 0, 1.
	 */
	static public void SetMatrix(Matrix matrix, byte[] byMatrix, int startIndex) {
		sMatrix[0] = GetFloat(byMatrix, startIndex + 0);
		sMatrix[3] = GetFloat(byMatrix, startIndex + 4);
		
		sMatrix[1] = GetFloat(byMatrix, startIndex + 8);
		sMatrix[4] = GetFloat(byMatrix, startIndex + 12);
		
		sMatrix[2] = GetFloat(byMatrix, startIndex + 16);
		sMatrix[5] = GetFloat(byMatrix, startIndex + 20);
		
		sMatrix[6] = 0;
		sMatrix[7] = 0;
		sMatrix[8] = 1;
		
		matrix.setValues(sMatrix);
	}

	static public void SetPoint(Point pt, byte[] byCoord, int startIndex) {
		pt.set((int)GetFloat(byCoord, startIndex), (int)GetFloat(byCoord, startIndex + 4));
	}
	
	/**
	 * Reads x, y, width and height, each cast toward zero; e.g. 10, 20, 30, 40 becomes left 10,
	 * top 20, right 40, bottom 60.
	 */
	static public void SetRect(Rect rect, byte[] byCoord, int startIndex) {
		int x = (int)GetFloat(byCoord, startIndex);
		int y = (int)GetFloat(byCoord, startIndex + 4);
		
		int cx = (int)GetFloat(byCoord, startIndex + 8);
		int cy = (int)GetFloat(byCoord, startIndex + 12);
		
		rect.set(x, y, x + cx, y + cy);	
	}
}

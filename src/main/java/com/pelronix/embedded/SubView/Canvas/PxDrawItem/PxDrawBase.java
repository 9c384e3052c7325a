/*
 * Reads draw-item fields out of a byte buffer through one shared cursor. Reset marks where a
 * record starts. Each Parse method reads one field of fixed width at mOffset and moves the cursor
 * past it. GetOffsetLength then gives the bytes used since Reset, so callers must parse fields in
 * the buffer's own order.
 */
package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.pelronix.embedded.SubView.Canvas.PxDrawUtil;

public class PxDrawBase {
    public class SliceImage {
        public BorderImageRepeatType repeat = BorderImageRepeatType.Repeat;
    	public BorderImageModel model = BorderImageModel.Fill;
    	public int sliceTopX = 0;
    	public int sliceTopY = 0;
    	public int sliceBottomX = 0;
    	public int sliceBottomY = 0;

    	SliceImage() {}
	}

	/**
	 * Read cursor that every Parse method advances; mStart keeps the record start set by Reset.
	 */
	protected int mOffset = 0;
	protected int mStart = 0;
	
	protected int GetOffsetLength()
	{
		return mOffset - mStart;
	}

	protected byte ParseByte(byte[] src)
	{
		return src[mOffset++];
	}

	protected int ParseColor(byte[] src)
	{
		// Color bytes arrive as b, g, r, a and are reordered before PxDrawUtil.GetColor combines
		// them.
		byte b = src[mOffset++];
		byte g = src[mOffset++];
		byte r = src[mOffset++];
		byte a = src[mOffset++];
		return PxDrawUtil.GetColor(r, g, b, a);
	}

	protected void ParseColor(int[] colors, byte[] src)
	{
		// Reads four colors back to back, 16 bytes in all.
		for (int i = 0; i < 4; i++)
		{
			colors[i] = ParseColor(src);
		}
	}
	
	protected float ParseFloat(byte[] src)
	{
		float value = PxDrawUtil.GetFloat(src, mOffset);
		mOffset += 4;
		return value;
	}

	/**
	 * Reads 18 bytes: four 4-byte ints, a model byte, a repeat byte and two skipped bytes.
	 */
	protected void ParseImageSlice(byte[] src, SliceImage sliceImage)
	{
		sliceImage.sliceTopX = PxDrawUtil.GetInt(src, mOffset);
		mOffset += 4;
		sliceImage.sliceTopY = PxDrawUtil.GetInt(src, mOffset);
		mOffset += 4;
		sliceImage.sliceBottomX = PxDrawUtil.GetInt(src, mOffset);
		mOffset += 4;
		sliceImage.sliceBottomY = PxDrawUtil.GetInt(src, mOffset);
		mOffset += 4;
		
		//Parse the repeat and model
		sliceImage.model = BorderImageModel.values()[src[mOffset++]];
		sliceImage.repeat = BorderImageRepeatType.values()[src[mOffset++]];
		mOffset += 2;
	}
	
	protected int ParseInt(byte[] src)
	{
		int value = PxDrawUtil.GetInt(src, mOffset);
		mOffset += 4;
		return value;
	}

	protected int ParseLineType(byte[] src)
	{
		// Moves past the 4-byte field and always returns 0.
		mOffset += 4;//line type is skipped, not parsed
		return 0;
	}

	protected void ParseMatrix(Matrix matrix, byte[] src)
	{
		PxDrawUtil.SetMatrix(matrix, src, mOffset);
		// The matrix field takes 24 bytes.
		mOffset += 24;
	}

	protected void ParsePoint(float[] points, byte[] src)
	{
		for(int i = 0; i < 2; i++) {
			points[i] = ParseFloat(src);
		}
	}

	protected void ParseRadius(float[] radform, byte[] src) {
		// Eight floats fill radform, 32 bytes.
		for (int i = 0; i < 8; i++) {
			radform[i] = ParseFloat(src);
		}
	}

	protected void ParseRect(Rect rect, byte[] src)
	{
		PxDrawUtil.SetRect(rect, src, mOffset);
		mOffset += 16;
	}

	protected void ParseWidth(int[] width, byte[] src)
	{
		for (int i = 0; i < 4; i++)
		{
			width[i] = ParseInt(src);
		}
	}

	/**
	 * Call this before parsing a record, or GetOffsetLength counts from the wrong start.
	 */
	protected void Reset(int offset)
	{
		mOffset = offset;
		mStart = offset;
	}

	enum BorderImageModel {
		Fill,
		Border,
	}

	enum BorderImageRepeatType {
		Stretch,
		Repeat,
	}
}

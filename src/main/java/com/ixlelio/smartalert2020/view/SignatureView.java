/*
 * Captures a hand-drawn signature into an offscreen bitmap. Touch down starts a path, moves extend
 * it with smoothed curves, and touch up commits it to the bitmap through signatureCanvas and then
 * clears it. onDraw paints white, then the stored bitmap, then the path in progress. The first
 * bitmap is created in onSizeChanged, which also records offsetSize; the rebuild methods size
 * their bitmaps as the screen width by the screen height minus that offset. Every bitmap
 * replacement builds a new Canvas so signatureCanvas keeps drawing into the current bitmap.
 */
package com.ixlelio.smartalert2020.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import unnamed.BitmapUtils;

public class SignatureView extends View {
	public Paint 			strokePaint;
	public Paint 			bitmapPaint;
	public Path 			path;

	public Context 		context;
	public int 			offsetSize;
	public float			lastX;
	public float			lastY;
	public Bitmap			signatureBitmap;
	public Canvas			signatureCanvas;
	
	public DisplayMetrics 	displayMetrics;

	public SignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setColor(Color.BLACK);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeWidth(11);
		
		displayMetrics	= context.getResources().getDisplayMetrics();	
		
		path 		= new Path();
		bitmapPaint = new Paint(Paint.DITHER_FLAG);		
	}

	public int getOffSetSize() {
		return offsetSize;
	}
	
	public Bitmap getSignatureBitmap() {
		return signatureBitmap;
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);		
		canvas.drawBitmap(signatureBitmap, 0, 0, bitmapPaint);
		canvas.drawPath(path, strokePaint);

		// Draws in the canvas associated with the signature bitmap.
		signatureCanvas.drawPath(path, strokePaint);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Creates the signature bitmap which is used for store the written image.
		if(signatureBitmap == null){
			if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				// In portrait, the offset is the screen height minus the view height, for example
				// 1920 − 1700 = 220.
				offsetSize = context.getResources().getDisplayMetrics().heightPixels - h;
			}else {
				offsetSize = context.getResources().getDisplayMetrics().widthPixels - w;
			}
			// Created only on the first size change; later size changes keep the existing bitmap
			// and what is drawn on it.
			signatureBitmap		= Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
			signatureCanvas 	= new Canvas(signatureBitmap);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Gets the X value where touch.
		float x = event.getX();
		float y = event.getY();

		// Determine the users action when touching.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// when user presses the screen, starts the write path.
			startPath(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			//checks if the surface is being moved.
			extendPath(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// Ends the current write path.
			endPath();
			invalidate();
			break;
		}
		return true;
	}
	
	public void setOffSetSize(int offSetSize){
		this.offsetSize = offSetSize;
	}
	

	public void updateDrawBitmapOnScreenChange(){
		// The scaled copy is made from the old bitmap before that bitmap is passed to recycle. The
		// canvas is then rebuilt so drawing goes into the new bitmap.
		Bitmap tmpBitmap = Bitmap.createScaledBitmap(signatureBitmap, displayMetrics.widthPixels, 
				displayMetrics.heightPixels - offsetSize, false);
		
		BitmapUtils.recycle(signatureBitmap);
		
		signatureBitmap = tmpBitmap;
		signatureCanvas = new Canvas(signatureBitmap);
		
		invalidate();
	}
	
	public void setSignatureBitmap(Bitmap bitmap) {
		signatureBitmap = bitmap;
		signatureCanvas = new Canvas(signatureBitmap);
		
		invalidate();
	}
	
	/**
	 * Creates the bitmap used for drawing the signature.
	 */
	public void createSignatureBitmap(){
		signatureBitmap = Bitmap.createBitmap(displayMetrics.widthPixels, displayMetrics.heightPixels - offsetSize, Bitmap.Config.ARGB_4444);
		signatureCanvas = new Canvas(signatureBitmap);		
		invalidate();
	}


	public final void startPath(float x, float y) {
		path.reset();
		path.moveTo(x, y);		
		lastX = x;
		lastY = y;
	}
	
	public final void extendPath(float x, float y) {
		float dx = Math.abs(x - lastX);
		float dy = Math.abs(y - lastY);
		// Moves under 4 pixels on both axes are ignored. From (10, 10), a move to (12, 13) adds
		// nothing, while (16, 10) adds a curve with control point (10, 10) ending at (13, 10).
		if (dx >= 4 || dy >= 4) {
			// Ending each segment at the midpoint, with the previous touch point as control,
			// smooths the stroke. lastX and lastY keep the raw touch point.
			path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			lastX = x;
			lastY = y;
		}
	}
	
	public final void endPath() {
		// Closes the gap from the last midpoint to the last accepted touch point before
		// committing. signatureCanvas must already exist at this point.
		path.lineTo(lastX, lastY);
		signatureCanvas.drawPath(path, strokePaint);
		path.reset();
	}
}

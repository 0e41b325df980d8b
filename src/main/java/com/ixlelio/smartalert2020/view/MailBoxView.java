/*
 * Paints a single MailBox as a graphic with four parts: a background image, a mail slot that fills
 * green when mail is waiting, a package icon that fills green when a package is waiting, and a
 * bordered green label showing the box number. Every shape is computed from the current view width
 * and height on each draw, so the picture scales with the view. toggleLetters and togglePackages
 * flip a flag on the shared MailBox and post a message whose handler invalidates the view, while
 * setMailBox invalidates directly. Touches only record which of three regions was hit and then
 * defer to View, so click listeners can read getWhichRegionClick afterwards.
 */
package com.ixlelio.smartalert2020.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.ixlelio.smartalert2020.R;

import unnamed.DisplayUtils;
import unnamed.MailBox;

public class MailBoxView extends View{
	/**
	 * While this is null, onDraw paints nothing, and the toggles change nothing but still trigger
	 * a redraw.
	 */
	public MailBox mailBox;
	public static int REGION_LEFT   = 1;
	public static int REGION_RIGHT  = 2;
	public static int REGION_BOTTOM = 3;
	public int width;
	public int height;
	public Bitmap mailBoxBitmap;
	public Paint mPaint;
	/**
	 * Set once in the constructor from screen density, then overwritten in onDraw for box numbers
	 * of up to 15 characters. Longer numbers keep whatever size the previous draw or the
	 * constructor left.
	 */
	public float textSize = 23.0f;
	/**
	 * Zero until the first touch, then one of the REGION constants.
	 */
	public int whichRegionClick = 0;
	public DisplayMetrics dMetrics;

	// Handler that redraws the view after a toggle.
	public Handler handler = new Handler() {
		// Runs on the looper of the thread that built the view, which the no-argument Handler
		// constructor binds to. As a result, invalidate happens there even when a toggle is called
		// from another thread.
		public void handleMessage(Message m) {
			if (m.what == 1) {
				invalidate();
			}
		}
	};
	
	public void toggleLetters() {
		if(mailBox != null) mailBox.setHaveMail(!mailBox.isHaveMail());
		handler.obtainMessage(1).sendToTarget();
	}
		
	public void togglePackages() {
		if(mailBox != null) mailBox.setHavePackage(!mailBox.isHavePackage());
		handler.obtainMessage(1).sendToTarget();
	}
	
	public MailBoxView(Context context, AttributeSet atts) {
		super(context, atts);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int dpWidth = DisplayUtils.pxToDp(context, dm.widthPixels);
		int dpHeight = DisplayUtils.pxToDp(context, dm.heightPixels);
		dMetrics = context.getResources().getDisplayMetrics();
		double diagonal = Math.sqrt(Math.pow(dpWidth, 2) + Math.pow(dpHeight, 2));
		
		// Densities above 3.0 keep the field's initial value of 23.
		if(dMetrics.density < 1.0){
			textSize = 19f;
		}else if(dMetrics.density <= 2.0){
			textSize = 23f;
		}else if(dMetrics.density <= 3.0){
			textSize = 45f;
		}
		
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
        mPaint.setARGB(255, 255, 255, 0);
		mailBoxBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mailbox_black_image);
				
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			// Forces software rendering for this view. The call is guarded because setLayerType
			// exists only from API 11.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	
	public MailBox getMailBox() {
		return mailBox;
	}

	public int getWhichRegionClick() {
		return whichRegionClick;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		width = getWidth();
		height = getHeight();
		
		if(mailBox == null) return;
		
		// Draw the mailbox image as a background.
		RectF dstRect = new RectF(0, 0, width, height);
		// A null source rectangle stretches the whole bitmap to fill the view.
		canvas.drawBitmap(mailBoxBitmap, null, dstRect, mPaint);
		
		// Start position of the mail slot is x = width / 8 and y = height / 6.8.
		mPaint.setColor(Color.BLACK);
		float top = height / 6.8f; // y position
		// width / 8 is integer division before the float conversion, so a width of 805 gives 100,
		// not 100.625.
		float left = width / 8; // x position
		// With a height of 680 the slot top is 100 and the slot is 200 tall; with a width of 800
		// it starts at x 100 and is about 277 wide.
		float h = (float)(height / 3.4); // height span
		float w = (float)(width / 2.89); // + x value 

		// Draw the outline of the mail slot.
		canvas.drawLine(left, top, left, top + h, mPaint);
		canvas.drawLine(left, top, left + w, top, mPaint);
		canvas.drawLine(left + w, top, left + w, top + h, mPaint);
		canvas.drawLine(left, top + h, left + w, top + h, mPaint);

		if (mailBox.isHaveMail()) {
			// Show a SOLID GREEN region inside the mail box to indicate mail waiting.
			RectF rectangle = new RectF(left + 1, top + 1, left + w - 1, top + h - 1);
			// The fill is inset by one pixel on each side so the black outline stays visible. It
			// is painted before the diagonal lines so those are drawn on top of the green.
			mPaint.setARGB(255, 0, 255, 0);
            canvas.drawRect(rectangle, mPaint);
            mPaint.setColor(Color.BLACK);
		}
		
		// Draw the bent corners.
		canvas.drawLine(left, top, (float)(left + 0.5 * w), 
				(float)(top + 0.75 * h), mPaint);
		// The two upper diagonals meet at the slot's horizontal middle, three quarters of the way
		// down. The lower pair stop at about a third of the width in from each side.
		canvas.drawLine(left + w, top, (float)(left + 0.5 * w),
				(float)(top + 0.75 * h), mPaint);
		canvas.drawLine(left, top + h, (float)(left + 0.325 * w),
				(float)(top + h * 0.4875), mPaint);		
		canvas.drawLine(left + w, top + h, (float)(left + w - 0.325 * w),
				(float)(top + h * 0.4875), mPaint);		

		// Draw small box for the package waiting indicator.
		float side = h / 1.333f; // side length of the package indicator
		// The package icon sits right of the slot, with its top point at x = left + 1.8 w and y =
		// top / 2. Its edges are three quarters of the slot height long.
		float centerX = left + w + w / 1.25f;
		float centerY = top / 2;
		float step = side / 7.5f;
		float stem = step * 6;

		// Recalculate height and width for the little hexagon. Start point is 
		//   top middle point and going along clockwise.
		float sLeftInsetX =  (float)(centerX - side * 0.8660249710083008);
		// Offsetting by side × 0.866 across and side × 0.5 down puts each side point at a distance
		// of side from the top point, since 0.866² + 0.5² ≈ 1.
		float sRightInsetX = (float)(centerX + side * 0.8660249710083008);
		float sMiddleY = (float)(centerY + side * 0.5);
				
		if(mailBox.isHavePackage()){
			// Color in the small hexagon.
            mPaint.setARGB(255, 0, 255, 0);
 			
            // The fill traces just inside the outline drawn below, shifted by one to four pixels.
            // It is drawn first so the black outline lands over its edges.
            final Path path = new Path();
            path.moveTo(centerX, centerY + 1);
            path.lineTo(sRightInsetX - 1, sMiddleY);
            float innerRightX = sRightInsetX - step;
            float innerY = step * 2 + sMiddleY;
            path.lineTo(innerRightX + 1 - 1, innerY - 1);
            path.lineTo(innerRightX - 1 - 1, innerY);
            float lowerY = innerY + stem - 5;
            path.lineTo(innerRightX - 1 - 2 - 1, lowerY);
            path.lineTo(centerX, centerY + side + stem - 1);
            float innerLeftX = sLeftInsetX + step;
            path.lineTo(innerLeftX + 1 + 2 + 1, lowerY);
            path.lineTo(innerLeftX + 1 + 1, innerY);
            path.lineTo(innerLeftX - 1 + 1, innerY);
            path.lineTo(sLeftInsetX + 1, sMiddleY);
            path.lineTo(centerX, centerY + 1);
            path.close();

            canvas.drawPath(path, mPaint);
            mPaint.setColor(Color.BLACK);
		}

		// Draw the package tracking waiting indication.
		canvas.drawLine(centerX, centerY, sLeftInsetX, sMiddleY, mPaint);
		// Lines from the top point to both side points, and from there to the point at centerY +
		// side, form the icon's upper diamond.
		canvas.drawLine(centerX, centerY, sRightInsetX, sMiddleY, mPaint);
		canvas.drawLine(sLeftInsetX, sMiddleY, centerX, centerY + side,  mPaint);
		canvas.drawLine(sRightInsetX, sMiddleY, centerX,  centerY + side, mPaint);

		// step is side / 7.5 and stem is six steps. These lines and the ones below draw the icon's
		// lower faces down to centerY + side + stem.
		canvas.drawLine(sLeftInsetX, sMiddleY, sLeftInsetX + side / 7.5f - 1, sMiddleY + side / 7.5f * 2, mPaint);
		canvas.drawLine(sRightInsetX, sMiddleY, sRightInsetX - side / 7.5f + 1, sMiddleY + side / 7.5f * 2, mPaint);

		canvas.drawLine(sLeftInsetX + side / 7.5f - 1, sMiddleY + side / 7.5f * 2, centerX, centerY + side + step + 3, mPaint);
		canvas.drawLine(sRightInsetX - side / 7.5f + 1, sMiddleY + side / 7.5f * 2, centerX, centerY + side + step + 3, mPaint);

		canvas.drawLine(sLeftInsetX + side / 7.5f + 1, sMiddleY + side / 7.5f * 2,  
				sLeftInsetX + side / 7.5f + 1 + 2, sMiddleY + side / 7.5f * 2 + stem - 5, mPaint);
		canvas.drawLine(sRightInsetX - side / 7.5f - 1, sMiddleY + side / 7.5f * 2,  
				sRightInsetX - side / 7.5f - 1 - 2, sMiddleY + side / 7.5f * 2 + stem - 5, mPaint);

		canvas.drawLine(centerX, centerY + side, centerX, centerY + side + stem, mPaint);
		canvas.drawLine(sLeftInsetX + side / 7.5f + 1 + 2, sMiddleY + side / 7.5f * 2 + stem - 5, 
				centerX, centerY + side + stem, mPaint);
		canvas.drawLine(sRightInsetX - side / 7.5f - 1 - 2, sMiddleY + side / 7.5f * 2 + stem - 5, 
				centerX, centerY + side + stem, mPaint);

		// Draw a small green view along the same axis as the box number.
		float dpBoxLeftMargin = (float)(left * 0.75);
		// The label starts height / 13.6 below the icon's lowest point. It spans the width minus a
		// margin of 0.75 × left on each side and has the same height as the slot.
		float dpBoxTopMargin = centerY + side + stem + height / 13.6f;
		float dpBoxWidth = width - dpBoxLeftMargin * 2;
		float dpBoxHeight = h;

		RectF smallRectangle = new RectF(dpBoxLeftMargin, dpBoxTopMargin, dpBoxLeftMargin + dpBoxWidth, 
				dpBoxTopMargin + dpBoxHeight);
		// Drawn in black first; the green rectangle inset by 2 pixels then leaves a 2-pixel black
		// border.
		canvas.drawRect(smallRectangle, mPaint);

		mPaint.setARGB(255, 97, 189, 99);
        RectF smallRectangleGreenArea = new RectF(dpBoxLeftMargin + 2, dpBoxTopMargin + 2, 
        		dpBoxLeftMargin + dpBoxWidth - 2, dpBoxTopMargin + dpBoxHeight - 2);
        canvas.drawRect(smallRectangleGreenArea, mPaint);

		// Set font color back to white.
		mPaint.setColor(Color.WHITE);
		
		if(mailBox != null){
			// A length is never negative, so the first branch covers 0 to 6 characters and the
			// second 7 to 15. At density 2.0, "1234" gets size 60 and "1234567" gets 25.
			if(mailBox.getBoxNumber().length() >= 0 && mailBox.getBoxNumber().length() <= 6){
				//Set the text size for short BOX NUMBERS between 0 to 6 length
				if(dMetrics.density < 1.0){
					textSize = 23f;
				}else if(dMetrics.density <= 1.5){
					textSize = 30f;
				}
				else if(dMetrics.density <= 2.0){
					textSize = 60f;
				}
				else if(dMetrics.density <= 3.0){
					textSize = 65f;
				}
				else{
					textSize = 85f;
				}
			}else if(mailBox.getBoxNumber().length() > 6 && mailBox.getBoxNumber().length() <= 15){
				//Set the text size for medium BOX NUMBERS between 6 to 15 length
				if(dMetrics.density < 1.0){
		        	textSize = 23f;
		        }else if(dMetrics.density <= 1.5){
		        	textSize = 13f;
				}else if(dMetrics.density <= 2.0){
		        	textSize = 25f;
		        }else if(dMetrics.density <= 3.0){
		        	textSize = 45f;
		        }
		        else{
		        	textSize = 60f;
		        }
			}
		}
		
		// Draw the box number text to the green area.
		mPaint.setTextSize(textSize);
		final Path textPath = new Path();
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float textHeight = Math.abs(fm.top - fm.bottom);  // For single line text
        // Places the baseline so the text's top-to-bottom span is centered in the label. With a
        // label height of 200, text height of 60 and fm.bottom of 15, the baseline is 70 + 60 − 15
        // = 115 below the label top.
        float adjustedY = dpBoxTopMargin + 
           (dpBoxHeight - textHeight) / 2.0f + textHeight - fm.bottom;
        textPath.moveTo(dpBoxLeftMargin, adjustedY);
        // Both control points sit at the start and the end has the same y, so the curve is a
        // straight horizontal line across the label.
        textPath.cubicTo(dpBoxLeftMargin, adjustedY,  // First control point
        		dpBoxLeftMargin, adjustedY,           // Second control point
        		dpBoxLeftMargin + dpBoxWidth, adjustedY);  // point to move to
        // Centered alignment places the text around the midpoint of the path, so the number is
        // horizontally centered in the label.
        mPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawTextOnPath(mailBox.getBoxNumber(), textPath, 0, 0, mPaint);	

		// Restores the yellow set in the constructor, so the next draw starts with the same paint
		// color.
		mPaint.setARGB(255, 255, 255, 0);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float eventX = event.getX();
	    float eventY = event.getY();
	    
	    // The lower half is the bottom region, and the upper half splits at the vertical middle:
	    // in a 200 × 300 view, a touch at (150, 100) gives REGION_RIGHT. The width and height come
	    // from the last onDraw, so before the first draw they are 0 and any touch counts as
	    // REGION_BOTTOM.
	    if (eventY >= height/2.0f)   { whichRegionClick = REGION_BOTTOM; }
	    else if (eventX < width/2.0f) { whichRegionClick = REGION_LEFT; }
	    else                          { whichRegionClick = REGION_RIGHT; }
		
		// Returning the superclass result keeps View's click handling, so listeners fire after the
		// region has been recorded.
		return super.onTouchEvent(event);
	}
	
	public void setWhichRegionClick(int whichRegionClick) {
		this.whichRegionClick = whichRegionClick;
	}

	public void setMailBox(MailBox mailBox) {
		this.mailBox = mailBox;
		invalidate();
	}
	
}

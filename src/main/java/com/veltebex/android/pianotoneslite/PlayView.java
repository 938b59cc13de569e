/*
 * Draws a two-row keyboard and plays one pooled sound per touched key, with multi-touch tracking.
 * Touch coordinates map through keyAt and rawKeyAt to one of 26 key indices. The indices 0 to 25
 * select entries of soundIds, streamIds and keyPressed; keyPressed also drives the highlight
 * images drawn by onDraw. layoutKeyboard derives every pixel measure from the view size and a
 * width ratio. It is called from onMeasure and, in ratio mode, from horizontal drags that resize
 * the keyboard. While loading is set, drawing shows only black and touches are ignored;
 * startLoading sets that flag and runs a SoundLoadTask on loadThread.
 */
package com.veltebex.android.pianotoneslite;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.veltebex.android.motion.MotionEventCompat;

import java.util.Hashtable;

public class PlayView extends View {
    
   public PlayView(Context context, AttributeSet attrs) {
	   super(context, attrs);
   
       Resources r = context.getResources();
       this.keyboardDrawable = r.getDrawable(R.drawable.keyboard);
       this.keyboardDrawable.setBounds(0, 0, keyboardWidth, keyboardHeight);
       
       this.keyDownDrawables[0] = r.getDrawable(R.drawable.keydown0);
       this.keyDownDrawables[1] = r.getDrawable(R.drawable.keydown1);
       this.keyDownDrawables[2] = r.getDrawable(R.drawable.keydown2);
       this.keyDownDrawables[3] = r.getDrawable(R.drawable.keydown3);
       this.keyDownDrawables[4] = r.getDrawable(R.drawable.keydown4);
       this.keyDownDrawables[5] = r.getDrawable(R.drawable.keydown5);
       
       // All highlight images except the last get alpha 80; index 5 gets 120. Index 5 is the image
       // used for the keys that rawKeyAt returns from the upper half of a row.
       for(int i=0; i<this.keyDownDrawables.length-1; i++) {
    	   keyDownDrawables[i].setAlpha(80);
       }
       keyDownDrawables[5].setAlpha(120);
       this.setBackgroundColor(Color.BLACK);       
       this.paint = new Paint();
       this.paint.setAntiAlias(true);

       this.setFocusable(true);
       this.setFocusableInTouchMode(true);
   }
   
   /**
    * The bottom row uses the same slot layout shifted down by rowHeight, with 12 added to the
    * index. As a result, bottom-row keys 0 and 1 become indices 12 and 13, the same indices as the
    * top row's last two keys.
    */
   private int keyAt(int x, int y) {
       int key;
       if(y<=rowHeight){
    	   key = this.rawKeyAt(x, y);
       }
       else {
    	   key = this.rawKeyAt(x, y-rowHeight);
    	   
    	   if(key>=0) {
    		   key+=12;
    	   }
       }
	   
       return key;
   }
   
   private void layoutKeyboard(int width, int height, float ratio) {
	   // A ratio of 0 or less fits the keyboard to the full view width, and the resulting scale
	   // becomes ratioWScale. A positive ratio fixes the width at ratio times the drawable's
	   // intrinsic width. Height is always split evenly between the two rows.
	   if(ratio<=0) {
		   keyboardPixelWidth = width;
		   rowHeight = height / 2;
		   heightScale = (float)rowHeight / (float)keyboardDrawable.getIntrinsicHeight();
		   		   
		   pixelScale = (float)keyboardPixelWidth / (float)keyboardWidth;
		   ratioW = (float)keyboardPixelWidth / (float)keyboardDrawable.getIntrinsicWidth();
		   ratioWScale = ratioW;
	   }
	   else {
		   rowHeight = height / 2;
		   heightScale = (float)rowHeight / (float)keyboardDrawable.getIntrinsicHeight();
	       keyboardPixelWidth = Math.round(
	    		   ratio * keyboardDrawable.getIntrinsicWidth());	
	       pixelScale = (float)keyboardPixelWidth / (float)keyboardWidth;	       
	       ratioW = ratio;
	       ratioWScale = ratio;
	   }
	   
	   // The upper bound for drags in ratio mode: a ratio above this would make the keyboard wider
	   // than the view.
	   maxRatioW = (float)width / (float)keyboardDrawable.getIntrinsicWidth();   
	   
	   this.topRect = new Rect(0, 0, keyboardPixelWidth, rowHeight);
       this.bottomRect = new Rect(0, rowHeight, keyboardPixelWidth, rowHeight*2);
       
	   // Eight white-key slots share the width left after a scaled 32-unit strip. For example, if
	   // the drawable were 1280 wide and the view 1280 px at ratio 1, keyWidth = (1280 - 32) / 8 =
	   // 156.
	   keyWidth = (keyboardPixelWidth - (int)Math.ceil(keyStripWidth * ratioWScale)) / 8;
   }
   
   static final byte midiTemplate[] = {
       77, 84, 104, 100, 0, 0, 0, 6, 0, 1, 0, 2, 0, 120,
       77, 84, 114, 107, 0, 0, 0, 30, 0, -1, 3, 0, 0, -1, 81, 3, 7, -95, 32, 0, -1, 88, 4, 4, 2, 24, 8, 0, -1, 89, 2, 0,
       0, -125, 96, -1, 47, 0,
       77, 84, 114, 107, 0, 0, 0, 48, 0, -64, 1, 0, -112, 48, 100, 120, -80, 0, 0, 10, 32, 0, 20, 1, 0, 10, 7, 100, 10,
       10, 64, 10, 11, 127, 10, 64, 0, 10, 91, 40, 10, 93, 0, 10, 94, 0, -123, 100, -112, 48, 0, -125, 96, -1, 47, 0
   };
   
   private void handleTouchPointers(MotionEvent e) {
       int touchCount = MotionEventCompat.getPointerCount(e);
	   for(int i=0; i<touchCount; i++){
		   int pointerID = MotionEventCompat.getPointerId(e, i);
		   // Pointers are tracked by id, not by index, because indices shift when other fingers
		   // lift.
		   TouchPoint point = (TouchPoint)activePointers.get(pointerID);
		   if(point!=null){
			   point.x = MotionEventCompat.getX(e, i);
			   point.y = MotionEventCompat.getY(e, i);
			   
			   int key = keyAt((int)point.x, (int)point.y);
			   // When a finger slides onto another key, the old key's stream stops here and the
			   // new key starts in the block below.
			   if(key!=point.key) {
				   if(point.key>=0) {
					   stopKey(point.key);
				   }
				   point.key = key;
			   }
		   }
		   else {
			   point = new TouchPoint(this,
					   MotionEventCompat.getX(e, i),
					   MotionEventCompat.getY(e, i));
			   
			   activePointers.put(pointerID, point);
			   point.key = keyAt((int)point.x, (int)point.y);
		   }
		   // keyPressed prevents a held key from retriggering on every move, so two fingers on one
		   // key share a single stream.
		   if(point.key>=0 && !this.keyPressed[point.key]){
		       streamIds[point.key]=soundPool.play(soundIds[point.key],
		    		                                   1.0f, 1.0f, 1, 0, 1.0f);		       
		       this.keyPressed[point.key] = true;
		   }
	   }
   }
   
   /**
    * Returns 26 consecutive values starting at 12*(octave+1). The default branch, which includes
    * octave 4, starts at 60, which fits the same pattern.
    */
   static byte[] keys(int octave) {
	   byte[] allKeys;
	   switch(octave) {
	   case 0:
		   allKeys = new byte[]{12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37};
	       break;
	   case 1:
		   allKeys = new byte[]{24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49};
	       break;
	   case 2:
		   allKeys = new byte[]{36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61};
	       break;
	   case 3:
		   allKeys = new byte[]{48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73};
	   	   break;
	   case 5:
		   allKeys = new byte[]{72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 96, 97};
	   	   break;
	   case 6:
		   allKeys = new byte[]{84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 96, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109};
	   	   break;
	   case 7:
		   allKeys = new byte[]{96, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 121};
	   	   break;
	   default:
		   allKeys = new byte[]{60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85};
		   break;
	   }
	   
	   return allKeys;
   }
   
   // Maps a point inside one keyboard row to a key index; -1 where no key is hit.
   private int rawKeyAt(int x, int y) {
       int key;
       // Relies on keyWidth being set by layoutKeyboard; a zero keyWidth would make this division
       // fail.
       int ox = x / keyWidth;
       // The upper half of a row holds the keys that split a slot at its midpoint. For example,
       // with keyWidth 100, x=140 gives slot 1 with offset 40 < 50, so key 1, while x=160 gives
       // key 3. The lower half maps each slot to one fixed key.
       if(y<=rowHeight/2){
	       switch(ox){
	       case 0:
	           key = 1;
		       break;
	       case 1:
	           key = (x - (keyWidth*1)) < (keyWidth/2)?1:3;
		       break;
	       case 2:
	           key = (x - (keyWidth*2)) < (keyWidth/2)?3:-1;
		       break;
	       case 3:
	           key = (x - (keyWidth*3)) > (keyWidth/2)?6:-1;
		       break;
	       case 4:
	           key = (x - (keyWidth*4)) < (keyWidth/2)?6:8;
		       break;
	       case 5:
	           key = (x - (keyWidth*5)) < (keyWidth/2)?8:10;
		       break;
	       case 6:
	           key = (x - (keyWidth*6)) < (keyWidth/2)?10:-1;
		       break;
	       case 7:
	           key = 13;
		       break;
	       default:
		       key=-1;
		       break;
	       }
       }
       else
       {
	       switch(ox){
	       case 0:
	           key = 0;
	           break;
	       case 1:
	           key = 2;
		       break;
	       case 2:
	           key = 4;
		       break;
	       case 3:
	           key = 5;
		       break;
	       case 4:
	           key = 7;
		       break;
	       case 5:
	           key = 9;
		       break;
	       case 6:
	           key = 11;
		       break;
	       case 7:
	           key = 12;
		       break;
	       default:
		       key=-1;
		       break;
	       }
       }
       return key;
   }
   
   private void stopKey(int sound) {
       // streamIds holds the stream from the last play of this key; the flag is cleared so the key
       // can sound again.
       soundPool.stop(streamIds[sound]);
       this.keyPressed[sound] = false;
   }

   final void unloadSounds() {
   	   // The null check makes repeated calls harmless, because the field is cleared after the pool
   	   // is released.
   	   if (this.soundPool != null) {
   		   SoundPool sp = this.soundPool;
   		   for (int counter = 0; counter < soundIds.length; counter++) {
   			   soundPool.unload(soundIds[counter]);
   		   }
   		   sp.release();
   		   this.soundPool = null;
   	   }
   }
   
   protected final void pauseSounds() {
       if (this.loading) {
   		   this.unloadSounds();
   	   }
   }
   
   protected final void setRatioScale(float scale) {
	   this.ratioWScale = scale;	   
   }
   
   /**
    * Sets loading before the thread starts, so onDraw and onTouchEvent already ignore the view
    * while the task runs.
    */
   protected final void startLoading(MainActivity owner) {
	   owner.dismissProgress();
	   owner.showProgress();
	   this.loading = true;
	   
	   this.loadThread = new Thread(new SoundLoadTask(this, owner));
	   this.loadThread.start();
   }
   
   protected final void setRatioMode(boolean ratioMode) {
	   this.ratioMode = ratioMode;
	   // postInvalidate lets this be called off the UI thread.
	   postInvalidate(); 
   }
   
   protected final void stopSounds() {
	   if (this.loading) {
		   this.unloadSounds();
	   }
   }
   
   protected final void releaseSounds() {
	   this.unloadSounds();
   }
   
   protected final float getRatioScale() {
	   return this.ratioWScale;
   }
   
   @Override
   protected void onDraw(Canvas canvas) {
	   canvas.drawColor(Color.BLACK);

	   // Nothing but the black background is drawn until sounds are loaded, the view has been
	   // measured, and loading has not failed.
	   if(this.loading)
		   return;
	   
	   if(!this.measured)
		   return;
	   
	   if(this.loadFailed)
		   return;
	   
	   // The two ratio-mode images are loaded once, on first use, and centered in the view at
	   // their intrinsic size.
	   if(ratioMode && ratioWDrawable==null){
		   Resources r = this.getContext().getResources();
	       this.ratioFrameDrawable = r.getDrawable(R.drawable.ratio_frame); 
	       int intrinsicWidth = this.ratioFrameDrawable.getIntrinsicWidth();
	       int intrinsicHeight = this.ratioFrameDrawable.getIntrinsicHeight();
	       int left = (this.getWidth()-intrinsicWidth)/2;
	       int top = (this.getHeight()-intrinsicHeight)/2;
	       this.ratioFrameDrawable.setBounds(left, top, left + intrinsicWidth, top + intrinsicHeight);
	       this.ratioFrameDrawable.setAlpha(120);		   
		   this.ratioWDrawable = r.getDrawable(R.drawable.ratio_w);
	       intrinsicWidth = this.ratioWDrawable.getIntrinsicWidth();
	       intrinsicHeight = this.ratioWDrawable.getIntrinsicHeight();
	       left = (this.getWidth()-intrinsicWidth)/2;
	       top = (this.getHeight()-intrinsicHeight)/2;
	       this.ratioWDrawable.setBounds(left, top, left + intrinsicWidth, top + intrinsicHeight);
	   }
	   
	   // One keyboard image is reused for both rows by changing its bounds between the two draw
	   // calls.
	   this.keyboardDrawable.setBounds(topRect);
	   this.keyboardDrawable.draw(canvas);
       this.keyboardDrawable.setBounds(bottomRect);
	   this.keyboardDrawable.draw(canvas);

	   if(!ratioMode) {
		   // Top-row highlights cover indices 0 to 13. keyOffsets are in 1280-unit keyboard
		   // coordinates, and pixelScale converts them to view pixels.
		   for(int index=0; index<14; index++) {
			   if(this.keyPressed[index]){
				   float pixelOffset = keyOffsets[index] * pixelScale;
		           this.keyDownDrawables[keyImageIndex[index]].setBounds(
						   (int)Math.ceil(pixelOffset), 0,
						   (int)Math.ceil(pixelOffset + this.keyDownDrawables[keyImageIndex[index]].getIntrinsicWidth() * ratioW),
						   Math.round(this.keyDownDrawables[keyImageIndex[index]].getIntrinsicHeight() * heightScale));
		           this.keyDownDrawables[keyImageIndex[index]].draw(canvas);
			   }
		   }
	   
	       int rowTop = rowHeight;
		   // Bottom-row index i uses table entry i+2. For example, index 12 uses entry 14, whose
		   // offset is 1, which is the first slot of the row. Indices 12 and 13 are drawn in both
		   // rows.
		   for(int index=12; index<26; index++) {
			   if(this.keyPressed[index]){			   
				   float pixelOffset = keyOffsets[index+2] * pixelScale;
		           this.keyDownDrawables[keyImageIndex[index+2]].setBounds(
						   (int)Math.ceil(pixelOffset),
						   rowTop,
						   (int)(pixelOffset + Math.ceil(this.keyDownDrawables[keyImageIndex[index+2]].getIntrinsicWidth() * ratioW)),
						   rowTop + Math.round(this.keyDownDrawables[keyImageIndex[index+2]].getIntrinsicHeight() * heightScale));
		           this.keyDownDrawables[keyImageIndex[index+2]].draw(canvas);
			   }
		   }	   	  	   	  
	   }
	   else {
		   this.ratioFrameDrawable.draw(canvas);
		   this.ratioWDrawable.draw(canvas);
	   }
   }
   
   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
   	   int widthSpecSize =  MeasureSpec.getSize(widthMeasureSpec);
   	   int heightSpecSize =  MeasureSpec.getSize(heightMeasureSpec);
   	   // The spec sizes are used whatever the measure mode, and measured is set only after the
   	   // layout fields exist, because onDraw and rawKeyAt depend on them.
   	   layoutKeyboard(widthSpecSize, heightSpecSize, this.ratioWScale); 
   	   this.measured = true;
   	   super.onMeasure(widthMeasureSpec, heightMeasureSpec);
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
       if(this.loading)
       	   return true;

       int action = event.getAction();
       int actionCode = action & MotionEventCompat.actionMask; 	   

       float ratioScale;       
       if(ratioMode) {
    	   switch(actionCode){
			case MotionEvent.ACTION_DOWN:
			    touchDownX = event.getX();       
			    startRatioW = this.ratioW;
			    break;
			case MotionEvent.ACTION_UP:
			    break;
			case MotionEvent.ACTION_MOVE:
			    float x = event.getX();
			    // The drag distance is measured in intrinsic-width units. For example, with a
			    // start ratio of 1.0, a 320 px drag and a drawable 1280 wide, the ratio becomes
			    // 1.25. Values above maxRatioW are clamped; values at or below heightScale/2 are
			    // ignored.
			    ratioScale = this.startRatioW + (x - touchDownX) / (float)keyboardDrawable.getIntrinsicWidth();
			    
			    if(ratioScale <= this.maxRatioW && ratioScale > this.heightScale/2 ){
			    	layoutKeyboard(this.getWidth(), this.getHeight(), ratioScale);
				    invalidate();
			    }
			    else if(ratioScale > this.maxRatioW){	    	
			    	layoutKeyboard(this.getWidth(), this.getHeight(), this.maxRatioW);
				    invalidate();			    	
			    }
			    break;
    	   }
       }
       else {
    	   int pointerId; 
       
           switch(actionCode){
           case MotionEvent.ACTION_DOWN:
               handleTouchPointers(event);
               invalidate();
    	       break;
           // For each pointer, this stops both the key at its last tracked position and the key
           // under the release point, then drops the pointer with id index 0 from the map.
           case MotionEvent.ACTION_UP:
        	   int touchCount = MotionEventCompat.getPointerCount(event);
        	   for(int i=0; i<touchCount; i++) {
        		   pointerId = MotionEventCompat.getPointerId(event, i);
        		   
        		   TouchPoint point = (TouchPoint)this.activePointers.get(pointerId);  
        		
        		   if(point!=null) {
                       int key = keyAt((int)point.x, (int)point.y);
                       if(key>=0) {
                		   stopKey(key);
                       }
                   }
        		   int key = keyAt((int)MotionEventCompat.getX(event, i),
        				          (int)MotionEventCompat.getY(event, i));
        		   if(key>=0){
        			   stopKey(key);
        		   }
        	   }
        	   this.activePointers.remove(
        			   Integer.valueOf(MotionEventCompat.getPointerId(event, 0)));
        	   invalidate();
               break;
           case MotionEvent.ACTION_MOVE:
               handleTouchPointers(event);
               invalidate();
    	       break;
           case MotionEvent.ACTION_CANCEL:
	           // A cancelled gesture stops every sounding key and forgets all pointers.
	           for(int i=0; i<26; i++){		       		   
		           if(this.keyPressed[i])	           
		               this.stopKey(i);
		       }
	           this.activePointers.clear();
	           invalidate();
    	       break;
           default:
        	   if(actionCode  == MotionEventCompat.actionPointerDown ){
        	       handleTouchPointers(event);
                   invalidate();
        	   }
        	   else if(actionCode == MotionEventCompat.actionPointerUp) {
        		       		          	       
        		   // The index of the lifted pointer is packed into the action bits and must be
        		   // extracted before its id can be looked up.
        		   int pointerIndex = (action & MotionEventCompat.actionPointerIndexMask) >> MotionEventCompat.actionPointerIndexShift;
        		   pointerId = MotionEventCompat.getPointerId(event, pointerIndex);
        		   TouchPoint point = (TouchPoint)this.activePointers.get(pointerId);  
        		   if(point!=null) {
                       int key = keyAt((int)point.x, (int)point.y);
                       if(key>=0) {
                          stopKey(key);
                       }
        		   }
        		   int key = keyAt((int)MotionEventCompat.getX(event, pointerIndex),
				                   (int)MotionEventCompat.getY(event, pointerIndex));
        		   if(key>=0) {
        			   this.activePointers.remove(Integer.valueOf(pointerId));
        			   stopKey(key);
        		   }        		     		   
        	   }
        	   break;         
           } 
       }
       return true;
   }
   	   
   int octave;
   private final int firstKey=0;
   private final int octaveSize=12;
   Handler handler = new SoundErrorHandler(this);
   /**
    * Indexed by key 0 to 25, like keyPressed and soundIds; each holds the stream from the key's
    * most recent play.
    */
   private int[] streamIds = new int[26];
   boolean[] keyPressed = new boolean[26];
   SoundPool soundPool;
   int[] soundIds = new int[26];
   int tone = -1;
   boolean percussion = false;
   boolean loadFailed = false;
   /**
    * Maps a pointer id (boxed Integer) to the TouchPoint holding its last position and key.
    */
   Hashtable activePointers = new Hashtable();
   private float touchDownX = 0;

   private Paint paint;
   private Drawable[] keyDownDrawables = new Drawable[6]; 
   private Drawable ratioWDrawable = null;
   private Drawable ratioFrameDrawable = null;
   private Drawable keyboardDrawable;

   /**
    * The reference coordinate space for keyOffsets: pixelScale = keyboardPixelWidth / 1280.
    */
   private final int keyboardWidth = 1280;
   private final int keyboardHeight = 400;
   private final int keyStripWidth = 32;   
   private int keyboardPixelWidth = 0;
   private int rowHeight = 0;
   private int keyWidth = 0;
   
   private float pixelScale = 1.0f;
   private float ratioW = 1.0f;
   private float heightScale = 1.0f;
   private boolean measured = false;
   /**
    * Persisted by MainActivity.saveSettings. A value of 0 means fit to width until layoutKeyboard
    * replaces it with the computed scale.
    */
   private float ratioWScale = 0f;
   private float maxRatioW = 1f;
   protected boolean loading = true;
   protected Thread loadThread = null;
   private Rect topRect=null;
   private Rect bottomRect=null;   
   private boolean ratioMode=false;
   private float startRatioW=0;
   
   /**
    * Fourteen entries per row, repeated, so the bottom-row lookups at index+2 stay in range up to
    * index 27.
    */
   private final int[] keyImageIndex = { 0, 5, 1, 5, 2, 0, 5, 3, 5, 4, 5, 2, 0, 5,
		                                 0, 5, 1, 5, 2, 0, 5, 3, 5, 4, 5, 2, 0, 5
		                               };
   private final int[] keyOffsets = { 1, 91, 157, 278, 313, 468, 558, 623, 729, 779, 900, 934, 1090, 1180,
		                              1, 91, 157, 278, 313, 468, 558, 623, 729, 779, 900, 934, 1090, 1180
		                            };

}

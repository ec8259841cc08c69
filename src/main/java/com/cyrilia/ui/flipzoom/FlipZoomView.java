package com.cyrilia.ui.flipzoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.velrevia.src.gds.R;
import com.cyrilia.geom.Vector2D;
import com.cyrilia.ui.OnPageChangeListener;
import com.cyrilia.utils.ImageUtils;

import java.util.ArrayList;

public class FlipZoomView extends ImageView {			

	/**
	 * The paints and the hd flag are static, so they are shared by every FlipZoomView.
	 */
	private static Paint drawPaint = new Paint();
	
	private static Paint mainPaint;
	private static boolean hd;
	
	
	static {
		drawPaint.setAntiAlias(true);
		drawPaint.setFilterBitmap(true);
		
		//MainPaint (same as above...)
		mainPaint = new Paint();
		mainPaint.setAntiAlias(true);
		mainPaint.setFilterBitmap(true);
		
		
		//Default HD value
		hd = false;
	} 

	/**
	 * A reference to the the dragged corner (bottom-right)
	 */
	private Vector2D mMovement;
	private Vector2D mOldMovement;

	/**
	 * These objects are used within the onDraw method, we create them as members to prevent the onDraw-method
	 * from needlessly creating and deleting them on the heap.
	 * 
	 * These represent the key points on the page and are used to create the curl and its shadow. 
	 */
	private Vector2D mA, mB, mC, mD, mE, mF;
	private Vector2D mOldF;
	private Vector2D mOrigin;

	private float mFlipRadius;
	private boolean bViewDrawn;
	private boolean bFlipRight;
	
	
	
	private int mIndex = 0;
	

	//Page DrawingHandler
	private FlipAnimationHandler mAnimationHandler;
	
	/**
	 * curl specific values
	 */
	private boolean bFlipping;
	
	
	private boolean bBlockTouchInput = false;
	private boolean bEnableInputAfterDraw = false;
	
	private Bitmap mForeground;
	private Bitmap mBackground;
	
	// Brushes //
	private Paint mCurlEdgePaint;
	private Paint mOffsetPaint;
	private ArrayList<String> pages;
	private Rect paintRect = new Rect();

	/*
	 * Constants for edge size
	 */
	private final static int mInitialEdgeOffset = 20;

	/**
	 * Constants that define the animation
	 */
	private final static int mUpdateRate = 0; //delay between animation steps in ms
	private final static int mCurlSpeed = 100; //Speed from opened corner to closed corner

	private Vector2D lastClickedPoint;

	private float minScale;
	private OnPageChangeListener onPageChangeListener;
	
	private enum Status {
        ZOOM, FLIP;
    }
	
	private Status currentStatus = Status.FLIP;
	
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	
	private FlipZoomView() {
		super(null);
	}
	
	public FlipZoomView(final Context context) {
		super(context);
		init();
		resetClipEdge();		
	}

	public FlipZoomView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
		resetClipEdge();
	}



	private final void init() {

		
		this.matrix.setTranslate(1f, 1f);
		this.setImageMatrix(matrix);
		this.setScaleType(ScaleType.MATRIX);		
		
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);


		/**
		 * Represents the dragged corner
		 */
		mMovement = new Vector2D(0.0f, 0.0f);
		mOldMovement = new Vector2D(0.0f, 0.0f);

		/**
		 * Initialize member variables.
		 */
		mAnimationHandler = new FlipAnimationHandler(this);

		//Curl Edges
		mCurlEdgePaint = new Paint();
		mCurlEdgePaint.setColor(0xffdddddd);
        mCurlEdgePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mCurlEdgePaint.setShadowLayer(30, -10f, 10f, 0xff000000);
        mCurlEdgePaint.setStrokeWidth(0);
        
        
		mOffsetPaint = new Paint();		
		mOffsetPaint.setAlpha(30);
		
		//Pages Array
		pages = new ArrayList<String>();
		
		mForeground = BitmapFactory.decodeResource(this.getResources(), R.drawable.new_dummy_cover);
		mBackground = BitmapFactory.decodeResource(this.getResources(), R.drawable.new_dummy_cover);
	}
	
	
	public static void setHd(boolean hd){
		FlipZoomView.hd = hd;
	}
	
	
	public void setOnPageChangeListener(OnPageChangeListener listener){
		this.onPageChangeListener = listener;
	}

	/**
	 * Each step moves the corner 100 px, and the next step is queued at once because mUpdateRate
	 * is 0. The flip ends when A comes within 1 px of either page edge. Touch stays blocked until
	 * the first onDraw after the reset.
	 */
	public void flipAnimationStep() {
		// A step queued after the flip has ended does nothing.
		if (!bFlipping) return;

		final int width = getWidth();

		bBlockTouchInput = true;

		float curlSpeed = mCurlSpeed;

		if (!bFlipRight) curlSpeed *= -1;

		mMovement.x += curlSpeed;
		
		
		mMovement = capMovement(mMovement, false);

		doPageFlip();

		if (mA.x < 1.0f || mA.x > width - 1) {
			bFlipping = false;
			if (bFlipRight)
			{
				nextView();
			}
			resetClipEdge();
			doPageFlip();
			bEnableInputAfterDraw = true;
		} else {
			mAnimationHandler.sleep(mUpdateRate);
		}
		invalidate();
	}

	/**
	 * Calculates the movement against the radius and adjusts if greater than allowed
	 * 
	 * @param movement the movement to cap; it is modified in place when capped by x.
	 * @param peekEnabled whether we will use the normalized movement or just cap by x.
	 * @return the capped movement
	 */
	private Vector2D capMovement(final Vector2D movement, boolean peekEnabled) {
		Vector2D result = movement;
		// This only acts when the point lies outside the circle of radius mFlipRadius around
		// mOrigin. With peek, the point is projected onto that circle. Otherwise x is clamped to
		// origin.x ± radius and y is put on the circle. Example: radius 400 and |dx| 240 give
		// acos(0.6), so y = 0.8·400 = 320. Without peek the same object is returned and changed.
		if( movement.distance(mOrigin) > mFlipRadius ) {
			if( peekEnabled ) {
				result = mOrigin.sum( movement.sub(mOrigin).normalize().mult(mFlipRadius) );
			}
			else {
				if( movement.x > mOrigin.x + mFlipRadius )
					result.x = mOrigin.x + mFlipRadius;
				else if( movement.x < mOrigin.x - mFlipRadius ) 
					result.x = mOrigin.x - mFlipRadius;
				//else -> Use the provided x
				
				result.y = (float) (Math.sin( Math.acos( Math.abs( result.x - mOrigin.x ) / mFlipRadius) ) * mFlipRadius );
			}
		}
		return result;
	}


	/**
	 * Reset points A-F to the rim of the paper.
	 */
	private void resetClipEdge() {


		// Set movement to initial
		mMovement.x = mInitialEdgeOffset;
		mMovement.y = mInitialEdgeOffset;

		mOldMovement.x = 0;
		mOldMovement.y = 0;

		mA = new Vector2D(mInitialEdgeOffset, 0);
		// B is a corner of the curl that can move
		mB = new Vector2D(getWidth(), getHeight());
		mC = new Vector2D(getWidth(), 0);
		// D and E will be set in doPageFlip
		mD = new Vector2D(0, 0);
		mE = new Vector2D(0, 0);
		// F is the dragged corner, set it to defaults
		mF = new Vector2D(0, 0);
		mOldF = new Vector2D(0, 0);

		mOrigin = new Vector2D(getWidth(), 0);

	}

	/**
	 * Calculates the points A, D, E and F of the flipped page edge from the current movement.
	 */
	private void doPageFlip() {
		final int width = getWidth();
		final int height = getHeight();

		// The 0.1 offset makes deltaX equal movement.x - 0.1, so a zero movement still gives a
		// non-zero divisor in the atan and cos terms below.
		mF.x = width - mMovement.x + 0.1f;
		mF.y = height - mMovement.y + 0.1f;
		// Once A has been pinned to the left edge, F may not move further right or down than the F
		// recorded at that moment. This keeps the fold from pulling the page off its spine.
		if (mA.x == 0) {
			mF.x = Math.min(mF.x, mOldF.x);
			mF.y = Math.max(mF.y, mOldF.y);
		}

		float deltaX = width - mF.x;
		float deltaY = height - mF.y;
		// The fold line is the perpendicular bisector of the segment from corner B (width, height)
		// to F, and BH is half that segment. A is where the fold meets the bottom edge and D is
		// where it meets the right edge. Example: a 400x600 view with movement (100,100) gives F
		// (300.1,500.1), BH ≈ 70.6 and alpha 45°, so A.x ≈ 300.1 and D.y ≈ 500.1.
		float BH = FloatMath.sqrt(deltaX * deltaX + deltaY * deltaY) / 2.0f;
		double tangAlpha = deltaY / deltaX;
		double alpha = Math.atan(deltaY / deltaX);
		double _cos = Math.cos(alpha);
		double _sin = Math.sin(alpha);
		mA.x = (float) (width - (BH / _cos));
		mA.y = height;
		mD.y = (float) (height - (BH / _sin));
		mD.x = width;

		// Make sure A is not outside the page due to rounding errors.
		mA.x = Math.max(0, mA.x);

		if (mA.x == 0) {
			mOldF.x = mF.x;
			mOldF.y = mF.y;
		}

		mE.x = mD.x;
		mE.y = mD.y;

		// The  point exceeds the crease line
		if (mD.y < 0) {
			mD.x = width + (float) (mD.y * tangAlpha);
			mE.y = 0;
			mE.x = width + (float) (Math.tan(2 * alpha) * mD.y);
		}
	}


	private void nextView()
	{
		Log.d("FlipZoomView","==========> Next Page!!!");
		// Both indices wrap to 0 past the end of pages.
		int foreIndex = mIndex+1;
		if (foreIndex >= pages.size()) foreIndex = 0;
		int backIndex = foreIndex+1;
		if (backIndex >= pages.size()) backIndex = 0;
		mIndex = foreIndex;
		setViews(foreIndex, backIndex);
	}

	private void previousView()
	{
		Log.d("FlipZoomView","==========> Previous Page!!!");
		// The page being left becomes the background. The foreground is the page before it,
		// wrapping to the last page.
		int backIndex = mIndex;
		int foreIndex = backIndex-1;
		if (foreIndex < 0) foreIndex = pages.size()-1;
		mIndex = foreIndex;
		setViews(foreIndex, backIndex);
	}
	
	public void recycleMemory()
	{
		if (mForeground !=null)
		{
			mForeground.recycle();
			mForeground = null;
		}
		if(mBackground!=null)
		{
			mBackground.recycle();
			mBackground = null;
		}
		System.gc();		
	}

	public void setViews(int foreground, int background) {
		
		int w = this.getWidth();
		int h = this.getHeight();		
		
		recycleMemory();
		// Indices past the end of pages fall back to the dummy cover. hd loads full size, and
		// otherwise the image is scaled to the view.
		if (pages.size() > foreground) {
			if(hd){
				mForeground = ImageUtils.loadImage(pages.get(foreground));
			}else{
				mForeground = ImageUtils.loadScaledImage(pages.get(foreground), w, h);
			}
			
		}else{
			mForeground = BitmapFactory.decodeResource(this.getResources(), R.drawable.new_dummy_cover);
		}		
		// mForeground must already be loaded here, because centerImage and adjustFitting size the
		// matrix from it.
		matrix.setTranslate(1f, 1f);
		centerImage();
		adjustFitting(matrix);
		this.setImageMatrix(matrix);		
		
		if (pages.size() > background) {
			if(hd){
				mBackground = ImageUtils.loadImage(pages.get(background));
			}else{
				mBackground = ImageUtils.loadScaledImage(pages.get(background), w, h);
			}
			
		}else{
			mBackground = BitmapFactory.decodeResource(this.getResources(), R.drawable.new_dummy_cover);
		}		
		mIndex = foreground;
		if (mForeground == null)  mForeground = BitmapFactory.decodeResource(this.getResources(), R.drawable.new_dummy_cover);
		if (mBackground == null)  mBackground = BitmapFactory.decodeResource(this.getResources(), R.drawable.new_dummy_cover);
		Log.d("FlipZoomView", "Pages Fore/Back: " + foreground + "/" + background);
		Log.d("FlipZoomView", "Pages Fore/Back: " + mForeground + "/" + mBackground);
	}

	public void addPage(String newPage) {
		Log.d("FlipZoomView", "Adding Page - Current Page: " + mIndex);
		// When the last page is showing, the pair is reloaded so the background shows the page
		// just added.
		if (mIndex == (pages.size() - 1)) {
			pages.add(newPage);
			
			
			
			this.setViews(mIndex, mIndex + 1);
			this.doPageFlip();
			recycleMemory();
			this.invalidate();
		} else {
			pages.add(newPage);
		}
	}

	public int getCurrentPage() {
		return mIndex;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int finalWidth = measureWidth(widthMeasureSpec);
		int finalHeight = measureHeight(heightMeasureSpec);

		setMeasuredDimension(finalWidth, finalHeight);
	}

	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = View.MeasureSpec.getMode(measureSpec);
		int specSize = View.MeasureSpec.getSize(measureSpec);

		// Both modes take the spec size, so the view always fills what it is offered.
		if (specMode == View.MeasureSpec.EXACTLY) {
			result = specSize;
		} else {

			result = specSize;
		}

		return result;
	}

	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = View.MeasureSpec.getMode(measureSpec);
		int specSize = View.MeasureSpec.getSize(measureSpec);

		if (specMode == View.MeasureSpec.EXACTLY) {
			result = specSize;

		} else {


			result = specSize;
		}

		return result;
	}

	public void performClickOnImage(MotionEvent event) {
		//Converting to image coordinates
		float[] f=new float[9];
	    matrix.getValues(f);

	    // Extract the translation values using the constants
	    final float translateX = f[Matrix.MTRANS_X];
	    final float translateY = f[Matrix.MTRANS_Y];

	    final float scale = f[Matrix.MSCALE_X];
	    // The touch is mapped into bitmap pixels and then to a 0..1 fraction of the bitmap.
	    // Example: scale 2, translation -100 and x 300 give 200, which is 0.25 of an 800-px-wide
	    // bitmap.
	    float pointX = (event.getX() - translateX) / scale;
		float pointY = (event.getY() - translateY) / scale;
			    
		// Normalize to the bitmap size
		pointX = pointX * (1/(float)mForeground.getWidth());
		pointY = pointY * (1/(float)mForeground.getHeight());
		
		lastClickedPoint = new Vector2D(pointX,pointY);
		this.performClick();
		this.invalidate();
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// After zoom hands control back to flipping, touches are ignored until a one-finger
		// ACTION_UP. This keeps the remainder of the pinch from being read as a fling.
		if (blockWaiting) {
			 int fingers = event.getPointerCount();
				if (fingers == 1) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						blockWaiting = false;
					}
				}
		} else if (!bBlockTouchInput) {
						
			
			if (event.getPointerCount() > 1) {
				currentStatus = Status.ZOOM; 
			}
			
			if (currentStatus == Status.FLIP) {
				gdt.onTouchEvent(event);				
			} else if (currentStatus == Status.ZOOM) {
				// Handle touch events here...

		        switch (event.getAction() & MotionEvent.ACTION_MASK) {
		        	
		        case MotionEvent.ACTION_DOWN:
		        	savedMatrix.set(matrix);
		            start.set(event.getX(), event.getY());
		            mode = DRAG;
		            break;
		        case MotionEvent.ACTION_UP: {
		        	final int xDiff = (int) Math.abs(event.getX() - start.x);
		        	final int yDiff = (int) Math.abs(event.getY() - start.y);
		        	// A release within 15 px of the press on both axes counts as a tap on the
		        	// image.
		        	if(xDiff < 15 && yDiff < 15)
		        	{
		        		performClickOnImage(event);
		        	}
		        }
		        	// falls through
		        case MotionEvent.ACTION_POINTER_UP: {
		        	mode = NONE;
		        	float[] f=new float[9];
				    matrix.getValues(f);
		        	// This is an exact float comparison. The clamp in ACTION_MOVE sets the scale
		        	// to exactly minScale, and only then does flipping resume.
		        	if (f[Matrix.MSCALE_X] == minScale && f[Matrix.MSCALE_Y] == minScale) {
		        		 currentStatus = Status.FLIP;
		        		 blockWaiting = true;
		        		 invalidate();	
		        	}
		        	break;
		        }
		        case MotionEvent.ACTION_POINTER_DOWN:
		            oldDist = spacing(event);
		            // Pinches narrower than 10 px are ignored, which keeps the later newDist /
		            // oldDist ratio from using a tiny divisor.
		            if (oldDist > 10f && mForeground != null) {
		                savedMatrix.set(matrix);
		                midPoint(mid, event);
		                mode = ZOOM;
		            }
		            break;
		        case MotionEvent.ACTION_MOVE:

		            if (mode == DRAG) {
		                matrix.set(savedMatrix);
		                matrix.postTranslate(event.getX() - start.x, event.getY() - start.y); // create the transformation in the matrix of points
		                // Adjust the magnitude of the change to the visible edges
		                adjustFitting(matrix);
		            } else if (mode == ZOOM) {

		                float newDist = spacing(event);
		                
		                if (newDist > 10f) {
		                    matrix.set(savedMatrix);
		                    float scale = newDist / oldDist; //setting the scaling of the matrix...if scale > 1 means zoom in...if scale < 1 means zoom out
		                    matrix.postScale(scale, scale, mid.x, mid.y);
		                    
		                    float[] f=new float[9];
						    matrix.getValues(f);	    
						    
						    if (f[Matrix.MSCALE_X]<minScale) {
						    	// setScale also drops the translation, and adjustFitting below
						    	// re-centres the image.
						    	matrix.setScale(minScale, minScale);
						    }
						    adjustFitting(matrix); 
		                }
		                
		            }
		            break;
		        }
		        this.setImageMatrix(matrix);		       
			}
		}
		// True is always returned so the view keeps receiving the rest of each gesture.
		return true;
	}
	
	static class FlipAnimationHandler extends Handler {

		FlipZoomView view;

		public FlipAnimationHandler(FlipZoomView view) {
			this.view = view;
		}

		@Override
		public void handleMessage(Message msg) {
			view.flipAnimationStep();
		}

		/**
		 * Start a recursive call for the request page update (flip) view animation.
		 */
		public void sleep(long millis) {
			// Only one step message is ever pending, so repeated calls do not stack animation
			// steps.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), millis);
		}

	};

	private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    
    // we can be in one of these 3 states
    int mode = NONE;
    
	// Remember some things for zooming
    private PointF start = new PointF();
    private PointF mid = new PointF();
    private float oldDist = 1f;
    
     	
    static final String TAG = "FlipZoomView";
    
    final GestureDetector gdt = new GestureDetector(new GestureListener());
    private boolean blockWaiting = false;

    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
        	performClickOnImage(event);
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        	// Right to left
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            	Log.d(TAG, "Fling Right to Left: " + mIndex + " / " + pages.size());
            	if (mIndex < pages.size() - 1) {
            		bFlipRight = true;		                
    				int height = getHeight();	
    				float y = e1.getY();
	                mMovement.x = mInitialEdgeOffset;
	                mMovement.y = height - y;
	                mMovement = capMovement(mMovement, true);
					bFlipping = true;
					flipAnimationStep();		                
	                // onPageChangeListener must be set before any fling, because it is called
	                // without a null check. 1 means right-to-left and 2 means left-to-right. The
	                // second argument is true when no page exists in that direction.
	                onPageChangeListener.onPageChange(1, false);
            	} else {
            		onPageChangeListener.onPageChange(1, true);
            	}	                
            // Left to right                
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            	Log.d(TAG, "Fling Left to Right");
            	if (mIndex > 0) {
	            	bFlipRight = false;
	            	previousView();
	                final int width = getWidth();
	                // A left-to-right flip starts at twice the width and moves back 100 px per
	                // step. previousView has already switched the bitmaps.
	                mMovement.x = width << 1;
	                mMovement.y = mInitialEdgeOffset;
	                bFlipping = true;
					flipAnimationStep();
	                onPageChangeListener.onPageChange(2, false);
            	} else {
            		onPageChangeListener.onPageChange(2, true);
            	}
            }            
            return false;
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
		// A null foreground, as left by recycleMemory, reloads the current pair and draws nothing
		// this frame.
		if (mForeground == null) {
			setViews(mIndex, mIndex + 1);
		} else {
			canvas.drawColor(0xFFFFFFFF);
			if (currentStatus == Status.FLIP) {				
				if (!bViewDrawn) {
					bViewDrawn = true;
					onFirstDrawEvent(canvas);
				}
				int width = getWidth();
				int height = getHeight();
	
				//Compute Best Size
				float scale;
				// This uses the same fit as centerImage, so the flip view and the zoom floor agree on
				// scale.
				if ((float) height / mForeground.getHeight() >= (float) width / mForeground.getWidth()) {
					scale = (float) width / mForeground.getWidth();
				} else {
					scale = (float) height / mForeground.getHeight();
				}
				
				
				int scaledWidth = (int) (mForeground.getWidth() * scale);
				int scaledHeight = (int) (mForeground.getHeight() * scale);
				paintRect.left = (width -  scaledWidth) / 2;
				paintRect.top = (height - scaledHeight) / 2;
				paintRect.bottom  = height - paintRect.top;
				paintRect.right = width - paintRect.left;
				
				drawForeground(canvas, paintRect, mainPaint);
				drawBackground(canvas, paintRect, mainPaint);
				drawCurlEdge(canvas);
				
				if (bEnableInputAfterDraw) {
					bBlockTouchInput = false;
					bEnableInputAfterDraw = false;
				}
			} else if (currentStatus == Status.ZOOM) {
			    int saveCount = canvas.getSaveCount();
			    canvas.save();
			    
			    //Draw ForeGround			    
				canvas.drawBitmap(mForeground, matrix, drawPaint);
			    
			    canvas.restoreToCount(saveCount);	    	    
			}
		}
    }
    
    
	protected void onFirstDrawEvent(Canvas canvas) {
		// First draw, we know all dimensions here
		mFlipRadius = getWidth();
		resetClipEdge();
		doPageFlip();		
	}

	
	private void drawForeground(Canvas canvas, Rect wh, Paint paint) {
		canvas.drawBitmap(mForeground, null, wh, paint);
	}

	private Path createBackgroundPath() {
		Path path = new Path();
		path.moveTo(mA.x, mA.y);
		path.lineTo(mB.x, mB.y);
		path.lineTo(mC.x, mC.y);
		path.lineTo(mD.x, mD.y);
		path.lineTo(mA.x, mA.y);
		return path;
	}

	private void drawBackground(Canvas canvas, Rect wh, Paint paint) {
		// The background shows only inside polygon A-B-C-D, the part of the page not covered by
		// the fold.
		Path mask = createBackgroundPath();
		canvas.save();
		canvas.clipPath(mask);
		// The background bitmap is skipped once it has been recycled.
		if (mBackground!= null && !mBackground.isRecycled())
			canvas.drawBitmap(mBackground, null, wh, paint);
		canvas.restore();
	}

	private Path createFlipEdgePath() {
		Path path = new Path();
		path.moveTo(mA.x, mA.y);
		path.lineTo(mD.x, mD.y);
		path.lineTo(mE.x, mE.y);
		path.lineTo(mF.x, mF.y);
		path.lineTo(mA.x, mA.y);
		return path;
	}

	/**
	 * Returns degrees. When x differs and y2 < y1, it returns 0.
	 */
	private float findAngle(float x1, float y1, float x2, float y2) {
		float angle = 0;

		if (x2 == x1) {
			if (y2 >= y1) angle = 90; else angle = 270;
			return angle;
		}

		if (x2 > x1 && y2 >= y1) { // 0 - 90
			angle = (float) Math.toDegrees(Math.atan((y2 - y1) / (x2 - x1)));
		} else if (x2 < x1 && y2 >= y1) {
			angle = (float) (180 + Math.toDegrees(Math.atan((y2 - y1) / (x2 - x1))));
		}		
		return angle; 
	}

	private void drawCurlEdge(Canvas c) {
		float angle = findAngle(mF.x, mF.y, mA.x, mA.y);
		c.save();
		Path path = createFlipEdgePath();
		// The folded flap A-D-E-F is filled with the grey edge paint and its shadow.
		c.drawPath(path, mCurlEdgePaint);
		c.clipPath(path);
		c.restore();
	}
	
	/**
	 * spacing and midPoint read pointers 0 and 1, so the event must hold at least two pointers.
	 */
	private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }
	
	private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
	
	
	public Vector2D getLastClickedPoint() {
		return lastClickedPoint;
	}

	
	private void adjustFitting(Matrix matrix) {
		float[] f = new float[9];
		matrix.getValues(f);
	    int maxZoom = 4;
	    if (hd) {
	    	maxZoom = 3;
	    }
	    // Limit the scale (if aspect ratio maintained, scaleX == scaleY)
	    if (f[Matrix.MSCALE_X] > maxZoom ) {
	    	f[Matrix.MSCALE_X] = maxZoom;   
	    	f[Matrix.MSCALE_Y] = maxZoom;
	    }	   
	    float translateX = f[Matrix.MTRANS_X];
	    float translateY = f[Matrix.MTRANS_Y];	    
	    
	    if (translateX > 0) {
	    	translateX = 0;
	    	f[Matrix.MTRANS_X] = 0;
	    }
	    if (translateY > 0) {
	    	translateY = 0;
	    	f[Matrix.MTRANS_Y] = 0;
	    }

	    // Keep the image within the visible edges
	    if (mForeground != null) {
	    	float w = mForeground.getWidth() * f[Matrix.MSCALE_X];	    	
	    	float h = mForeground.getHeight() * f[Matrix.MSCALE_Y];	    	
		    
	    	// Translation is clamped so no image edge moves inside the view. When the image is
	    	// narrower than the view, the two steps leave it centred. Example: view 480 and w 320
	    	// give f[Matrix.MTRANS_X] = 160, and 160 - 80 = 80.
	    	if (translateX < -(w - super.getWidth())) {
		    	f[Matrix.MTRANS_X] = -(w - super.getWidth());
		    }
		    if (translateY < -(h - super.getHeight())) {
		    	f[Matrix.MTRANS_Y] = -(h - super.getHeight());
		    }	
		    if (w < super.getWidth()) {
		    	f[Matrix.MTRANS_X] += (w - super.getWidth()) / 2;	 	    	
		    }
		    if (h < super.getHeight()) {
		    	f[Matrix.MTRANS_Y] += (h - super.getHeight()) / 2;	 	    	
		    }
	    }
	    matrix.setValues(f);	
	}
	
	private void centerImage() {
	    // Get the ImageView and its bounds
	    int width = super.getWidth();
	    int height = super.getHeight();

	    // Get drawable dimensions	    
	    if (mForeground != null) {
	    	float scale;
		    // The smaller of the two ratios fits the whole bitmap in the view. Example: view 480x800
		    // and bitmap 1000x1500 give scale 0.48. minScale becomes the zoom floor.
		    if ((float) height / mForeground.getHeight() >= (float) width / mForeground.getWidth()) {
		    	scale = (float) width / mForeground.getWidth();
		    } else {
		    	scale = (float) height / mForeground.getHeight();
		    }
		    minScale = scale;
		    
		    matrix.reset();
		    savedMatrix.reset();
		    this.setImageMatrix(matrix);
		    matrix.postScale(scale, scale, mid.x, mid.y);
		    
		    // Setting the scale to the scaleFactor
		    this.setImageMatrix(matrix);
	
		    // Redundant space
		    float redundantXSpace = width - (scale * mForeground.getWidth());
		    float redundantYSpace = height - (scale * mForeground.getHeight());
		    
		    // Scale in x and y directions might differ.		    
		    redundantXSpace /= 2;
		    redundantYSpace /= 2;
		    
		    savedMatrix.set(matrix);
		    // Translate the image by the difference to center the image with the given scale factor
			matrix.postTranslate(redundantXSpace, redundantYSpace);
		    
		    this.setImageMatrix(matrix);
	    } else {
	    	System.out.println("IMAGE IS NULL!!!");
	    }
	}	
}

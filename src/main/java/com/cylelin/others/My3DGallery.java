/*
 * Renders a looping horizontal carousel of images keyed by strings, with a row of dots marking the
 * centre item. setBitmaps installs the keys, seeds each with a null entry in the shared bitmaps
 * map and hands each key to yLogicProcess; BitmapCallBack later stores an arrived bitmap and
 * redraws. draw wraps the drag offset, then paints slots from the outermost pair inward and the
 * centre last, so nearer images overlap farther ones; each bitmap goes through getDaoying, which
 * builds and caches a framed copy with a fading reflection. Drags move nowX through onScroll, and
 * on release onTouchEvent or outBack picks a step direction and count for backThread, whose worker
 * threads change nowX and post redraws through handler. overAction, threadFlag and flingFlag are
 * shared between the UI thread and these workers to stop or skip animations.
 */
package com.cylelin.others;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.cylelin.R;
import com.cylelin.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Horizontal carousel showing seven slots around index: the centre item, plus three on each side,
 * tilted with Camera rotations and drawn with a reflection. nowX is the drag offset within one
 * slot of width slotWidth; crossing a full slot shifts index by one.
 */
public class My3DGallery extends View implements GestureDetector.OnGestureListener {
	
	/**
	 * Ordered keys; index points into this list, and its order sets both the slot order and the
	 * dot order.
	 */
	private ArrayList<String> bitmapNames = new ArrayList<String>();
	/**
	 * Static, so it is shared by every instance; a null value means the image has not arrived yet.
	 */
	public static HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
	/**
	 * Keys whose map entry already holds the framed reflection, so getDaoying returns it without
	 * rebuilding.
	 */
	private HashSet<String> flags = new HashSet<String>();
	private Matrix mMatrix = new Matrix();
	private Paint mPaint = new Paint();
	private Camera mCamera = new Camera();
	/**
	 * Multiplier from dp to pixels; at density 2, W becomes 640 px and slotWidth 160 px.
	 */
	private float dm = Tools.getDisplayMetrics().density;
	private int index = 0;
	/**
	 * A fixed layout width rather than the measured one; slot centring, the tap hit test and
	 * pointStart all use it.
	 */
	private float W = 320 * dm;
	/**
	 * Set in onSizeChanged; the dot row is drawn 20 px above this.
	 */
	private float H;
	private float nowX = 0;
	public Context mContext;
	private GestureDetector mGestureDetector;
	/**
	 * Used only by the overAction 1 branch of backThread, which adds it to nowX every 20 ms and
	 * moves it 0.5 toward zero each time.
	 */
	private float velocity;
	private boolean flingFlag = false;
	private boolean threadFlag = false;
	/**
	 * backThread reads 0 as settle and 1 as inertia; any nonzero value ends a settle loop, and 2
	 * (set by onShowPress) ends an inertia loop.
	 */
	private int overAction = 0;
	/**
	 * Amount added to nowX per settle tick, +1 or -1, chosen from which way the remaining distance
	 * lies.
	 */
	private int pianyi = 1;
	private int imageSize = (int) (166 * dm);
	private Bitmap pointNormal;
	private Bitmap pointSelected;
	private int slotWidth = (int) (80 * dm);
	private float pointStart;
	private Bitmap bgBitmap;
	private PaintFlagsDrawFilter paintFlagsDrawFilter;

	/**
	 * Both constructors do the same setup, so a change to one must be repeated in the other.
	 */
	public My3DGallery(Context context) {
		super(context);
		mContext = context;

		bgBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.foucs_bg);
		pointNormal = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.point_normal);
		pointSelected = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.point_selected);
		mPaint.setAntiAlias(true);
		mGestureDetector = new GestureDetector(context, this);
		paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
	}

	public My3DGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		bgBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.foucs_bg);
		pointNormal = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.point_normal);
		pointSelected = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.point_selected);
		mPaint.setAntiAlias(true);
		mGestureDetector = new GestureDetector(context, this);
		paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
	}

	public void setBitmaps(ArrayList<String> urls) {
		// Clearing the static map here also drops the entries of any other instance.
		if (bitmaps.size() != 0) {
			bitmaps.clear();
			flags.clear();
		}
		if (bitmapNames != null) {
			bitmapNames = null;
		}
		this.bitmapNames = urls;
		// With dm 1 and 5 keys: (320 - 100) / 2 + 10 = 120, giving dots at 120 through 200 px in
		// 20 px steps.
		pointStart = (W - bitmapNames.size() * 20) / 2 + 10;
		Iterator<String> it = urls.iterator();
		while (it.hasNext()) {
			String url = it.next();
			// The null placeholder lets draw's size check pass; getDaoying shows bgBitmap in its
			// place until the real bitmap is stored.
			bitmaps.put(url, null);
			yLogicProcess.getInstanceofLogic().setImageView(mContext,
					this, url);
		}
	}

	/**
	 * Returns before super.draw when there are no keys or no entries, so nothing at all,
	 * background included, is painted.
	 */
	@Override
	public void draw(Canvas canvas) {
		if (bitmapNames.size() == 0 || bitmaps.size() == 0) {
			return;
		}
		super.draw(canvas);
		// Normalises nowX into (-slotWidth, slotWidth) and moves index by one per slot crossed.
		// Dragging left, which makes nowX negative, advances index.
		while (nowX <= -slotWidth) {
			nowX += slotWidth;
			index++;
		}
		while (nowX >= slotWidth) {
			nowX -= slotWidth;
			index--;
		}
		// Wraps index into [0, size); with 5 keys, -1 becomes 4 and 5 becomes 0.
		while (index < 0) {
			index += bitmapNames.size();
		}
		while (index >= bitmapNames.size()) {
			index -= bitmapNames.size();
		}

		// Adds anti-aliasing and bitmap filtering to every draw, including the dot bitmaps drawn
		// with a null paint.
		canvas.setDrawFilter(paintFlagsDrawFilter);
		ColorMatrix cm = new ColorMatrix();
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		// Saturation 0 draws the outermost pair in greyscale.
		cm.setSaturation(0);
		f = new ColorMatrixColorFilter(cm);
		mPaint.setColorFilter(f);
		mCamera.save();

		// Depth and position slide toward the next slot inward: at nowX = slotWidth, z goes from
		// 150 to 100 and the x offset from -185 dp to -130 dp, exactly the -2 slot's rest values.
		mCamera.translate(0.0f, 0.0f, 150.0f - nowX / slotWidth * 50);
		mCamera.rotateY(40);
		mCamera.getMatrix(mMatrix);
		// The pre and post translations make the camera rotation pivot about the image centre
		// instead of its top-left corner.
		mMatrix.preTranslate(-imageSize / 2, -imageSize / 2);
		mMatrix.postTranslate(imageSize / 2, imageSize / 2);
		mMatrix.postTranslate((W - imageSize) / 2 - 185 * dm + nowX
				/ slotWidth * 55 * dm, 10);

		// witchNumber wraps the offset, so with fewer than seven keys one image fills several
		// slots; with 3 keys and index 0, index - 3 gives 0, the centre image.
		Bitmap bitmap = bitmaps.get(bitmapNames.get(witchNumber(index - 3)));
		bitmap = getDaoying(bitmap, bitmapNames.get(witchNumber(index - 3)));
		canvas.drawBitmap(bitmap, mMatrix, mPaint);

		// Resetting paint, matrix and colour matrix and restoring the camera gives each slot a
		// clean start; mPaint.reset also clears the anti-alias flag set in the constructor.
		cm.reset();
		mPaint.reset();
		mMatrix.reset();
		mCamera.restore();

		cm.setSaturation(0);
		f = new ColorMatrixColorFilter(cm);
		mPaint.setColorFilter(f);
		mCamera.save();

		mCamera.translate(0.0f, 0.0f, 150.0f + nowX / slotWidth * 50);
		mCamera.rotateY(-40);
		mCamera.getMatrix(mMatrix);
		mMatrix.preTranslate(-imageSize / 2, -imageSize / 2);
		mMatrix.postTranslate(imageSize / 2, imageSize / 2);
		mMatrix.postTranslate((W - imageSize) / 2 + 185 * dm + nowX
				/ slotWidth * 55 * dm, 10);

		bitmap = bitmaps.get(bitmapNames.get(witchNumber(index + 3)));
		bitmap = getDaoying(bitmap, bitmapNames.get(witchNumber(index + 3)));
		canvas.drawBitmap(bitmap, mMatrix, mPaint);

		cm.reset();
		mPaint.reset();
		mMatrix.reset();
		mCamera.restore();

		// 前左2
		cm.setSaturation(nowX > 0 ? nowX * 1.0f / slotWidth : 0);
		// The saturation set above rises from 0 toward 1 as the -2 image is dragged right toward
		// the -1 position; nowX = slotWidth / 2 gives 0.5.
		f = new ColorMatrixColorFilter(cm);
		mPaint.setColorFilter(f);
		mCamera.save();

		mCamera.translate(0.0f, 0.0f, 100.0f - nowX / slotWidth * 50);
		mCamera.rotateY(40);
		mCamera.getMatrix(mMatrix);
		mMatrix.preTranslate(-imageSize / 2, -imageSize / 2);
		mMatrix.postTranslate(imageSize / 2, imageSize / 2);
		mMatrix.postTranslate((W - imageSize) / 2 - 130 * dm + nowX
				/ slotWidth * 55 * dm, 10);

		bitmap = bitmaps.get(bitmapNames.get(witchNumber(index - 2)));
		bitmap = getDaoying(bitmap, bitmapNames.get(witchNumber(index - 2)));
		canvas.drawBitmap(bitmap, mMatrix, mPaint);

		cm.reset();
		mPaint.reset();
		mMatrix.reset();
		mCamera.restore();

		// 后右2
		cm.setSaturation(nowX < 0 ? -1 * nowX / slotWidth : 0);
		// Mirror of the -2 case: saturation grows only while dragging left, as this image moves
		// toward the +1 position.
		f = new ColorMatrixColorFilter(cm);
		mPaint.setColorFilter(f);
		mCamera.save();

		mCamera.translate(0.0f, 0.0f, 100.0f + nowX / slotWidth * 50);
		mCamera.rotateY(-40);
		mCamera.getMatrix(mMatrix);
		mMatrix.preTranslate(-imageSize / 2, -imageSize / 2);
		mMatrix.postTranslate(imageSize / 2, imageSize / 2);
		mMatrix.postTranslate((W - imageSize) / 2 + 130 * dm + nowX
				/ slotWidth * 55 * dm, 10);

		bitmap = bitmaps.get(bitmapNames.get(witchNumber(index + 2)));
		bitmap = getDaoying(bitmap, bitmapNames.get(witchNumber(index + 2)));
		canvas.drawBitmap(bitmap, mMatrix, mPaint);

		cm.reset();
		mPaint.reset();
		mMatrix.reset();
		mCamera.restore();

		// 前左1
		cm.setSaturation(nowX < 0 ? nowX * 1.0f / slotWidth + 1 : 1);
		// The saturation set above fades the -1 image to grey as it is dragged left, away from the
		// centre; nowX = -slotWidth / 2 gives 0.5.
		f = new ColorMatrixColorFilter(cm);
		mPaint.setColorFilter(f);
		mCamera.save();

		mCamera.translate(0.0f, 0.0f, 50.0f - nowX / slotWidth * 50);
		// Capped at 40, so dragging left keeps the tilt and dragging right straightens it; nowX =
		// slotWidth / 2 gives 20 degrees, and a full slot gives 0, matching the centre at rest.
		mCamera.rotateY(40 - nowX / slotWidth * 40 > 40 ? 40 : 40 - nowX
				/ slotWidth * 40);
		mCamera.getMatrix(mMatrix);
		mMatrix.preTranslate(-imageSize / 2, -imageSize / 2);
		mMatrix.postTranslate(imageSize / 2, imageSize / 2);
		// Never below 1, and 1.1 at nowX = slotWidth, the same scale the centre image has at rest.
		float suofang2 = 1 + nowX / slotWidth * 0.1f;
		suofang2 = suofang2 < 1 ? 1 : suofang2;
		mMatrix.postScale(suofang2, suofang2);
		// One slotWidth left of centre plus the drag, divided by the scale factor.
		mMatrix.postTranslate((nowX + (W - imageSize) / 2 - slotWidth / 1)
				/ suofang2, 10);

		bitmap = bitmaps.get(bitmapNames.get(witchNumber(index - 1)));
		bitmap = getDaoying(bitmap, bitmapNames.get(witchNumber(index - 1)));
		canvas.drawBitmap(bitmap, mMatrix, mPaint);

		cm.reset();
		mPaint.reset();
		mMatrix.reset();
		mCamera.restore();

		// 后右1
		cm.setSaturation(nowX > 0 ? 1 - nowX * 1.0f / slotWidth : 1);
		// The saturation set above greys the +1 image as it moves right, away from the centre.
		f = new ColorMatrixColorFilter(cm);
		mPaint.setColorFilter(f);
		mCamera.save();

		mCamera.translate(0.0f, 0.0f, 0 + 50.0f + nowX / slotWidth * 50);
		// Clamped at -40; dragging left turns it toward 0 as it becomes the centre.
		mCamera.rotateY(-40 - nowX / slotWidth * 40 < -40 ? -40
				: -40 - nowX / slotWidth * 40);
		mCamera.getMatrix(mMatrix);
		mMatrix.preTranslate(-imageSize / 2, -imageSize / 2);
		mMatrix.postTranslate(imageSize / 2, imageSize / 2);
		float suofang = 1 - nowX / slotWidth * 0.1f;
		suofang = suofang < 1 ? 1 : suofang;
		mMatrix.postScale(suofang, suofang);
		mMatrix.postTranslate((nowX + (W - imageSize) / 2 + slotWidth / 1)
				/ suofang, 10);

		bitmap = bitmaps.get(bitmapNames.get(witchNumber(index + 1)));
		bitmap = getDaoying(bitmap, bitmapNames.get(witchNumber(index + 1)));
		canvas.drawBitmap(bitmap, mMatrix, mPaint);

		cm.reset();
		mPaint.reset();
		mMatrix.reset();
		mCamera.restore();

		// 画中间
		mCamera.save();

		// Depth and tilt grow with the drag; at nowX = slotWidth / 2 the centre moves back 25 and
		// turns -20 degrees.
		mCamera.translate(0.0f, 0.0f, Math.abs(nowX) / slotWidth * 50);
		mCamera.rotateY(nowX / slotWidth * -40);
		mCamera.getMatrix(mMatrix);
		mMatrix.preTranslate(-imageSize / 2, -imageSize / 2);
		mMatrix.postTranslate(imageSize / 2, imageSize / 2);
		// 1.1 at rest and 1.0 after a full slot; half a slot gives 1.05.
		float size = 1 + (1 - Math.abs(nowX) / slotWidth) * 0.1f;
		mMatrix.postScale(size, size);
		mMatrix.postTranslate((nowX + (W - imageSize) / 2) / size, 10);

		// index is already wrapped above, so it needs no witchNumber.
		bitmap = bitmaps.get(bitmapNames.get(index));
		bitmap = getDaoying(bitmap, bitmapNames.get(index));
		canvas.drawBitmap(bitmap, mMatrix, mPaint);

		cm.reset();
		mPaint.reset();
		mMatrix.reset();
		mCamera.restore();

		// 画点
		float x = pointStart;
		// The selected dot marks index; dots step 20 raw pixels, not scaled by dm.
		for (int i = 0; i < bitmapNames.size(); i++) {
			if (i == index) {
				canvas.drawBitmap(pointSelected, x, H - 20, null);
			} else {
				canvas.drawBitmap(pointNormal, x, H - 20, null);
			}
			x += 20;
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Only the height is kept; horizontal layout stays on W.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		H = h;
	}

	/**
	 * On release, with dm 1 the threshold is 30 px. For nowX = 50, pianyi = 1 and d = 31, so nowX
	 * passes 80, index drops by one and the remainder is zeroed; for nowX = -10, pianyi = 1 and d
	 * = 10 returns it to 0. nowX = 0 starts nothing, and a running settle thread means only the
	 * detector sees the event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
			overAction = 0;
			int x = (int) (30 * dm);
			if(threadFlag) return mGestureDetector.onTouchEvent(event);
			if(nowX >= x){
				pianyi = 1;
				backThread(slotWidth - (int) nowX + 1);
			}else if(nowX <= -x){
				pianyi = -1;
				backThread(slotWidth + (int) nowX + 1);
			}else if(nowX > -x && nowX < 0){
				pianyi = 1;
				backThread(-(int) nowX);
			}else if (nowX > 0 && nowX < x){
				pianyi = -1;
				backThread((int) nowX);
			}
		}
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * onSingleTapUp casts mContext to this type, so the hosting context must implement it or the
	 * tap throws ClassCastException.
	 */
	public static interface My3DDalleryCallBack {
		public void callBack(int index);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true marks the down as handled, so the view keeps receiving the rest of the
		// gesture.
		requestFocus();
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		// A press holding still stops running settle or inertia loops.
		overAction = 2;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		float x = e.getX();
		// Hits only the centre image's rest footprint; with dm 1 that is x from 77 to 243.
		if(x >= (W - imageSize) / 2 && x <= (W + imageSize) / 2){
			((My3DDalleryCallBack) mContext).callBack(index);
		}
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// distanceX is positive when the finger moves left, so nowX goes negative and index
		// advances.
		nowX -= distanceX;
		invalidate();
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}
	
	/**
	 * 将下标循环到列表范围内
	 * @param num
	 * @return
	 */
	private int witchNumber(int num){
		// The loops wrap any distance; with 4 keys, -3 gives 1 and 5 gives 1.
		while(num < 0){
			num += bitmapNames.size();
		}
		while(num >= bitmapNames.size()){
			num -= bitmapNames.size();
		}
		return num;
	}

	// 倒影
	private Bitmap getDaoying(Bitmap bitmap, String url) {

		// A missing bitmap is replaced by bgBitmap and never cached; a flagged key returns its
		// stored result unchanged.
		if (bitmap == null) {
			return bgBitmap;
		} else if(flags.contains(url)){
			return bitmap;
		}

		// 边框
		int W = (int) (163.33333f * dm);
		int H = (int) (163.33333f * dm);
		Paint bianPaint = new Paint();
		Matrix m = new Matrix();
		float f = W * 1.0f / bitmap.getWidth();
		m.setScale(f, f);
		m.postTranslate(2, 2);
		Bitmap yuanBitmap = Bitmap
				.createBitmap(W + 4, H + 4, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(yuanBitmap);
		canvas.drawColor(0xaaf6f6f6);
		canvas.drawBitmap(bitmap, m, bianPaint);
		m.reset();

		int width = yuanBitmap.getWidth();
		int height = yuanBitmap.getHeight();
		Matrix matrix = new Matrix();
		// Flips the bottom quarter vertically; for a 493 px frame that is rows 369 to 491.
		matrix.preScale(1, -1);
		Bitmap reflectionImage = Bitmap.createBitmap(yuanBitmap, 0,
				height / 4 * 3, width, height / 4, matrix, false);
		// Frame, a 4 px gap, then the quarter-height reflection: 493 + 123 + 4 = 620 px.
		Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height
				+ height / 4 + 4), Bitmap.Config.ARGB_8888);

		Canvas canvas2 = new Canvas(bitmapWithReflection);
		canvas2.drawBitmap(yuanBitmap, 0, 0, null);
		Paint deafaultPaint = new Paint();
		deafaultPaint.setAntiAlias(true);
		canvas2.drawBitmap(reflectionImage, 0, height + 4, null);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// DST_IN keeps the reflection only where the gradient is opaque, fading it from alpha 0x70
		// to fully clear.
		LinearGradient shader = new LinearGradient(0, height,
				0, bitmapWithReflection.getHeight() + 4, 0x70ffffff,
				0x00ffffff, Shader.TileMode.MIRROR);
		paint.setShader(shader);
		// 覆盖模式
		paint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.DST_IN));
		canvas2.drawRect(0, height, width,
				bitmapWithReflection.getHeight() + 4, paint);

		
		// Replaces the raw bitmap in the shared map and marks the key, so later draws skip the
		// rebuild.
		bitmap = bitmapWithReflection;
		flags.add(url);
		bitmaps.put(url, bitmap);
		return bitmap;
	}

	// 回弹
	public void backThread(final int d) {
		// Settle mode: d ticks of pianyi each about 5 ms apart; returns at once if either
		// animation is already running.
		if (overAction == 0) {
			if (flingFlag || threadFlag) {
				return;
			}
			threadFlag = true;
			new Thread() {
				@Override
				public void run() {
					try {
						for (int i = 0; i < d; i++) {
							if (overAction != 0) {
								break;
							}
							nowX += pianyi;
							// Same wrapping as in draw, so index stays right even when no draw
							// runs between ticks.
							while (nowX <= -slotWidth) {
								nowX = nowX + slotWidth;
								index = index + 1;
							}
							while (nowX >= slotWidth) {
								nowX = nowX - slotWidth;
								index = index - 1;
							}
							while (index < 0) {
								index += bitmapNames.size();
							}
							while (index >= bitmapNames.size()) {
								index -= bitmapNames.size();
							}
							// invalidate must run on the UI thread, so each tick posts to handler
							// instead.
							handler.sendEmptyMessage(0);
							sleep(5);
						}
						// nowX is forced to 0 even when a touch ends the loop early, snapping to
						// the current index.
						nowX = 0;
						handler.sendEmptyMessage(0);
						threadFlag = false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					threadFlag = false;
					nowX = 0;
				}

			}.start();
		} else if (overAction == 1) {
			if (flingFlag) {
				return;
			}
			flingFlag = true;
			new Thread() {
				float i = 0;

				@Override
				public void run() {
					try {
						if (velocity < 0) {
							i = 0.5f;
						} else if (velocity > 0) {
							i = -0.5f;
						}
						while (true) {
							// overAction 2 ends without settling; any value other than 1 falls
							// through to settle.
							if (overAction == 2) {
								flingFlag = false;
								break;
							} else if (overAction == 1) {
								nowX += velocity;
								handler.sendEmptyMessage(0);
								sleep(20);
								velocity += i;
								if (!(velocity <= 1 && velocity >= -1)) {
									continue;
								}
							}
							// 惯性结束或被打断后回弹到整位
							flingFlag = false;
							overAction = 0;
							velocity = 0;
							// Resets overAction to 0 first, so this call takes the settle branch
							// and starts a settle thread.
							if(nowX > 0){
								pianyi = 1;
								backThread(slotWidth - (int) nowX);
							}else if(nowX < 0){
								pianyi = -1;
								backThread(slotWidth + (int) nowX);
							}
							break;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	/**
	 * Created during construction, so messages run on the thread that built the view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				My3DGallery.this.invalidate();
				break;
			}
		}
	};
	
	//离屏返回
	public void outBack(){
		int x = (int) (30 * dm);
		if(threadFlag) return;
		if(nowX >= x){
			pianyi = 1;
			backThread(slotWidth - (int) nowX + 1);
		}else if(nowX <= -x){
			pianyi = -1;
			backThread(slotWidth + (int) nowX + 1);
		}else if(nowX > -x && nowX < 0){
			pianyi = 1;
			backThread(-(int) nowX);
		}else if (nowX > 0 && nowX < x){
			pianyi = -1;
			backThread((int) nowX);
		}
	}
	
	/**
	 * 回调图片请求
	 * @param task
	 */
	public void BitmapCallBack(yTask task) {
		// Stores the raw bitmap; if the key is not yet in flags, getDaoying builds the framed copy
		// on the next draw.
		bitmaps.put(task.kImageUrl, task.bitmap);
		invalidate();
	}
}

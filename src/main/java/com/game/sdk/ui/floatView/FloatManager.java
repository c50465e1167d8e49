/*
 * Shows a draggable 40dp floating icon, with a red-dot badge, in its own window over the host
 * activity, plus a drop-target window at the bottom of the screen while the icon is dragged. The
 * touch listener drives everything: a press cancels the idle timer, a move repositions the window
 * and creates the target, and a release does one of three things. Dropped on the target, the icon
 * is hidden and a tip is shown; tapped, it opens FloatActivity; otherwise it snaps to the nearer
 * side edge and restarts a 5-second timer. When that timer finishes, the handler plays the edge
 * animation, which touching or removing the icon clears.
 */
package com.game.sdk.ui.floatView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.game.sdk.YXFSDKManager;
import com.game.sdk.ui.floatwindowUI.FloatActivity;
import com.game.sdk.util.DimensionUtil;
import com.game.sdk.util.MResource;
import com.lidroid.xutils.util.LogUtils;

public class FloatManager {
	/** 计时结束，执行靠边动画  */
	public final static int EDGE_ANIMATION = 1;
	/** 清除浮标动画  */
	public final static int Clear_Animation = 2;
	private final static String TAG = "-----FloatManager-----";
	/** 单例对象  */
	private static FloatManager instance = null;
	/** 包含浮标的线性布局  */
	private LinearLayout mView;

	/**
	 * Countdown whose finish posts EDGE_ANIMATION; startSet restarts it and reSet cancels it.
	 */
	private TimeCount count;
	private Activity mActivity;
	private WindowManager mWindowManager;
    /**
     * Built lazily by createLauncher and kept after the launcher window is removed, so later drags
     * reuse the same bottom-centre position.
     */
    private WindowManager.LayoutParams mRocketLayoutParams;
	/**
	 * Window params of the icon; updateViewPosition rewrites x and y, and isReadyToLaunch reads
	 * them for the hit test.
	 */
	private WindowManager.LayoutParams mLayoutParams;
	/**
	 * Non-null only while the launcher window exists during a drag; removeLauncher resets it to
	 * null.
	 */
	private RocketLauncher mRocketLauncher;
	private AnimationSet floatAnimation;
	private AnimationSet contentAnimation;
	
	public FloatManager(Activity activity){
		init(activity);
	}
	
	/**
	 * The manager is built from the first activity passed in; later calls return it and ignore
	 * their argument.
	 */
	public static synchronized FloatManager getInstance(Activity activity){
		if(instance == null){
			instance = new FloatManager(activity);
		}
		return instance;
	}

	/*
	 * 完成浮标的初始化
	 */
	private void init(Activity activity) {
		this.mActivity = activity;
		/** 5秒 */
        count = new TimeCount(5000, 1000);
        // The container window is added right away, but the icon inside stays GONE until
        // showFloatView.
        createFloatView();
	}

	/**
	 * 创建浮标
	 */
	private void createFloatView() {
		// Window manager params
		mLayoutParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		LogUtils.i(TAG + "mWindowManager = " + mWindowManager);
		// type
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // TYPE_TOAST on API 19 and later, TYPE_PHONE before that; the launcher window uses the
            // same choice.
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
		LogUtils.i(TAG + "浮标type = " + mLayoutParams.type);
		// format
		mLayoutParams.format = 1;
		// flags
		mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// gravity
		mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		// position
		mLayoutParams.x = DimensionUtil.getWidth(mActivity) - DimensionUtil.getWidth(mActivity);
		// With LEFT|TOP gravity, x and y are offsets from the top-left corner, so the icon starts
		// at x 0 (left edge, since width minus width is 0), halfway down the screen.
		mLayoutParams.y = DimensionUtil.getHeight(mActivity) / 2 ;
		// width and height
		mLayoutParams.width = DimensionUtil.dip2px(mActivity, 40);
		mLayoutParams.height = DimensionUtil.dip2px(mActivity, 40);
		// Add the view to window manager
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		mView = (LinearLayout) inflater.inflate(MResource.getIdByName(mActivity, "layout", "yxf_float_layout"), null);
		LogUtils.i(TAG + "mLayoutParams.width = " + mLayoutParams.width);
		LogUtils.i(TAG + "mLayoutParams.height = " + mLayoutParams.height);
		// The view is attached before init() looks up its children and posts the badge update.
		mWindowManager.addView(mView, mLayoutParams);
		init();
	}

	/**
	 * 初始化mFloatView
	 */
	private void init() {
		mFloatView = (ImageView) mView.findViewById(MResource.getIdByName(mActivity, "id", "iv_float"));
		have_content = (ImageView)  mView.findViewById(MResource.getIdByName(mActivity, "id", "have_content"));
		//默认隐藏浮标
		mFloatView.setVisibility(View.GONE);
		// Posted through mHandler so the badge is set after the current work; INVISIBLE keeps its
		// layout space when there are no notices.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(YXFSDKManager.redNoticesCount <= 0){
					have_content.setVisibility(View.INVISIBLE);
				}else{
					have_content.setVisibility(View.VISIBLE);
				}
				
			}
		});
		mView.measure(View.MeasureSpec.makeMeasureSpec(0,
	            View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
	            .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mFloatView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LogUtils.i(TAG + "onTouch");
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					LogUtils.i(TAG + "onTouch-----ACTION_DOWN");
					// Cancels the idle timer and clears any edge animation, so the icon is at full
					// opacity while it is being touched.
					reSet();
                    isPressed = true;
					// 手指落下时浮标的坐标
					xInView = event.getX();
					yInView = event.getY();
					// 手指落下时屏幕的坐标
					xDownInScreen = event.getRawX();
					// Raw Y minus the top of the visible display frame, keeping finger Y in the
					// same space as the window's y.
					yDownInScreen = event.getRawY() - getStatusBarHeight();
					// 当前手指的坐标
					xInScreen = event.getRawX();
					yInScreen = event.getRawY() - getStatusBarHeight();
					break;
				case MotionEvent.ACTION_MOVE:
					LogUtils.i(TAG + "onTouch-----ACTION_MOVE");
					reSet();
					xInScreen = event.getRawX();
					yInScreen = event.getRawY() - getStatusBarHeight();
                    // isPressed is true here, so the first move creates the launcher and later
                    // moves find it already present.
                    updateViewStatus();
					// 手指移动的时候更新view的坐标
					updateViewPosition();
					break;
				case MotionEvent.ACTION_UP:
					LogUtils.i(TAG + "onTouch-----ACTION_UP");
                    isPressed = false;
                    // The release point falls inside the launcher rectangle, so the icon is
                    // dismissed.
                    if (isReadyToLaunch()) {
                        launchRocket();
                    } else {
                        updateViewStatus();
                        // Left edge of the icon at release, used to pick the snapping side.
                        float viewX = xInScreen - xInView;
                        // 手指抬起时，如果偏移量为0，则view被点击
                        if (xDownInScreen == xInScreen && yDownInScreen == yInScreen) {
                        	removeFloatView();
                            // Message 0 opens FloatActivity after the icon window is removed.
                            mHandler.sendEmptyMessage(0);
                        }else{
                        	// 靠边吸附
                    		if (viewX <= DimensionUtil.getWidth(mActivity) / 2) {
                    			xInScreen = 0 ;
                    			xInView = 0 ;
                    		}else{
    		                    xInScreen = DimensionUtil.getWidth(mActivity);
    		                    xInView = 0 ;
                    		}
                    		updateViewPosition();
                        	// Restarts the 5-second countdown so the edge animation plays if the
                        	// icon is left idle.
                        	startSet();
                        	
                        }
                    }
					break;
				default:
					break;
				}
				return true;
			}
		});

		mFloatView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LogUtils.i(TAG + "onClick");
				removeFloatView();
				Intent intent = new Intent(mActivity, FloatActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mActivity.startActivity(intent);
			}
		});
	}
	  
	  
	 /**--------------------------- 桌面悬浮球 ---------------------------*/
	    private boolean isPressed;
	    /**
	     * Any zero coordinate returns false, so an icon resting at x 0 never counts as over the
	     * launcher.
	     */
	    private boolean isReadyToLaunch() {
	        if (mLayoutParams.x == 0 || mRocketLayoutParams.x == 0
	                || mLayoutParams.y == 0 || mRocketLayoutParams.y == 0) {
	            return false;
	        }
	        // E.g. launcher at x 440 and width 200: an icon x of 500 lies in 440..639, and y is
	        // checked the same way.
	        return mLayoutParams.x >= mRocketLayoutParams.x
	                && mLayoutParams.x < mRocketLayoutParams.x + RocketLauncher.width
	                && mLayoutParams.y >= mRocketLayoutParams.y
	                && mLayoutParams.y < mRocketLayoutParams.y + RocketLauncher.height;
	    }

	    private void launchRocket() {
	    	// Resets the stored position to the left middle before removal, so showFloatView
	    	// re-adds the icon at its start point.
	    	xInScreen = 0 ;
			xInView = 0 ;
			yInScreen = DimensionUtil.getHeight(mActivity) / 2 ;
			yInView = 0 ;
			updateViewPosition();
	    	removeFloatView();
            removeLauncher();
	    	YXFSDKManager.getInstance(mActivity).showTip();
	    }

	    /**
	     * Called on move and on release: a pressed finger keeps the launcher, a lifted one removes
	     * it.
	     */
	    private void updateViewStatus() {
	        if (isPressed) {
	            createLauncher();
	        } else {
	            removeLauncher();
	        }
	    }
	    
	    private void removeLauncher() {
	        // Only removes an attached launcher; nulling it makes the next drag build a fresh one.
	        if (mRocketLauncher != null && mRocketLauncher.getParent() != null) {
	            mWindowManager.removeView(mRocketLauncher);
	            mRocketLauncher = null;
	        }
	    }
	    
	    private void createLauncher() {
	    	mWindowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
	    	int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
            int screenHeight = mWindowManager.getDefaultDisplay().getHeight();
	        if (mRocketLauncher == null) {
	        	mRocketLauncher = new RocketLauncher(mActivity);
	            if (mRocketLayoutParams == null) {
	                mRocketLayoutParams = new WindowManager.LayoutParams();
	                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	                	mRocketLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		            } else {
		            	mRocketLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		            }
	                // Centred horizontally, flush with the bottom: screen 1080x1920 gives x = 540
	                // - width/2 and y = 1920 - height.
	                mRocketLayoutParams.x = screenWidth / 2 - RocketLauncher.width / 2;
	                
	                mRocketLayoutParams.y = screenHeight - RocketLauncher.height;
	                mRocketLayoutParams.format = 1;
	                mRocketLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
	                mRocketLayoutParams.width = RocketLauncher.width;
	                mRocketLayoutParams.height = RocketLauncher.height;
	            }
	            
	            // Added only when the launcher was null, so repeated move events do not add it
	            // twice.
	            mWindowManager.addView(mRocketLauncher, mRocketLayoutParams);
	        }
	    }
	    
/**--------------------------- 靠边动画 ---------------------------*/
	 @SuppressLint("HandlerLeak")
	 private Handler mHandler = new Handler() {

		    @Override
		    public void handleMessage(Message msg) {
		        // The Handler runs on the looper of the thread that created the manager, so
		        // animations and activity starts run there.
		        switch (msg.what) {
		        case 0:
		        	Intent intent = new Intent(mActivity, FloatActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mActivity.startActivity(intent);
		        	break;
		        case EDGE_ANIMATION:
		            LogUtils.i(TAG +"Handler-----EDGE_ANIMATION");
		            /** 靠边动画  */
		            if (mView.getParent() != null) {
		            	/** 浮标动画组合  */
		            	floatAnimation = new AnimationSet(true);
		            	/** 提示框动画组合  */
		            	contentAnimation = new AnimationSet(true);
		            	/** 渐变动画  */
		            	Animation mAlphaAnimation = new AlphaAnimation(1.0f, 0.35f);
		            	/** 靠边  */
		            	/** 浮标位于屏幕左半边  */
		            	if(xInScreen - xInView <= DimensionUtil.getWidth(mActivity)/2){
		            		/** top_left  */
		            		/** 旋转动画  */
		            		Animation rotateAnimation = new RotateAnimation(0.0f, 540.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		            		/** 移动动画  */
							Animation mTranslateAnimation = new TranslateAnimation(DimensionUtil.dip2px(mActivity, 0),DimensionUtil.dip2px(mActivity, -20),DimensionUtil.dip2px(mActivity, 0),DimensionUtil.dip2px(mActivity, 0));
							/** 浮标组合动画添加  */
							floatAnimation.addAnimation(rotateAnimation);
							// Left side: spins 540° about its centre, fades from 1 to 0.35 and
							// slides 20dp left, over 800 ms; fillAfter holds the end state until
							// cleared.
							floatAnimation.addAnimation(mAlphaAnimation);
							floatAnimation.addAnimation(mTranslateAnimation);
							floatAnimation.setDuration(800);
							floatAnimation.setFillAfter(true);
							/** 提示框组合动画添加  */
							contentAnimation.addAnimation(mAlphaAnimation);
							contentAnimation.addAnimation(mTranslateAnimation);
							contentAnimation.setDuration(800);
							contentAnimation.setFillAfter(true);
		            	}else if(xInScreen - xInView > DimensionUtil.getWidth(mActivity)/2){
		            		// Right side: spins -360° and slides 20dp right, while the badge
		            		// slides only 3dp.
		            		Animation rotateAnimation = new RotateAnimation(0.0f, -360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
							Animation mTranslateAnimation = new TranslateAnimation(DimensionUtil.dip2px(mActivity, 0),DimensionUtil.dip2px(mActivity, 20),DimensionUtil.dip2px(mActivity, 0),DimensionUtil.dip2px(mActivity, 0));
							Animation contentTranslateAnimation = new TranslateAnimation(DimensionUtil.dip2px(mActivity, 0),DimensionUtil.dip2px(mActivity, 3),DimensionUtil.dip2px(mActivity, 0),DimensionUtil.dip2px(mActivity, 0));
							
							floatAnimation.addAnimation(rotateAnimation);
							floatAnimation.addAnimation(mAlphaAnimation);
							floatAnimation.addAnimation(mTranslateAnimation);
							floatAnimation.setDuration(800);
							floatAnimation.setFillAfter(true);
							
							contentAnimation.addAnimation(mAlphaAnimation);
							contentAnimation.addAnimation(contentTranslateAnimation);
							contentAnimation.setDuration(800);
							contentAnimation.setFillAfter(true);
		            	}
		            	/** 开始动画  */
		            	mFloatView.startAnimation(floatAnimation);
		            	// The badge is animated only when there are notices to show.
		            	if(YXFSDKManager.redNoticesCount > 0){
		            		have_content.startAnimation(contentAnimation);
		            	}
		            	
		            }
		            break;
		        case Clear_Animation:
		        	/** 清除动画  */
		        	mFloatView.clearAnimation();
		        	if(YXFSDKManager.redNoticesCount > 0){
	            		have_content.clearAnimation();
	            	}
		        	break;
		            }
		    }
		};
	/**--------------------------- 计时器 ---------------------------*/
	
	 public class TimeCount extends CountDownTimer {  
	        public TimeCount(long millisInFuture, long countDownInterval) {  
	            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔  
	        }  

	        @Override  
	        public void onFinish() {// 计时完毕时触发  
	        	// Five seconds after startSet with no reSet in between, the edge animation is
	        	// posted.
	        	mHandler.sendEmptyMessage(EDGE_ANIMATION);
	        }

	        @Override  
	        public void onTick(long millisUntilFinished) {// 计时过程显示  
	        	LogUtils.i("FloatWindowView--------------TimeCount-------倒计时："+ millisUntilFinished / 1000 +"秒");
	        }  
	    }  
	    
  	/**计时器重置*/
	public void reSet() {
		LogUtils.i(TAG +"reSet");
		// Cancel first, then clear, so a countdown that finishes mid-touch cannot start the
		// animation again.
		count.cancel();
		mHandler.sendEmptyMessage(Clear_Animation);
	}

  	/**开始计时器*/
	public void startSet() {
		LogUtils.i(TAG +"startSet");
		// Each start begins a fresh full 5-second countdown.
		count.start();
	}
	
	/**--------------------------- 更新桌面悬浮球 ---------------------------*/
	    private float xInView;

	    private float yInView;

	    /**
	     * Down point, compared with the current point on release to detect a tap.
	     */
	    private float xDownInScreen;

	    private float yDownInScreen;

	    /**
	     * Current finger position; minus the in-view offset it gives the window's top-left corner.
	     */
	    private float xInScreen;

	    private float yInScreen;
	    
	      
	    private void updateViewPosition() {
	    	LogUtils.i(TAG +"updateViewPosition");
	        // E.g. finger at raw x 300 with xInView 15 puts the window at x 285.
	        mLayoutParams.x = (int) (xInScreen - xInView);
	        mLayoutParams.y = (int) (yInScreen - yInView);
	        mWindowManager.updateViewLayout(mView, mLayoutParams);
	        // Each move rechecks the hit test so the launcher can show whether a drop would
	        // launch.
	        updateLauncher();
	    }
	    
		private void updateLauncher() {
	        if (mRocketLauncher != null) {
	            mRocketLauncher.updateLauncherStatus(isReadyToLaunch());
	        }
	    }
		
	/**--------------------------- 浮标 ---------------------------*/
	
	/** 消息红点提示  */
	public ImageView have_content;
    private ImageView mFloatView;
    /** 显示浮标  */
	public void showFloatView() {
		LogUtils.i(TAG +"显示浮标");
		// Re-adds the window if it was removed, otherwise applies the stored params; then it shows
		// the icon and starts the idle timer.
		if(mView != null){
			if(mView.getParent() == null){
				mWindowManager.addView(mView, mLayoutParams);
			}else{
				mWindowManager.updateViewLayout(mView, mLayoutParams);
			}
			mFloatView.setVisibility(View.VISIBLE);
			startSet();
		}
	}
	/** 移除浮标  */
	public void removeFloatView() {
		LogUtils.i(TAG +"移出浮标");
		// Only an attached window is removed; reSet first stops the timer and clears the
		// animations.
		if(mView.getParent() != null){
			reSet();
			mWindowManager.removeView(mView);
		}
	}
	
	/**获取通知栏高度*/
	private float getStatusBarHeight() {
		Rect frame = new Rect();
		mView.getWindowVisibleDisplayFrame(frame);
		// The top of the visible frame is the height taken by the status bar, used to offset raw
		// touch Y.
		return frame.top;
	}
}

/*
 * Floating contact bubble in an overlay window that queues each incoming message's extras and
 * slides between an anchor (targetX/targetY) and a resting spot (savedX/savedY). showNotification
 * reads the newest unread item on the caller's thread and posts it to showIntent on the main
 * thread, which queues the bundle and starts an AvatarLoadTask. show adds the window and slides it
 * to rest, while animateTo slides it back and marks it hidden. removeAt, clear and hide shrink the
 * queue or drop the window. show displays nothing until both anchor coordinates are positive.
 */
package com.dorverix.smspopup.ui.avatar;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorverix.MmsApp;
import com.dorverix.R;
import com.dorverix.smspopup.provider.ContactItem;
import com.dorverix.smspopup.util.AvatarImageLoader;
import com.dorverix.theme.AvatarSettings;

import java.util.ArrayList;

public final class AvatarView implements PopupController {

    Context context;
    
    Runnable dismissAction;
    Handler handler; 
    
    private final int dragThreshold = 8;
    private final int maxWidth = 500;
    private final int maxHeight = 280;
    private final long longPressDelay = 500; // milliseconds
    private final long vibrateDuration = 30; // milliseconds

    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    
	public static AvatarView shared;
	
	FrameLayout rootLayout;
	FrameLayout contentLayout;
	
	ImageView avatarImage;
	TextView countText;
	LoadingAnimationView loadingView;
	
	/**
	 * Message bundles, oldest first: showIntent appends, removeAt and removeByName take out, clear
	 * empties and nulls the list, and showIntent recreates it.
	 */
	ArrayList<Bundle> pendingExtras; 
	
	Runnable longPressRunnable;

	/**
	 * Set by animateTo as the hide slide starts and by hide(true); show, hide(false) and
	 * onMinimize reset it. While true, animateTo does nothing and showIntent passes extras to the
	 * loader.
	 */
	boolean hidden;
	boolean animating;

	
    /**
     * Drawables keyed by contact name, read by removeAt to restore the next contact's picture;
     * with LruCache's default entry size of one it holds at most 8.
     */
    LruCache imageCache = null;
	AvatarSettings contactImageSize;
	
	int width, height;
	int savedX, savedY;
	int startX, startY;
	int dragX, dragY;
	int moveCount;
	boolean longPressed;
	
	/**
	 * Anchor the bubble slides out of and back into; show refuses to run unless both are above 0.
	 */
	private int targetX, targetY;
	private int lastCount;
	
	int statusBarHeight;
	
	/**
	 * True after a successful show until hide removes the window; isShowing reports it and
	 * setShown overwrites it without touching the window.
	 */
	private boolean visible;
	
	android.view.animation.Interpolator interpolator;  
	
	int screenWidth, screenHeight;
	
	int selectedIndex = -1; 
	boolean dragging;
		
	public AvatarView(Context con) {

        touchListener = new AvatarTouchListener(this);
		// The bubble is driven from the receiving service's worker thread too; its work runs on the
		// main thread.
		handler = new Handler(android.os.Looper.getMainLooper());
		longPressRunnable = new LongPressRunnable(this);
		context = con;
        contactImageSize = com.dorverix.theme.ThemeManager.getInstance(MmsApp.getInstance());
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		rootLayout = (FrameLayout)LayoutInflater.from(context).inflate(R.layout.avatar_bubble, null);
		contentLayout = (FrameLayout) rootLayout.findViewById(R.id.bubble_content);
		avatarImage = (ImageView) rootLayout.findViewById(R.id.bubble_avatar);
		countText = (TextView) rootLayout.findViewById(R.id.bubble_count);
		loadingView = (LoadingAnimationView)rootLayout.findViewById(R.id.bubble_loading);
		pendingExtras = new ArrayList<Bundle>();
		
		// Both sides come from bubble_size, so the window is square; moveTo clamps against these
		// sizes.
		width = context.getResources().getDimensionPixelSize(R.dimen.bubble_size);
		height = context.getResources().getDimensionPixelSize(R.dimen.bubble_size);
		imageCache = new LruCache(8);
		
		avatarImage.setOnTouchListener(touchListener);
		statusBarHeight = StatusBarHelper.getStatusBarHeight(con);
		
		int[] savedPosition = {
				PreferenceManager.getDefaultSharedPreferences(con).getInt("PREF_AVATAR_POSITION_X", 0),
				PreferenceManager.getDefaultSharedPreferences(con).getInt("PREF_AVATAR_POSITION_Y", 0)};
		savedX = savedPosition[0];
		savedY = savedPosition[1];  	
        
    	if(android.os.Build.VERSION.SDK_INT >= 21)
    		interpolator = android.view.animation.AnimationUtils.loadInterpolator(context, R.interpolator.bubble_interpolator);
        else
        	interpolator = new android.view.animation.DecelerateInterpolator();

    	android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    	screenWidth = metrics.widthPixels;
    	screenHeight = metrics.heightPixels; 
  
    	// overlay window (TYPE_SYSTEM_ALERT 2003, from API 26 TYPE_APPLICATION_OVERLAY 2038), not
    	// focusable, not touch modal, watching outside touches, hardware accelerated, translucent
    	// (-3), anchored top-left (51)
    	WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height,
    			android.os.Build.VERSION.SDK_INT >= 26 ? 2038 : 2003, 0x01040028, -3);
    	// Only positive stored coordinates are applied, so a saved (0, 300) places the window at x
    	// 0, y 300.
    	if(savedX > 0)
    		params.x = savedX;
    	if(savedY > 0)
    		params.y = savedY;
    	params.gravity = 51;
    	layoutParams = params; 
	}        

	// * Public API
	
	public final void showIntent(final Intent intent) {
		// The receiving service calls from its worker thread; the bubble's views live on the main one.
		if(android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					showIntent(intent);
				}
			});
			return;
		}
		// A null intent, missing extras or a missing avatar view is ignored without queuing
		// anything.
		if(intent != null) {
			Bundle extras = intent.getExtras();                      
			if(extras == null)
				return;
			
			if(avatarImage == null)
				return;
			
			if(pendingExtras == null)
				pendingExtras = new ArrayList<Bundle>();
			
			// Appended before the size test below, so a size of 1 means this is the only queued
			// message.
			pendingExtras.add(extras);
							
			String contact_id = extras.getString("com.dorverix.smspopup.EXTRAS_CONTACT_ID");
			
			Uri contact_uri = null;                           
		
			if(contact_id != null) {
				contact_uri = Uri.withAppendedPath(android.provider.ContactsContract.Contacts.CONTENT_URI, contact_id);
			}

			String name = extras.getString("com.dorverix.smspopup.EXTRAS_CONTACT_NAME");
			                      
			// The first queued message, or any message while hidden, passes its extras to the
			// loader; later ones pass null, leaving only the name and contact uri.
			if(pendingExtras.size() == 1 || hidden) {
				AvatarLoadTask loadTask = new AvatarLoadTask(this, context, avatarImage, name, contact_uri, extras);
				loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				AvatarLoadTask loadTask = new AvatarLoadTask(this, context, avatarImage, name, contact_uri, null);
				loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} 
			
			lastCount = pendingExtras.size(); 
		}
	}                  

	// fades the given view in or out
	static void animateFade(AvatarView avatarView, View view, VisibilityState direction) {
		// SHOW runs alpha from 0 to 1 and any other state from 1 to 0, over 280 ms; each value
		// goes to an AlphaUpdateListener for the view.
		ValueAnimator animator = ValueAnimator.ofFloat(direction == VisibilityState.SHOW ? 0.0F : 1.0F, direction != VisibilityState.SHOW ? 0.0F : 1.0F);
		animator.setInterpolator(avatarView.interpolator);
		animator.addUpdateListener(new AlphaUpdateListener(avatarView, view));
		animator.setDuration(280L);
		animator.start();
	}

	public final void hide(boolean force_bysystem) {
		if(windowManager != null) {
			// removeView throws when the view is not attached; the exception is swallowed and
			// visible and hidden keep their values, so a second call changes nothing.
			try {
				windowManager.removeView(rootLayout);
				visible = false;
				hidden = force_bysystem;
			} catch(Exception ex) {
			}
		}
	}
	
	public final void setPosition(int x, int y) {
		// Non-positive input keeps the old anchor. y is raised by half the bubble height: y 400
		// with a 120 px bubble gives targetY 340, and before layout getHeight() is 0, so no shift
		// happens.
		if(x > 0 && y > 0) {
			targetX = x;
			targetY = y;
			targetY -= rootLayout.getHeight() / 2;
		}
	}
	
	public final void animateTo(final int x, final int y) {
		// Setting hidden at once below makes a second call during the 500 ms slide do nothing;
		// both axes slide from the resting spot to the anchor.
		if(!hidden && rootLayout != null && avatarImage != null && windowManager != null) {
			loadingView.setVisibility(View.GONE);
			hidden = true;
			targetX = x;
			targetY = y;
			targetY -= rootLayout.getHeight() / 2;
			ValueAnimator xAnimator = ValueAnimator.ofInt(savedX, targetX);
			xAnimator.setDuration(500L);
			xAnimator.addUpdateListener(new BubbleXAnimUpdateListener(this));
			ValueAnimator yAnimator = ValueAnimator.ofInt(savedY, targetY);
			yAnimator.setDuration(500L);
			yAnimator.addUpdateListener(new BubbleYAnimUpdateListener(this));
			yAnimator.addListener(new BubbleHideAnimatorListener(this));
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.setInterpolator(interpolator);
			animatorSet.playTogether(xAnimator, yAnimator);
			animatorSet.start();
		}           
	}                                           
	
	public final void show() {  
		// Needs every view and a positive anchor; otherwise, or with a null or empty queue, the
		// bubble is hidden instead.
		if(rootLayout != null && avatarImage != null && layoutParams != null && windowManager != null && targetX > 0 && targetY > 0) {
			if(pendingExtras != null && pendingExtras.size() != 0) {       		
				// If adding fails, the view is removed and added again; an
				// IllegalArgumentException on the retry abandons the show with the flags
				// unchanged.
				try {
					windowManager.addView(rootLayout, layoutParams);
				} catch(Exception ex) {
					ex.printStackTrace();
					try {
						windowManager.removeView(rootLayout);
						windowManager.addView(rootLayout, layoutParams);
					} catch(IllegalArgumentException _ex) {
						return;
					}
				}			                                                                        	
				loadingView.setVisibility(View.GONE);
				hidden = false;
				visible = true;
				ValueAnimator xAnimator = ValueAnimator.ofInt(targetX, savedX);
				xAnimator.setDuration(500L);
				xAnimator.addUpdateListener(new BubbleXMoveListener(this));
				ValueAnimator yAnimator = ValueAnimator.ofInt(targetY, savedY);
				yAnimator.setDuration(500L);
				yAnimator.addUpdateListener(new BubbleYMoveListener(this));
				yAnimator.addListener(new BubbleShowAnimatorListener(this));
				AnimatorSet animatorSet = new AnimatorSet();
				animatorSet.setInterpolator(interpolator);
				animatorSet.playTogether(xAnimator, yAnimator);
				animatorSet.start();
			} else {  
				hide(false);
			}            
		} else {  
			try {
				hide(false);
			} catch(Exception exception) {
				exception.printStackTrace();
			}
		}
	}            

	static void vibrate(AvatarView avatarView) {
		((Vibrator) avatarView.context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30L);
	}

	// moves the window to the current drag position if it stays on screen
	static void updateDragPosition(AvatarView avatarView) {
		WindowManager.LayoutParams params = avatarView.layoutParams;
		// Each axis moves only while the bubble stays on screen: with screenWidth 1080 and a 150
		// px bubble, dragX 1000 gives 1150 and x stays put. Stored y is dragY less the status bar
		// height.
		if(avatarView.screenWidth >= avatarView.dragX + avatarView.rootLayout.getWidth())
			params.x = avatarView.dragX;
		if(avatarView.screenHeight >= avatarView.dragY + avatarView.rootLayout.getHeight())
			params.y = avatarView.dragY - avatarView.statusBarHeight;
		try {
			avatarView.windowManager.updateViewLayout(avatarView.rootLayout, params);
		} catch(Exception exception) {
			exception.printStackTrace();
		}
	}

	// -1 leaves the coordinate unchanged
	static void moveTo(AvatarView avatarView, int x, int y) {
		if(avatarView.rootLayout != null) {
			WindowManager.LayoutParams params = avatarView.layoutParams;
			// Same screen test as a drag, but using the width and height fields and no status bar
			// offset; moveTo(v, -1, 500) changes only y.
			if(x != -1 && avatarView.screenWidth >= avatarView.width + x)
				params.x = x;
			if(y != -1 && avatarView.screenHeight >= avatarView.height + y)
				params.y = y;
			try {
				avatarView.windowManager.updateViewLayout(avatarView.rootLayout, params);
			} catch(Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	private void removeByName(Bundle extras) {
		// Each pass removes the last entry whose non-empty name equals the removed bundle's name;
		// the loop ends when nothing matches, and at once for a null or empty name.
		do {                                    
			String last_name = extras.getString("com.dorverix.smspopup.EXTRAS_CONTACT_NAME");
			int index = -1;                             
			for(int i = 0; i < pendingExtras.size(); i++) {
				String name = pendingExtras.get(i).getString("com.dorverix.smspopup.EXTRAS_CONTACT_NAME");
				if(!TextUtils.isEmpty(name) && name.equals(last_name))
					index = i;        
			}                           
			if(index != -1)
				pendingExtras.remove(index);  
			else         
				return;                          
		} while(true);                                                          
	}                                       

	public final void removeAt(int position, boolean flag) {     
		boolean findImage = pendingExtras != null && pendingExtras.size() > 0 ? true : false;
		// Nothing happens when the queue is null or empty or when position is past its end.
		if(findImage && position < pendingExtras.size()) {
			Bundle extra = pendingExtras.remove(position);
			// With flag set, other entries for the same contact name go too: removeAt(0, true) on
			// [Ann, Bob, Ann] leaves [Bob].
			if(extra != null && flag && pendingExtras.size() > 0)
				removeByName(extra);         
			if(pendingExtras.size() == 0) {                        
				clear();
			} else {             
				// The new head's cached drawable is shown; a cache miss yields null and blanks the
				// image.
				Bundle first = pendingExtras.get(0);
				if(first != null) { 
					String name = first.getString("com.dorverix.smspopup.EXTRAS_CONTACT_NAME");
					if(!TextUtils.isEmpty(name)) {
						Drawable d;  
	                    	d = (Drawable)imageCache.get(name);    
	                    avatarImage.setImageDrawable(d);                                                
					}                               
				}                                                               
			}                                       
		}                                       
	} 

	public final boolean isShowing() {
		return visible;
	}
	
	public final void clear() {
		hide(false);
		if(countText != null)
			countText.setText(null);
		if(avatarImage != null)
			avatarImage.setImageDrawable(null);
		if(imageCache != null)
			imageCache.evictAll();
		if(loadingView != null)
			loadingView.stopAnimation();
		// After this, show() hides until showIntent queues a new bundle.
		if(pendingExtras != null) {
			pendingExtras.clear();
			pendingExtras = null;
		}
	}

	public final void setDismissAction(final Runnable r) {
		dismissAction = r;
	}
	
	// * Touch Events  
	
	private View.OnTouchListener touchListener;
	
	long startTime;
	int paddingX, paddingY;

	// * Pop-up controller and the receiving service

	/**
	 * Shows the bubble for the newest unread message of contactId (the one just received). Called
	 * from the receiving service's worker thread: the store is read there, the bubble is shown on
	 * the main thread.
	 */
	@Override
	public final void showNotification(String contactId) {
		final ContactItem item = AvatarImageLoader.loadUnreadFrom(context, contactId);
		if (item != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The item takes the same path as an incoming intent; already on the main
					// thread, showIntent runs without reposting.
					showIntent(new Intent().putExtras(item.toBundle()));
				}
			});
		}
	}

	@Override
	public final void onClose() {
		clear();
	}

	@Override
	public final void onMinimize() {
		hidden = false;
		if (!visible) {
			// Raising a zero saved coordinate to 1 passes show's anchor check: saved (0, 0) gives
			// anchor (1, 1) and a slide to (0, 0). show still needs queued messages.
			targetX = Math.max(savedX, 1);
			targetY = Math.max(savedY, 1);
			show();
		}
	}

	@Override
	public final void onOpen(int item, int page) {
		// Opening a message also drops queued messages with the same contact name; page is not
		// used.
		removeAt(item, true);
	}

	@Override
	public final void setShown(boolean shown) {
		// Only the flag changes; the window is neither added nor removed.
		visible = shown;
	}
}

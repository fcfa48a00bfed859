/*
 * Extends TabHost so that changing tabs plays a slide animation once setOpenAnimation(true) has
 * been called. The outgoing view gets an exit animation and the incoming view gets the matching
 * enter animation. The direction depends on the old and new indexes, with a wrap between the last
 * and first tab counted specially.
 */
package cn.quavilix.messenger.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

import cn.quavilix.phone.R;

public class AnimationTabHost extends TabHost {
	 private Animation prevEnterAnimation;
     private Animation prevExitAnimation;
     private Animation nextEnterAnimation;
     private Animation nextExitAnimation;
     /**
      * Counts only tabs added through addTab. The wrap checks compare against tabCount-1, so the
      * count must match the real number of tabs.
      */
     private int tabCount;
     private boolean openAnimation;
     public AnimationTabHost(Context context, AttributeSet attrs) {
    	 super(context, attrs);
    	 nextEnterAnimation=AnimationUtils.loadAnimation(context,R.anim.next_in);
    	 nextExitAnimation=AnimationUtils.loadAnimation(context,R.anim.next_out);
    	 prevEnterAnimation=AnimationUtils.loadAnimation(context,R.anim.prev_in);
    	 prevExitAnimation=AnimationUtils.loadAnimation(context,R.anim.prev_out);
    	 // Animations are off until setOpenAnimation(true), so tab changes made during setup
    	 // switch without effects.
    	 openAnimation=false;
    	 
     }
     @Override
     public void addTab(TabSpec tabSpec) {
            tabCount++;
            super.addTab(tabSpec);
     }
     @Override
     public void setCurrentTab(int index) {
          // Read before super.setCurrentTab changes it, because the direction is decided from old
          // versus new. Example with 4 tabs: old 3 to new 0 plays the next animations; old 1 to
          // new 3 also plays next; the same index plays nothing.
          int oldTab = getCurrentTab();
          // moving from the last tab to the first counts as moving forward, and the reverse as moving back
          if (getCurrentView() != null && openAnimation==true) {
                 if (oldTab == tabCount-1 && index == 0){
                	 getCurrentView().startAnimation(nextExitAnimation);                   
                 }
                 else if (oldTab == 0 && index == tabCount-1){
                	 getCurrentView().startAnimation(prevExitAnimation);                 
                  }
                 else if (index > oldTab){
                	 getCurrentView().startAnimation(nextExitAnimation);
                 }
                 else if (index < oldTab){
                	 getCurrentView().startAnimation(prevExitAnimation);
              	
                 }
            }
            // After this call getCurrentView returns the newly selected tab's content, so the
            // enter animation below runs on the new view.
            super.setCurrentTab(index);
            if(openAnimation==true){
	           if (oldTab == tabCount-1 && index == 0){
	                   getCurrentView().startAnimation(nextEnterAnimation);
	            }
	            else if (oldTab == 0 && index == tabCount-1){
	           	     getCurrentView().startAnimation(prevEnterAnimation);
	            }
	            else if (index > oldTab){
	                   getCurrentView().startAnimation(nextEnterAnimation);
	            }
	            else if (index < oldTab){
	            	 getCurrentView().startAnimation(prevEnterAnimation);
	            }
            }
     }
     public void setOpenAnimation(boolean isOpen) {
         openAnimation=isOpen;
  }
}

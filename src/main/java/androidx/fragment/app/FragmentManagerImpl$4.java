package androidx.fragment.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Finishes a view that was leaving its container once the animator ends.
 */
public class FragmentManagerImpl$4 extends AnimatorListenerAdapter {
   public final ViewGroup a;
   public final View b;
   public final Fragment c;

   public FragmentManagerImpl$4(FragmentManagerImpl manager, ViewGroup container, View view, Fragment fragment) {
      this.a = container;
      this.b = view;
      this.c = fragment;
   }

   @Override
   public void onAnimationEnd(Animator animator) {
      // Lets the container drop the view it held during the transition.
      this.a.endViewTransition(this.b);
      // The listener removes itself so it fires once for this animator.
      animator.removeListener(this);
      View fragmentView = this.c.mView;
      if (fragmentView != null) {
         // The value 8 is View.GONE, so the fragment's view stays hidden after the animation.
         fragmentView.setVisibility(8);
      }

   }
}

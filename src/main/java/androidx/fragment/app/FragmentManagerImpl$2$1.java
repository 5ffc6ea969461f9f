package androidx.fragment.app;

public class FragmentManagerImpl$2$1 implements Runnable {
   public final FragmentManagerImpl$2 this$1;

   public FragmentManagerImpl$2$1(FragmentManagerImpl$2 outer) {
      this.this$1 = outer;
   }

   @Override
   public void run() {
      // Only a fragment still marked as animating away is moved on; once the mark is cleared a
      // second run does nothing.
      if (this.this$1.val$b.getAnimatingAway() != null) {
         this.this$1.val$b.setAnimatingAway(null);
         FragmentManagerImpl manager = this.this$1.this$0;
         Fragment fragment = this.this$1.val$b;
         int state = fragment.getStateAfterAnimating();
         // The fragment goes to the state it was headed for before the animation started.
         manager.w(fragment, state, 0, 0, false);
      }

   }
}

package android.support.v7.internal.a;

import android.support.v4.view.bv;
import android.support.v4.view.eg;
import android.view.View;

class c extends eg {

   final b a;

   c(b actionBar) {
      this.a = actionBar;
   }

   // Runs when the hide animation ends: hides the container and resets its state.
   @Override
   public void b(View view) {
      if (a.C && a.s != null) {
         bv.b(a.s, 0.0F);
         bv.b(a.o, 0.0F);
      }

      if (a.r != null && a.z == 1) {
         a.r.setVisibility(8);
      }

      a.o.setVisibility(8);
      a.o.setTransitioning(false);
      a.H = null;
      a.e();
      if (a.n != null) {
         bv.l(a.n);
      }

   }
}

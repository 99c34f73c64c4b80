/*
 * Adds any update listeners to the curve evaluator, then sets that evaluator and a duration, cut
 * to whole milliseconds, on the given animator and returns the same animator.
 */
package unnamed;

import android.animation.ValueAnimator;

public class AnimatorHelper {
    public static ValueAnimator setupAnimator(CurveEvaluator evaluator, float duration, ValueAnimator animator, CurveEvaluator.UpdateListener... listeners) {
        if(listeners != null) {
            evaluator.addListeners(listeners);
        }
        animator.setEvaluator(evaluator);
        animator.setDuration((long) duration);
        return animator;
    }
}

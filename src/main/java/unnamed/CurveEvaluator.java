/*
 * Base for custom animation curves used as a TypeEvaluator. evaluate turns the animator's fraction
 * into elapsed time, start value and change, and asks the subclass's computeValue for the value.
 * It then passes those same numbers to every registered listener, in the order they were added,
 * before returning the value. Listeners added through addListeners stay for the evaluator's life.
 */
package unnamed;

import android.animation.TypeEvaluator;

import java.util.ArrayList;

public abstract class CurveEvaluator implements TypeEvaluator {
    private ArrayList<UpdateListener> listeners = new ArrayList<UpdateListener>();
    protected float duration;

    public CurveEvaluator(float duration) {
        this.duration = duration;
    }

    @Override
    public Object evaluate(float frac, Object startVal, Object endVal) {
        return interpolate(frac, (Number) startVal, (Number) endVal);
    }

    public void addListeners(UpdateListener... updateListeners) {
        for (UpdateListener listener : updateListeners) {
            listeners.add(listener);
        }
    }

    public final Float interpolate(float frac, Number startVal, Number endVal) {
        // With a duration of 300 and a fraction of 0.5, the time is 150. A start of 10 and an end
        // of 30 give a change of 20.
        float curTime = frac * duration;
        float startValue = startVal.floatValue();
        float changeValue = endVal.floatValue() - startVal.floatValue();
        float timeDuration = duration;
        float value = computeValue(curTime, startValue, changeValue, timeDuration);

        for (UpdateListener listener : listeners) {
            listener.onUpdate(curTime, value, startValue, changeValue, timeDuration);
        }
        return value;
    }

    public abstract Float computeValue(float curTime, float startValue,
                                       float changeValue, float duration);

    public interface UpdateListener {
        public void onUpdate(float curTime, float value, float startValue,
                             float changeValue, float duration);
    }
}

/*
 * Returns sin(time·3.14/duration)·change: near 0 at the start and end, and near the full change at
 * halfway.
 */
package unnamed;

public class SineEvaluator extends CurveEvaluator {
    public SineEvaluator(float duration) {
        super(duration);
    }

    @Override
    public Float computeValue(float curTime, float startValue, float changeValue, float duration) {
        return (float) Math.sin(curTime * 3.14 / duration) * changeValue;
    }

}

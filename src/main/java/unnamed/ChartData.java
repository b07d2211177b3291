/*
 * Holds one chart point's prices, volume, direction flag and, for the minute line, a series of
 * values, with no computing of its own. The up flag is only what a caller sets, and CandleStick
 * replaces it with a comparison of current and open.
 */
package unnamed;

/**
 * One point of a chart: prices of a bar (open, current, previous close, high as max, low as min),
 * its volume and direction; for the minute line also the series of prices.
 */
public class ChartData {
    private float open;
    private float current;
    private float preClose;
    private float max;
    private float min;
    private long volume;
    private boolean up;
    /**
     * Starts as an empty set, so getValues is not null until setValues replaces it. setValues
     * keeps the set it is given rather than a copy.
     */
    private StickDataSet<Float> values = new StickDataSet<Float>();

    public float getOpen() {
        return open;
    }

    public void setOpen(float open) {
        this.open = open;
    }

    public float getCurrent() {
        return current;
    }

    public void setCurrent(float current) {
        this.current = current;
    }

    public float getPreClose() {
        return preClose;
    }

    public void setPreClose(float preClose) {
        this.preClose = preClose;
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public long getVolume() {
        return volume;
    }

    public void setVolume(long volume) {
        this.volume = volume;
    }

    public boolean isUp() {
        return up;
    }

    public void setUp(boolean up) {
        this.up = up;
    }

    public StickDataSet<Float> getValues() {
        return values;
    }

    public void setValues(StickDataSet<Float> values) {
        this.values = values;
    }
}

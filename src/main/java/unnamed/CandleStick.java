/*
 * Maps a bar's high and low onto ChartData's max and min and its last price onto current, and adds
 * a date. isUp compares current with open only and ignores the stored up flag. A bar closing at
 * its open, say 10 and 10, therefore counts as up.
 */
package unnamed;

/** One K-line bar: open, high, low, previous close and last price of a date. */
public class CandleStick extends ChartData {
    private final String date;

    public CandleStick(float open, float high, float low, float preClose, float current, String date) {
        setOpen(open);
        setHigh(high);
        setLow(low);
        setPreClose(preClose);
        setCurrentPrice(current);
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setHigh(float high) {
        setMax(high);
    }

    public void setLow(float low) {
        setMin(low);
    }

    public void setCurrentPrice(float current) {
        setCurrent(current);
    }

    @Override
    public boolean isUp() {
        return getCurrent() >= getOpen();
    }
}

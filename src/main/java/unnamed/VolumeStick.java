/*
 * Holds one date's volume and prices for the volume chart. The open is set to the previous close,
 * so isUp compares the current price with it: 10.5 against 10.2 is up, 10.0 is not.
 */
package unnamed;

/** The volume bar of a K-line date; red when the bar closes at or above its open. */
public class VolumeStick extends ChartData {
    private final String date;

    public VolumeStick(long volume, float current, float preClose, String date) {
        setVolume(volume);
        setPreClose(preClose);
        setOpen(preClose);
        setCurrentPrice(current);
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setCurrentPrice(float current) {
        setCurrent(current);
    }

    @Override
    public boolean isUp() {
        return getCurrent() >= getOpen();
    }
}

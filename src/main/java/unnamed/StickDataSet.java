/*
 * An ArrayList under its own type name for chart values; the second constructor copies a
 * collection, keeping its order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;

/** The values a chart draws, oldest first. */
public class StickDataSet<T> extends ArrayList<T> {
    public StickDataSet() {
    }

    public StickDataSet(Collection<? extends T> values) {
        super(values);
    }
}

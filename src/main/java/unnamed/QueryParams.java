/*
 * The query of a quote request. QuoteResponse.requestQuotes fills opt and name and leaves type
 * unset.
 */
package unnamed;

import java.io.Serializable;

/** The parameters of a quote query: the operation, the stock codes and the data type. */
public class QueryParams implements Serializable {
    public String opt;
    public String name;
    public String type;
}

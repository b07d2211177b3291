/*
 * A value object: the constructor sets the three fields, and only getters read them afterwards.
 * StockDbHelper builds these from table rows and writes them back in saveStock.
 */
package unnamed;

import java.io.Serializable;

/** A stock of the local stock list: its code, name and market (SH or SZ). */
public class Stock implements Serializable {
    private String code;
    private String name;
    private String market;

    public Stock(String code, String name, String market) {
        this.code = code;
        this.name = name;
        this.market = market;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getMarket() {
        return market;
    }
}

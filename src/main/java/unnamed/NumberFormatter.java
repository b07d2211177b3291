/*
 * Turns numbers into display strings through DecimalFormat patterns, adding units, signs and
 * currency symbols read from string resources. Most methods funnel into formatWithPattern, which
 * builds a new DecimalFormat on each call, so separators follow the default locale.
 */
package unnamed;

import com.renvevan.stock.R;

import java.text.DecimalFormat;

public class NumberFormatter {
	
	public static String formatTwoDecimals(double value) {
		return formatWithPattern("0.00", value);
	}

	public static String formatWithUnit(double value, ProductListRes.ProductItem productItem) {
		if (productItem == null) {
			return formatTwoDecimals(value);
		}
		return formatWithPattern(productItem.getDecimalFormat(), value);
	}
	
	/**
	 * The amount is scaled by 100 before rounding: 1.5f gives "150" plus the unit.
	 */
	public static String formatStockAmount(float amount) {
		String result = formatWithPattern("0", 100.0f * amount)
				+ ResUtil.getString(R.string.stock_amount_unit);
		return result;
	}
	
	public static String formatAmount(int amount) {
		// Zero shows the default placeholder text instead of a number; any other value goes
		// through formatStockAmount, so 3 becomes "300" plus the unit.
		if (amount == 0) {
			return ResUtil.getString(R.string.default_value);
		}
		return formatStockAmount(amount);
	}
	
	public static String formatTenThousand(String value) {
		return ResUtil.formatString(R.string.ten_thousand, value);
	}
	
	public static String formatWithPattern(String pattern, double value) {
		return new DecimalFormat(pattern).format(value);
	}
	
	public static String formatSignedWithUnit(double value,
			ProductListRes.ProductItem productItem) {
		// Zero counts as positive and gets "+"; the magnitude is formatted separately, so -1.234
		// gives "-1.23".
		String operator = (value >= 0.0 ? "+" : "-");
		return operator + formatWithUnit(Math.abs(value), productItem);
	}
	
	public static String formatInteger(double value) {
		return formatWithPattern("0", value);
	}
	
	public static String formatWithCurrency(String currency) {
		return ResUtil.getString(R.string.money_symbol) + currency;
	}
	
	public static String formatOneDecimal(double value) {
		return formatWithPattern("0.0", value);
	}
	
	public static String formatSigned(double value) {
		String operator = (value >= 0.0 ? "+" : "-");
		return operator + formatTwoDecimals(Math.abs(value));
	}
	
	public static String formatPercent(double value) {
		// Takes a fraction: 0.1234 becomes "12.34" followed by the percent unit.
		return formatTwoDecimals(100.0 * value)
				+ ResUtil.getString(R.string.percent_unit);
	}
	
	public static String formatIntegerPercent(double value) {
		return formatInteger(100.0 * value)
				+ ResUtil.getString(R.string.percent_unit);
	}
	
	public static String formatSignedPercent(double value) {
		String operator = (value >= 0.0 ? "+" : "-");
		return operator + formatTwoDecimals(Math.abs(100.0 * value))
				+ ResUtil.getString(R.string.percent_unit);
	}
	
	public static String formatSignedIntegerPercent(double value) {
		String operator = (value >= 0.0 ? "+" : "-");
		return operator + formatInteger(Math.abs(100.0 * value))
				+ ResUtil.getString(R.string.percent_unit);
	}
	
	/**
	 * Groups thousands: 1234567.891 becomes "1,234,567.89" in a locale using comma and period.
	 */
	public static String formatGrouped(double value) {
		return formatWithPattern("###,##0.00", value);
	}
}

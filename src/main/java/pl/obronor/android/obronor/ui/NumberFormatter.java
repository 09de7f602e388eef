/*
 * Formats with one decimal and a dot separator whatever the locale, without grouping: 5 gives 5.0
 * and 1234.56 gives 1234.6.
 */
package pl.obronor.android.obronor.ui;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberFormatter {

	public static String formatDecimal(double value) {
		final DecimalFormatSymbols symbols = new DecimalFormatSymbols(
				Locale.getDefault());
		symbols.setDecimalSeparator('.');
		final DecimalFormat formatter = new DecimalFormat("0.0", symbols);
		return formatter.format(value);
	}
}

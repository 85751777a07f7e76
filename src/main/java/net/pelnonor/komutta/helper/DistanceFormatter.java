/*
 * Turns a distance in meters into a short label with at most two decimals, switching to kilometres
 * above 1000 m. The double and float overloads run the same steps.
 */
package net.pelnonor.komutta.helper;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class DistanceFormatter
{
	public static String formatDistance(double meters)
	{
		DecimalFormat df = new DecimalFormat("#.##");
		df.setRoundingMode(RoundingMode.HALF_UP);
		String meterOrKM;
		// Exactly 1000 stays in meters and gives "1000 M". 1234.567 becomes 1.234567 and formats
		// as "1.23 KM"; 1500 gives "1.5 KM" because "#.##" drops trailing zeros.
		if (meters > 1000)
		{
			meters /= 1000;
			meterOrKM = " KM";
		}
		else
		{
			meterOrKM = " M";
		}
		String formatted = df.format(meters);
		return formatted + meterOrKM;
	}

	public static String formatDistance(float meters)
	{
		DecimalFormat df = new DecimalFormat("#.##");
		df.setRoundingMode(RoundingMode.HALF_UP);
		String meterOrKM;
		if (meters > 1000)
		{
			meters /= 1000;
			meterOrKM = " KM";
		}
		else
		{
			meterOrKM = " M";
		}
		String formatted = df.format(meters);
		return formatted + meterOrKM;
	}
}

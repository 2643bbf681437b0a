/*
 * Sets the formatting locale to Thai, applies Main.fixLocaleForThaiUsers, then builds a JFreeChart
 * PeriodAxis and XYPlot with the default time zone and locale. It prints the locale and the plot
 * to show the result.
 */
package com.ixmemex.evlador.handhistory;

import com.ixmemex.evlador.Main;

import java.util.Locale;
import java.util.TimeZone;

import org.jfree.chart.axis.PeriodAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.Day;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class ThaiLocaleChartDemo {

    public static void main(String[] args) {
        // use a Thai format locale, then let the application adjust it before building a chart axis
        Locale.setDefault(Locale.Category.FORMAT, new Locale.Builder().setLanguageTag("th-TH").build());
        Main.fixLocaleForThaiUsers();

        TimeSeries s1 = new TimeSeries("Series 1");
        // The series holds a single point, value 0, for the current day.
        s1.add(new Day(), 0);

        TimeZone timeZone = TimeZone.getDefault();
        // The no-argument getDefault returns the general default, which setting only the FORMAT
        // category doesn't change.
        Locale locale = Locale.getDefault();
        System.out.println("locale = " + locale);

        // The axis starts and ends on the current day.
        PeriodAxis xAxis = new PeriodAxis("domain label",
                new Day(), new Day(),
                timeZone, locale);

        XYPlot plot = new XYPlot(new TimeSeriesCollection(s1), xAxis, null, null);

        System.out.println("plot = " + plot);
    }

}

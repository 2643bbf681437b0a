package com.ixmemex.evlador.tools2;

import com.ixmemex.evlador.Main;

import java.util.Locale;
import java.util.TimeZone;

import org.jfree.chart.axis.PeriodAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.Day;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * An example of the {@link PeriodAxis} class.
 *
 */
public class PeriodAxisDemo {

    /**
     * Creates a new demo instance.
     */
    public PeriodAxisDemo() {
    }

    /**
     * The starting point for the demo.
     *
     * @param args  ignored.
     */
    public static void main(String[] args) {
        // Forces a Thai format locale before the fix-up call, so the printed locale shows what
        // fixLocaleForThaiUsers does to it.
        Locale.setDefault(Locale.Category.FORMAT, new Locale.Builder().setLanguageTag("th-TH").build());
        Main.fixLocaleForThaiUsers();

        TimeSeries s1 = new TimeSeries("Series 1");
        s1.add(new Day(), 0.0);

        // create a period axis and plot it against a single series
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        System.out.println("locale = " + locale);
        // Start and end are the same Day, giving an axis one day wide; the printout lets the Thai
        // calendar handling be checked.
        PeriodAxis xAxis1 = new PeriodAxis("domain label", new Day(), new Day(), zone, locale);
        XYPlot plot = new XYPlot(new TimeSeriesCollection(s1), xAxis1, null, null);
        System.out.println("plot = " + plot);

    }

}

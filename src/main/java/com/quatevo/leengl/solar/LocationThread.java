/*
 * Finds the device location on its own Looper thread and turns it into today's sunrise, sunset,
 * civil dawn and civil dusk, which are kept in static fields for the getters. setContext must run
 * before startLocating, and startLocating starts a thread only when none is running. run asks the
 * enabled GPS and network providers for updates and arms a 30-second Timer. Locating ends through
 * finishLocating, which can be called by a late fix, the timer task or stopLocating. It is also
 * called at once when no provider is enabled or a recent fix exists. finishLocating clears
 * instance so that another start can follow.
 */
package com.quatevo.leengl.solar;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.Timer;

public class LocationThread extends Thread
        implements LocationListener {
    /**
     * The four times outlive each thread and stay null until a fix arrives. A time the sun does
     * not reach that day is also null, because SolarCalculator returns null for it.
     */
    private static ClockTime civilDawn;
    private static ClockTime civilDusk;
    private static LocationThread instance;
    private static ClockTime sunrise;
    private static ClockTime sunset;
    private static Context appContext;
    private String fixProvider;
    private String gpsProvider;
    private LocationManager locationManager;
    private String networkProvider;
    private SharedPreferences prefs;
    /**
     * Set by run on the locating thread, and read by stopLocating and finishLocating, which can
     * run on other threads.
     */
    static Looper looper;
    static Handler handler;
    private Timer timeout;
    private long startNanos;
    /**
     * Static, so a fix from an earlier thread lets run skip locating within the 2-hour window.
     */
    private static boolean hasFix = false;

    static {
        civilDawn = null;
        sunrise = null;
        civilDusk = null;
        sunset = null;
    }

    public LocationThread(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    public static void startLocating() {
        if ((instance != null) || (appContext == null)) {
            return;
        }
        instance = new LocationThread(appContext);
        instance.start();
    }

    public static void setContext(Context context) {
        appContext = context;
    }

    public static void stopLocating() {
        if (instance != null) {
            if (handler != null) {
                // Drops the queued messages first, so only the message 1 that finishLocating then
                // sends remains.
                handler.removeCallbacksAndMessages(null);
            }
            instance.finishLocating();
        }
    }

    public static boolean hasFix() {
        return hasFix;
    }

    public static boolean isRunning() {
        return instance != null;
    }

    public static ClockTime getSunrise() {
        return sunrise;
    }

    public static ClockTime getCivilDawn() {
        return civilDawn;
    }

    public static ClockTime getSunset() {
        return sunset;
    }

    public static ClockTime getCivilDusk() {
        return civilDusk;
    }

    final void finishLocating() {
        cancelTimeout();
        if (this.locationManager != null) {
            this.locationManager.removeUpdates(this);
        }
        if (handler != null) {
            // Sent at the front of the queue so that it is handled before any other queued
            // message.
            handler.sendMessageAtFrontOfQueue(Message.obtain(handler, 1));
        }
        // Clearing instance lets startLocating start a new thread and makes isRunning return
        // false.
        instance = null;
    }

    /**
     * Synchronized because finishLocating runs both on the Timer's thread, through
     * LocationTimeoutTask, and on the locating thread. After the first call, timeout is null, so a
     * second call does nothing.
     */
    private synchronized void cancelTimeout() {
        if (this.timeout != null) {
            this.timeout.cancel();
            this.timeout.purge();
            this.timeout = null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // a gps fix may replace an earlier network fix, but not the other way round
        if ((!hasFix) || (this.fixProvider == null) || (location.getProvider() == null) || (this.fixProvider.equals(location.getProvider())) || ((this.fixProvider.equals(LocationManager.NETWORK_PROVIDER)) && (location.getProvider().equals(LocationManager.GPS_PROVIDER)))) {
            // Each accepted fix recomputes all four times from its own coordinates, replacing the
            // earlier ones.
            sunrise = SolarCalculator.sunrise(location.getLongitude(), location.getLatitude());
            civilDawn = SolarCalculator.civilDawn(location.getLongitude(), location.getLatitude());
            sunset = SolarCalculator.sunset(location.getLongitude(), location.getLatitude());
            civilDusk = SolarCalculator.civilDusk(location.getLongitude(), location.getLatitude());
            hasFix = true;
            this.fixProvider = location.getProvider();
        }
        // Fixes keep refining the times until 30 s (in nanoseconds) after run started. The first
        // callback after that, or else the timeout, ends locating.
        if (System.nanoTime() - this.startNanos >= 30000000000L) {
            finishLocating();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void run() {
        // The Looper prepared here receives the location callbacks requested below, because
        // requestLocationUpdates with a listener delivers them on the calling thread's Looper.
        Looper.prepare();
        looper = Looper.myLooper();
        handler = new LocationHandler(looper);
        this.startNanos = System.nanoTime();
        // calculationStartTime holds the System.nanoTime value of the last run that requested
        // updates, or 0 when there was none.
        long lastStart = this.prefs.getLong("calculationStartTime", 0L);
        // 7200000000000 ns is 2 hours. A run within that time of the previous one, with a fix
        // already held, ends without asking for updates.
        if ((this.startNanos - lastStart < 7200000000000L) && (hasFix)) {
            finishLocating();
        } else {
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putLong("calculationStartTime", this.startNanos);
            // commit writes synchronously, before the providers are queried.
            editor.commit();

            List<String> providers = this.locationManager.getProviders(true);
            this.gpsProvider = null;
            this.networkProvider = null;
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                this.gpsProvider = LocationManager.GPS_PROVIDER;
            }
            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                this.networkProvider = LocationManager.NETWORK_PROVIDER;
            }
            // Without an enabled provider nothing is requested and locating ends at once.
            if ((this.gpsProvider != null) || (this.networkProvider != null)) {
                if (this.locationManager != null) {
                    if (this.networkProvider != null) {
                        // Asks for updates at most every 10000 ms with no minimum distance. Both
                        // providers may deliver, and onLocationChanged decides which fix wins.
                        this.locationManager.requestLocationUpdates(this.networkProvider, 10000L, 0.0F, this);
                    }
                    if (this.gpsProvider != null) {
                        this.locationManager.requestLocationUpdates(this.gpsProvider, 10000L, 0.0F, this);
                    }
                }
                this.timeout = new Timer();
                // Ends locating after 30000 ms on the Timer's own thread, even if no fix has
                // arrived.
                this.timeout.schedule(new LocationTimeoutTask(this), 30000L);
            } else {
                finishLocating();
            }
        }

        // loop blocks here and dispatches the location callbacks and handler messages.
        Looper.loop();
    }
}

/*
 * Stand-in for the weather forecast web service that ApiClient.fetchWeatherForecast calls (the service is not
 * part of this build). A small HTTP server on 127.0.0.1 that answers
 * GET /data/2.5/forecast?units=metric&lat=<lat>&lon=<lon>&APPID=<key> with a forecast (degrees Celsius) in
 * 3-hour steps from the current hour, computed for the place and time of the request: a clear-sky climate model
 * (yearly mean and seasonal swing by latitude, daily swing by local solar time) gives the temperature, the sun's
 * elevation gives the part of the day ("d" or "n"). The condition code is clear sky (800). The keys that
 * ApiClient reads blank stay blank here. The string resource weather_base_url points the app at it.
 */
package com.torlelor.localservers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class WeatherServer extends LocalServer {

    private static final int STEPS = 8;
    private static final long STEP_S = 3 * 3600;
    private static final int CLEAR_SKY = 800;

    public WeatherServer() {
        super("/data/2.5/forecast", "application/json");
    }

    @Override
    String answer(Map<String, String> query) throws JSONException {
        return forecast(query, System.currentTimeMillis() / 1000).toString();
    }

    /** The forecast for one request at the given time (seconds since 1970, UTC). */
    JSONObject forecast(Map<String, String> query, long now) throws JSONException {
        double latitude = number(query, "lat", 90);
        double longitude = number(query, "lon", 180);
        JSONArray list = new JSONArray();
        long first = now - now % 3600;
        for (int i = 0; i < STEPS; i++) {
            long t = first + i * STEP_S;
            double temp = temperature(latitude, longitude, t);
            list.put(new JSONObject()
                    .put("dt", t)
                    .put("main", new JSONObject().put("temp", Math.round(temp * 100) / 100.0))
                    .put("weather", new JSONArray().put(new JSONObject().put("", CLEAR_SKY)))
                    .put("", new JSONObject().put("", sunElevation(latitude, longitude, t) > 0 ? "d" : "n")));
        }
        return new JSONObject().put("cod", "200").put("cnt", list.length()).put("list", list);
    }

    /** Clear-sky climate: yearly mean and seasonal swing by latitude, warmest mid-afternoon local solar time. */
    static double temperature(double latitude, double longitude, long t) {
        double absLat = Math.abs(latitude);
        double mean = 30 - 0.4 * absLat;
        double seasonal = 0.25 * absLat;
        // the warmest day is about 200 (mid July) north of the equator, half a year later south of it
        double season = Math.cos(2 * Math.PI * (dayOfYear(t) - 200) / 365.25) * (latitude >= 0 ? 1 : -1);
        double daily = 5 * Math.cos(2 * Math.PI * (solarHour(longitude, t) - 15) / 24);
        return mean + seasonal * season + daily;
    }

    /** The sun's elevation in degrees (declination by day of year, hour angle by local solar time). */
    static double sunElevation(double latitude, double longitude, long t) {
        double declination = Math.toRadians(-23.44 * Math.cos(2 * Math.PI * (dayOfYear(t) + 10) / 365.25));
        double hourAngle = Math.toRadians(15 * (solarHour(longitude, t) - 12));
        double lat = Math.toRadians(latitude);
        return Math.toDegrees(Math.asin(Math.sin(lat) * Math.sin(declination)
                + Math.cos(lat) * Math.cos(declination) * Math.cos(hourAngle)));
    }

    private static double dayOfYear(long t) {
        double days = t / 86400.0;
        return (days % 365.2425 + 365.2425) % 365.2425;
    }

    private static double solarHour(double longitude, long t) {
        double hour = (t % 86400) / 3600.0 + longitude / 15;
        return (hour % 24 + 24) % 24;
    }

    private static double number(Map<String, String> query, String name, double limit) {
        String value = query.get(name);
        if (value == null) {
            throw new IllegalArgumentException("missing " + name);
        }
        double d = Double.parseDouble(value);
        if (Double.isNaN(d) || Math.abs(d) > limit) {
            throw new IllegalArgumentException("wrong " + name);
        }
        return d;
    }
}

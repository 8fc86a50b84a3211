/*
 * Stand-in for the dealer-locator web service that ApiClient.fetchWorkshops calls (the service is not part of
 * this build). A small HTTP server on 127.0.0.1 that holds a list of workshops and answers
 * GET /geocall/RestServlet?y=<lat>&x=<lon>&rad=<km>&func=finddealerxml&jsonp=<callback> with
 * <callback>({"results":[...]}): the workshops within rad km of (y, x), nearest first, DISTANCE in metres and
 * the phone under the blank key that ApiClient reads. The string resource dealer_locator_base_url points the
 * app at it.
 */
package com.torlelor.localservers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DealerLocatorServer extends LocalServer {

    private static final double EARTH_RADIUS_M = 6371000.0;

    public static class Workshop {
        final String name, address, town, zipCode, province, phone, email, webSite;
        final double latitude, longitude;

        public Workshop(String name, String address, String town, String zipCode, String province,
                        String phone, String email, String webSite, double latitude, double longitude) {
            this.name = name;
            this.address = address;
            this.town = town;
            this.zipCode = zipCode;
            this.province = province;
            this.phone = phone;
            this.email = email;
            this.webSite = webSite;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    private final List<Workshop> workshops = new CopyOnWriteArrayList<>();

    /** A few workshops in and around Turin (the app's default country is IT) and one in Milan. */
    public static DealerLocatorServer withSampleWorkshops() {
        DealerLocatorServer s = new DealerLocatorServer();
        s.add(new Workshop("Officina Centro", "Via Roma 10", "Torino", "10121", "TO", "+39011000001",
                "centro@workshop.example", "www.centro.example", 45.0677, 7.6825));
        s.add(new Workshop("Autoservizi Lingotto", "Via Nizza 250", "Torino", "10126", "TO", "+39011000002",
                "lingotto@workshop.example", "www.lingotto.example", 45.0310, 7.6660));
        s.add(new Workshop("Garage Dora", "Corso Giulio Cesare 40", "Torino", "10152", "TO", "",
                "dora@workshop.example", "", 45.0860, 7.6900));
        s.add(new Workshop("Carrozzeria Moncalieri", "Strada Genova 5", "Moncalieri", "10024", "TO", "+39011000004",
                "", "www.moncalieri.example", 44.9990, 7.6820));
        s.add(new Workshop("Officina Chieri", "Via Vittorio Emanuele 3", "Chieri", "10023", "TO", "+39011000005",
                "chieri@workshop.example", "", 45.0110, 7.8240));
        s.add(new Workshop("Autofficina Milano Nord", "Viale Monza 100", "Milano", "20127", "MI", "+3902000006",
                "milano@workshop.example", "www.milanonord.example", 45.4990, 9.2220));
        return s;
    }

    public void add(Workshop workshop) {
        workshops.add(workshop);
    }

    public DealerLocatorServer() {
        super("/geocall/RestServlet", "application/javascript");
    }

    /** The JSONP answer for one request; throws IllegalArgumentException on a malformed one. */
    @Override
    String answer(Map<String, String> query) throws JSONException {
        if (!"finddealerxml".equals(query.get("func"))) {
            throw new IllegalArgumentException("unknown func: " + query.get("func"));
        }
        double latitude = number(query, "y");
        double longitude = number(query, "x");
        double radiusM = number(query, "rad") * 1000.0;

        List<Object[]> found = new ArrayList<>();
        for (Workshop w : workshops) {
            double d = distanceM(latitude, longitude, w.latitude, w.longitude);
            if (d <= radiusM) {
                found.add(new Object[]{d, w});
            }
        }
        found.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]));

        JSONArray results = new JSONArray();
        for (Object[] f : found) {
            Workshop w = (Workshop) f[1];
            results.put(new JSONObject()
                    .put("COMPANYNAM", w.name).put("ADDRESS", w.address).put("TOWN", w.town)
                    .put("ZIPCODE", w.zipCode).put("PROVINCE", w.province).put("EMAIL", w.email)
                    .put("WEBSITE", w.webSite).put("YCOORD", w.latitude).put("XCOORD", w.longitude)
                    .put("DISTANCE", Math.round((Double) f[0])).put("", w.phone));
        }
        String callback = query.containsKey("jsonp") ? query.get("jsonp") : "callback";
        return callback + "(" + new JSONObject().put("results", results) + ")";
    }

    private static double number(Map<String, String> query, String name) {
        String value = query.get(name);
        if (value == null) {
            throw new IllegalArgumentException("missing " + name);
        }
        return Double.parseDouble(value);
    }

    /** Great-circle distance in metres (haversine). */
    static double distanceM(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }
}

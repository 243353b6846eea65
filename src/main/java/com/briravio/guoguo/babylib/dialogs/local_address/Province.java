/*
 * Gson model for province.json. A province keeps its name under key "a" and its cities under "b";
 * a City keeps its name under "a" and its district names under "b", which stays null when absent.
 */
package com.briravio.guoguo.babylib.dialogs.local_address;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Province {
    @SerializedName("a")
    private String name;
    @SerializedName("b")
    private List<City> cities;

    public List<City> getCities() {
        return cities;
    }

    public String getName() {

        return name;

    }

    public static class City {

        @SerializedName("a")
        private String name;

        @SerializedName("b")
        private List<String> areas;

        public List<String> getAreas() {

            return areas;

        }



        public String getName() {

            return name;

        }

    }
}

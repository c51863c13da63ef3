/*
 * Groups LocationData entries under one country. equals compares country only, so two groups for
 * "USA" match whatever states they hold, and a null country on this object throws.
 */
package com.example.model;

import java.util.ArrayList;

public class StateData {
    public String country;
    /**
     * Holds LocationData, whose own equals is by state, so contains on this list finds a group by
     * its state name.
     */
    public ArrayList<LocationData> stateDatas;

    public String getCountry() {
        return country;
    }

    public void setStateDatas(ArrayList<LocationData> stateDatas) {
        this.stateDatas = stateDatas;
    }

    public void setCountry(String country) { this.country = country; }

    public ArrayList<LocationData> getStateDatas() {
        return stateDatas;
    }

    @Override
    public String toString() {
        return "StateData{" +
                "Country='" + country + '\'' +
                ", sLocationDatas=" + stateDatas +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if(obj != null && obj instanceof StateData)
            return getCountry().equals(((StateData) obj).getCountry());
        return false;
    }
}

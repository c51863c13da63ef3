/*
 * Groups ContactData entries under one state name with an int type. It is Serializable together
 * with its list, since ContactData and ArrayList both are.
 */
package com.example.model;

import java.io.Serializable;
import java.util.ArrayList;

public class LocationData implements Serializable {
    public ArrayList<ContactData> contactDatas;
    public String state;
    public int type;

    @Override
    public String toString() {
        return "LocationData{" +
                "state='" + state + '\'' +
                ", contactDatas=" + contactDatas +
                ", type=" + type +
                '}';
    }

    public ArrayList<ContactData> getContactDatas() {
        return contactDatas;
    }

    public void setContactDatas(ArrayList<ContactData> contactDatas) {
        this.contactDatas = contactDatas;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) { this.state = state; }

    @Override
    public boolean equals(Object obj) {
        // Equality is by state only, e.g. two groups for "Texas" match whatever contacts they
        // hold. A null state on this object throws, and hashCode is not overridden.
        if(obj != null && obj instanceof LocationData)
            return getState().equals(((LocationData) obj).getState());
        return false;
    }
}

package com.norvarel.qukan.lib.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A location fix as the location service hands it to its clients: the position, its accuracy
 * and motion, and the address parts.
 */
public class MapLocationModel implements Parcelable {
    public double longitude;
    public double latitude;
    public float accuracy;
    public double altitude;
    public float speed;
    public float bearing;
    public String country;
    public String province;
    public String city;
    public String district;
    public String street;
    public String streetNum;
    public String cityCode;
    public String adCode;
    public String address;
    public String poiName;
    public String aoiName;
    public String description;
    public String floor;
    public String locationType;
    public String buildingId;

    public static Builder a() {
        return new Builder();
    }

    /**
     * Sets the fields in the order the service gives them; a() builds.
     */
    public static class Builder {
        private final MapLocationModel model = new MapLocationModel();

        public Builder b(double longitude) {
            model.longitude = longitude;
            return this;
        }

        public Builder a(double latitude) {
            model.latitude = latitude;
            return this;
        }

        public Builder a(float accuracy) {
            model.accuracy = accuracy;
            return this;
        }

        public Builder c(double altitude) {
            model.altitude = altitude;
            return this;
        }

        public Builder b(float speed) {
            model.speed = speed;
            return this;
        }

        public Builder c(float bearing) {
            model.bearing = bearing;
            return this;
        }

        public Builder a(String country) {
            model.country = country;
            return this;
        }

        public Builder b(String province) {
            model.province = province;
            return this;
        }

        public Builder c(String city) {
            model.city = city;
            return this;
        }

        public Builder d(String district) {
            model.district = district;
            return this;
        }

        public Builder e(String street) {
            model.street = street;
            return this;
        }

        public Builder f(String streetNum) {
            model.streetNum = streetNum;
            return this;
        }

        public Builder g(String cityCode) {
            model.cityCode = cityCode;
            return this;
        }

        public Builder h(String adCode) {
            model.adCode = adCode;
            return this;
        }

        public Builder i(String address) {
            model.address = address;
            return this;
        }

        public Builder j(String poiName) {
            model.poiName = poiName;
            return this;
        }

        public Builder k(String aoiName) {
            model.aoiName = aoiName;
            return this;
        }

        public Builder l(String description) {
            model.description = description;
            return this;
        }

        public Builder m(String floor) {
            model.floor = floor;
            return this;
        }

        public Builder n(String locationType) {
            model.locationType = locationType;
            return this;
        }

        public Builder o(String buildingId) {
            model.buildingId = buildingId;
            return this;
        }

        public MapLocationModel a() {
            return model;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeFloat(accuracy);
        dest.writeDouble(altitude);
        dest.writeFloat(speed);
        dest.writeFloat(bearing);
        dest.writeStringArray(new String[]{country, province, city, district, street, streetNum, cityCode,
                adCode, address, poiName, aoiName, description, floor, locationType, buildingId});
    }

    public static final Creator<MapLocationModel> CREATOR = new Creator<MapLocationModel>() {
        @Override
        public MapLocationModel createFromParcel(Parcel source) {
            String[] s;
            Builder builder = a().b(source.readDouble()).a(source.readDouble()).a(source.readFloat())
                    .c(source.readDouble()).b(source.readFloat()).c(source.readFloat());
            s = source.createStringArray();
            return builder.a(s[0]).b(s[1]).c(s[2]).d(s[3]).e(s[4]).f(s[5]).g(s[6]).h(s[7]).i(s[8])
                    .j(s[9]).k(s[10]).l(s[11]).m(s[12]).n(s[13]).o(s[14]).a();
        }

        @Override
        public MapLocationModel[] newArray(int size) {
            return new MapLocationModel[size];
        }
    };
}

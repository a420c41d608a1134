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

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Sets the fields in the order the service gives them; build() builds.
     */
    public static class Builder {
        private final MapLocationModel model = new MapLocationModel();

        public Builder setLongitude(double longitude) {
            model.longitude = longitude;
            return this;
        }

        public Builder setLatitude(double latitude) {
            model.latitude = latitude;
            return this;
        }

        public Builder setAccuracy(float accuracy) {
            model.accuracy = accuracy;
            return this;
        }

        public Builder setAltitude(double altitude) {
            model.altitude = altitude;
            return this;
        }

        public Builder setSpeed(float speed) {
            model.speed = speed;
            return this;
        }

        public Builder setBearing(float bearing) {
            model.bearing = bearing;
            return this;
        }

        public Builder setCountry(String country) {
            model.country = country;
            return this;
        }

        public Builder setProvince(String province) {
            model.province = province;
            return this;
        }

        public Builder setCity(String city) {
            model.city = city;
            return this;
        }

        public Builder setDistrict(String district) {
            model.district = district;
            return this;
        }

        public Builder setStreet(String street) {
            model.street = street;
            return this;
        }

        public Builder setStreetNum(String streetNum) {
            model.streetNum = streetNum;
            return this;
        }

        public Builder setCityCode(String cityCode) {
            model.cityCode = cityCode;
            return this;
        }

        public Builder setAdCode(String adCode) {
            model.adCode = adCode;
            return this;
        }

        public Builder setAddress(String address) {
            model.address = address;
            return this;
        }

        public Builder setPoiName(String poiName) {
            model.poiName = poiName;
            return this;
        }

        public Builder setAoiName(String aoiName) {
            model.aoiName = aoiName;
            return this;
        }

        public Builder setDescription(String description) {
            model.description = description;
            return this;
        }

        public Builder setFloor(String floor) {
            model.floor = floor;
            return this;
        }

        public Builder setLocationType(String locationType) {
            model.locationType = locationType;
            return this;
        }

        public Builder setBuildingId(String buildingId) {
            model.buildingId = buildingId;
            return this;
        }

        public MapLocationModel build() {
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
            Builder builder = builder().setLongitude(source.readDouble()).setLatitude(source.readDouble())
                    .setAccuracy(source.readFloat()).setAltitude(source.readDouble())
                    .setSpeed(source.readFloat()).setBearing(source.readFloat());
            s = source.createStringArray();
            return builder.setCountry(s[0]).setProvince(s[1]).setCity(s[2]).setDistrict(s[3])
                    .setStreet(s[4]).setStreetNum(s[5]).setCityCode(s[6]).setAdCode(s[7])
                    .setAddress(s[8]).setPoiName(s[9]).setAoiName(s[10]).setDescription(s[11])
                    .setFloor(s[12]).setLocationType(s[13]).setBuildingId(s[14]).build();
        }

        @Override
        public MapLocationModel[] newArray(int size) {
            return new MapLocationModel[size];
        }
    };
}

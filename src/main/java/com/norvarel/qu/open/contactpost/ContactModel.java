/*
 * Holds one address-book contact for serialization, with its phone list mapped to the JSON key
 * "telephone". The pinyin and its derived index letter are transient and serve only for grouping
 * and sorting contacts by first letter.
 */
package com.norvarel.qu.open.contactpost;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ContactModel implements Serializable, Comparable<ContactModel> {
    private static final long serialVersionUID = 4832072081181402025L;
    private int id;
    private String name;
    @SerializedName("telephone")
    private List<String> phoneNumbers;

    /**
     * Neither field is serialized, so after deserialization both are null and the index falls back
     * to "#".
     */
    private transient String pinyin;
    private transient String pinyinIndex;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(List<String> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    /**
     * Computes the index once and caches it: the uppercased first character if it is A–Z,
     * otherwise "#". For example "zhang" gives "Z", and "3d" or an empty pinyin gives "#". A later
     * setPinyin does not change an index that is already cached.
     */
    public String getPinyinIndex() {
        if (pinyinIndex != null) {
            return pinyinIndex;
        }
        pinyinIndex = "#";
        if (TextUtils.isEmpty(pinyin)) {
            return pinyinIndex;
        }
        char firstChar = pinyin.toUpperCase().charAt(0);
        if (firstChar >= 'A' && firstChar <= 'Z') {
            pinyinIndex = String.valueOf(firstChar);
        }
        return pinyinIndex;
    }

    /**
     * Orders contacts by index letter only: letters compare alphabetically and "#" sorts after
     * every letter. Two different contacts with the same letter compare as 0, so the order within
     * a letter group depends on the sort algorithm and the input order.
     */
    @Override
    public int compareTo(@NonNull ContactModel another) {
        if (another == this) {
            return 0;
        }
        String letter = getPinyinIndex();
        String anotherLetter = another.getPinyinIndex();
        if (TextUtils.equals(letter, anotherLetter)) {
            return 0;
        }
        if ("#".equals(anotherLetter)) {
            return -1;
        } else if ("#".equals(letter)) {
            return 1;
        } else {
            return letter.compareTo(anotherLetter);
        }
    }

}

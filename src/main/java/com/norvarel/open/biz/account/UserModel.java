/*
 * Holds one account's profile and session fields, which Gson fills from the JSON keys named in
 * each SerializedName annotation, and passes them between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor move the same fields in the same fixed order, and they
 * carry the two booleans as ints 1 or 0. Several int flags are read through boolean getters that
 * treat only the value 1 as true. DEFAULT is a shared instance built by the no-argument
 * constructor.
 */
package com.norvarel.open.biz.account;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class UserModel implements Parcelable {

    @SerializedName("member_id")
    private String memberId;

    @SerializedName("token")
    private String token;

    /**
     * There is no setter for this field, so it is set only from the JSON key token_guest_mode or
     * from a parcel; a default-constructed model reports false.
     */
    @SerializedName("token_guest_mode")
    private boolean isTokenGuestMode;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("sex")
    private int sex;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("balance")
    private String balance;

    @SerializedName("coin")
    private String coin;

    @SerializedName("teacher_id")
    private String teacherId;

    @SerializedName("register_gift_id")
    private String registerGiftId;

    @SerializedName("is_official")
    private int isOfficial;

    @SerializedName("tag")
    private String tag;

    @SerializedName("is_first")
    private int isFirst;

    /**
     * Like isTokenGuestMode, this can be assigned only through Gson or the parcel constructor.
     */
    @SerializedName("is_register")
    private boolean isRegister;

    @SerializedName("birth")
    private String birth;

    @SerializedName("prov")
    private String prov;

    @SerializedName("city")
    private String city;

    @SerializedName("telephone")
    private String telephone;

    /**
     * Binding flags such as this one are ints on the wire. The boolean getters count only 1 as
     * bound, so 0, 2 or -1 all read as false.
     */
    @SerializedName("is_bind_wx")
    private int isBindWx;

    @SerializedName("wx_nickname")
    private String wxNickname;

    @SerializedName("is_bind_tel")
    private int isBindTel;

    /**
     * This field is public, unlike the others, and getDisplayName falls back to it when nickname
     * is empty.
     */
    @SerializedName("member_name")
    public String memberName;

    @SerializedName("is_bind_invite_code")
    private int isBindInviteCode;

    @SerializedName("profile")
    private String profile;

    @SerializedName("is_bind_zfb")
    private int isBindZfb;

    @SerializedName("is_skip_guide")
    private int isSkipGuide;

    @SerializedName("zfb_nickname")
    private String zfbNickname;

    /**
     * toString prints this field under the label withdrawPosition, and it is the last value
     * written to the parcel.
     */
    @SerializedName("welfare_show_first")
    private String welfareShowFirst;

    @SerializedName("education")
    private String education;

    @SerializedName("career")
    private String career;

    @SerializedName("guide_experiment_group")
    private String guideExperimentGroup;

    /**
     * Example: a JSON value of 1 gives true, while a missing key leaves the int at 0 and gives
     * false.
     */
    public boolean isBindTel() {
        return isBindTel == 1;
    }

    public void setIsBindTel(int bindTel) {
        isBindTel = bindTel;
    }

    /**
     * Returns nickname unless it is null or empty. In that case it returns memberName, which may
     * itself be null.
     */
    public String getDisplayName() {
        return TextUtils.isEmpty(nickname) ? memberName : nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Turns a null or empty id into an empty string, so callers never receive null from this
     * getter.
     */
    public String getMemberId() {
        return TextUtils.isEmpty(memberId) ? "" : memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public boolean isBindWx() {
        return isBindWx == 1;
    }

    public void setIsBindWx(int bindWx) {
        isBindWx = bindWx;
    }

    public String getWxNickname() {
        return wxNickname;
    }

    public void setWxNickname(String wxNickname) {
        this.wxNickname = wxNickname;
    }

    /**
     * Leaves every String field null, every int 0 and both booleans false; Gson can use it to
     * create the object before filling fields.
     */
    public UserModel() {
    }

    public boolean isRegister() {
        return isRegister;
    }

    public boolean isTokenGuestMode() {
        return isTokenGuestMode;
    }

    @Override
    public String toString() {
        // Several labels differ from the field names: isOfficial prints as isAdmin,
        // welfareShowFirst as withdrawPosition, memberName as loginUserName and isBindWx as
        // isBindWX, so search logs by these labels. isBindTel, isRegister and isTokenGuestMode are
        // not printed.
        return "UserModel{" +
                "memberId='" + memberId + '\'' +
                ", token='" + token + '\'' +
                ", nickname='" + nickname + '\'' +
                ", sex=" + sex +
                ", avatar='" + avatar + '\'' +
                ", balance='" + balance + '\'' +
                ", coin='" + coin + '\'' +
                ", isFirst=" + isFirst +
                ", tag='" + tag + '\'' +
                ", birth='" + birth + '\'' +
                ", isAdmin=" + isOfficial +
                ", registerGiftId='" + registerGiftId + '\'' +
                ", teacherId='" + teacherId + '\'' +
                ", telephone='" + telephone + '\'' +
                ", prov='" + prov + '\'' +
                ", city='" + city + '\'' +
                ", withdrawPosition='" + welfareShowFirst + '\'' +
                ", education='" + education + '\'' +
                ", career='" + career + '\'' +
                ", isBindWX=" + isBindWx +
                ", wxNickname='" + wxNickname + '\'' +
                ", loginUserName='" + memberName + '\'' +
                ", isBindInviteCode=" + isBindInviteCode +
                ", profile='" + profile + '\'' +
                ", isBindZfb=" + isBindZfb +
                ", zfbNickname='" + zfbNickname + '\'' +
                ", guideExperimentGroup='" + guideExperimentGroup + '\'' +
                ", isSkipGuide='" + isSkipGuide + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents mask is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in UserModel(Parcel) field for field.
        // Inserting, removing or reordering a field on one side only shifts every later read onto
        // the wrong value, so new fields go after welfareShowFirst on both sides.
        dest.writeString(this.memberId);
        dest.writeString(this.token);
        dest.writeString(this.nickname);
        dest.writeInt(this.sex);
        dest.writeString(this.avatar);
        dest.writeString(this.balance);
        dest.writeString(this.coin);
        dest.writeInt(this.isFirst);
        dest.writeString(this.tag);
        dest.writeString(this.birth);
        dest.writeInt(this.isOfficial);
        dest.writeString(this.registerGiftId);
        dest.writeString(this.teacherId);
        dest.writeString(this.telephone);
        dest.writeString(this.prov);
        dest.writeString(this.city);
        dest.writeString(this.education);
        dest.writeString(this.career);
        dest.writeInt(this.isBindWx);
        dest.writeString(this.wxNickname);
        dest.writeString(this.memberName);
        dest.writeInt(this.isBindInviteCode);
        dest.writeString(this.profile);
        dest.writeInt(this.isBindZfb);
        dest.writeString(this.zfbNickname);
        dest.writeString(this.guideExperimentGroup);
        dest.writeInt(this.isSkipGuide);
        // Booleans travel as ints, with true as 1 and false as 0.
        dest.writeInt(this.isRegister ? 1 : 0);
        dest.writeInt(this.isTokenGuestMode ? 1 : 0);
        dest.writeInt(this.isBindTel);
        dest.writeString(this.welfareShowFirst);
    }

    /**
     * Reads the fields back in the exact sequence writeToParcel wrote them. The constructor is
     * protected, so outside the package and subclasses, instances are rebuilt through CREATOR.
     */
    protected UserModel(Parcel in) {
        this.memberId = in.readString();
        this.token = in.readString();
        this.nickname = in.readString();
        this.sex = in.readInt();
        this.avatar = in.readString();
        this.balance = in.readString();
        this.coin = in.readString();
        this.isFirst = in.readInt();
        this.tag = in.readString();
        this.birth = in.readString();
        this.isOfficial = in.readInt();
        this.registerGiftId = in.readString();
        this.teacherId = in.readString();
        this.telephone = in.readString();
        this.prov = in.readString();
        this.city = in.readString();
        this.education = in.readString();
        this.career = in.readString();
        this.isBindWx = in.readInt();
        this.wxNickname = in.readString();
        this.memberName = in.readString();
        this.isBindInviteCode = in.readInt();
        this.profile = in.readString();
        this.isBindZfb = in.readInt();
        this.zfbNickname = in.readString();
        this.guideExperimentGroup = in.readString();
        this.isSkipGuide = in.readInt();
        // Any int other than 1 decodes as false, mirroring the 1/0 encoding in writeToParcel.
        this.isRegister = in.readInt() == 1;
        this.isTokenGuestMode = in.readInt() == 1;
        this.isBindTel = in.readInt();
        this.welfareShowFirst = in.readString();
    }

    /**
     * Android's Parcelable contract looks up this static CREATOR field to rebuild single instances
     * and typed arrays from a parcel.
     */
    public static final Creator<UserModel> CREATOR = new Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel source) {
            return new UserModel(source);
        }

        @Override
        public UserModel[] newArray(int size) {
            // Returns an array of nulls with the requested length, and the framework fills the
            // slots.
            return new UserModel[size];
        }
    };

    /**
     * Shared empty instance with null strings and zero flags. Because the class has setters, a
     * change made through this reference is seen by every other holder of DEFAULT.
     */
    public static final UserModel DEFAULT = new UserModel();
}

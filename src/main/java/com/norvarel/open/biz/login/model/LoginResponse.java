/*
 * Gson model for the data of the Weixin login and codeInfo replies: member id, token and a nested
 * UserInfo profile. It has no setters, so values come only from JSON deserialization and are read
 * through the getters.
 */
package com.norvarel.open.biz.login.model;

import com.google.gson.annotations.SerializedName;

/**
 * 微信登录响应模型
 */
public class LoginResponse {

    @SerializedName("member_id")
    private String memberId;

    @SerializedName("user_info")
    private UserInfo userInfo;

    @SerializedName("token")
    private String token;

    public String getMemberId() {
        return memberId;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getToken() {
        return token;
    }

    public static class UserInfo {

        /**
         * The nested profile uses capitalized JSON keys such as Unionid and OpenID, unlike the
         * snake_case keys of the outer object, so each key must match the reply exactly.
         */
        @SerializedName("Unionid")
        private String unionId;

        @SerializedName("OpenID")
        private String openId;

        @SerializedName("Nickname")
        private String nickname;

        /**
         * As a primitive int, sex stays 0 when the Sex key is missing.
         */
        @SerializedName("Sex")
        private int sex;

        @SerializedName("HeadImgURL")
        private String headImgUrl;

        public String getUnionId() {
            return unionId;
        }

        public String getOpenId() {
            return openId;
        }

        public String getNickname() {
            return nickname;
        }

        public int getSex() {
            return sex;
        }

        public String getHeadImgUrl() {
            return headImgUrl;
        }
    }
}

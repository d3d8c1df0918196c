/*
 * Holds a user's profile, token, chat credentials, device, and numeric os and type codes.
 */
package com.zalrevo.business.main.data;

public class User {
    public int userId;
    public String phone;
    public String nickname;
    public String avatar;
    public String token;
    public String chatAccount;
    public String chatPwd;
    public String device;
    public int os;
    public int type;
    public String createTime;
}

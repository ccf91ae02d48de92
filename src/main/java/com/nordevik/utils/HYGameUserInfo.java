/*
 * Holds one account's name, password, last login time and four status flags as plain fields with
 * getters and setters; nothing is validated or derived. Until set, the strings are null, logintime
 * is 0 and every flag is false.
 */
package com.nordevik.utils;

/**
 * One saved account of UserDBManager.
 */
public class HYGameUserInfo {
    private String username;
    private String password;
    private long logintime;
    private boolean isTourist;
    private boolean isBind;
    private boolean isPhone;
    private boolean isSMRZSuccess;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getLogintime() {
        return logintime;
    }

    public void setLogintime(long logintime) {
        this.logintime = logintime;
    }

    public boolean isTourist() {
        return isTourist;
    }

    public void setTourist(boolean isTourist) {
        this.isTourist = isTourist;
    }

    public boolean isBind() {
        return isBind;
    }

    public void setBind(boolean isBind) {
        this.isBind = isBind;
    }

    public boolean isPhone() {
        return isPhone;
    }

    /**
     * The setters for isPhone and isSMRZSuccess keep Is in their names, unlike setTourist and
     * setBind.
     */
    public void setIsPhone(boolean isPhone) {
        this.isPhone = isPhone;
    }

    public boolean isSMRZSuccess() {
        return isSMRZSuccess;
    }

    public void setIsSMRZSuccess(boolean isSMRZSuccess) {
        this.isSMRZSuccess = isSMRZSuccess;
    }
}

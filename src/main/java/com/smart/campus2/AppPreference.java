/*
 * Wraps one SharedPreferences file with a getter and setter per profile or settings key, plus
 * generic boolean and string access. No values are held in this class; every call reaches the file
 * through AppContext.getInstance(). Writes use apply, which updates the in-memory map at once and
 * saves to disk in the background, so a read right after a write already sees the new value.
 */
package com.smart.campus2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings and the cached user profile, kept in one SharedPreferences file of the running
 * AppContext. Unset strings read as "", unset numbers as 0 and unset flags as false.
 */
public class AppPreference {
    private static final String NAME = "app_preference";
    /**
     * Created on the first I() call; the synchronized method keeps concurrent first calls from
     * making two instances.
     */
    private static AppPreference instance;

    public static synchronized AppPreference I() {
        if (instance == null) {
            instance = new AppPreference();
        }
        return instance;
    }

    /**
     * Android returns the same cached SharedPreferences object for a name within one process, so
     * looking it up on each call does not reread the file.
     */
    private SharedPreferences sp() {
        return AppContext.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Generic keys share the file with the named ones, so a key such as "login" here reaches the
     * same entry as isLogin.
     */
    public boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    /**
     * Passing null removes the key, after which a named getter for it reads its default again.
     */
    public void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    /**
     * Each key string is the only link to stored values; changing one leaves values saved under
     * the old key unreadable.
     */
    public String getAccount() {
        return sp().getString("account", "");
    }

    public void setAccount(String value) {
        sp().edit().putString("account", value).apply();
    }

    /**
     * getSaveUserName and setSaveUsername differ in spelling but share the key "save_user_name".
     */
    public String getSaveUserName() {
        return sp().getString("save_user_name", "");
    }

    public void setSaveUsername(String value) {
        sp().edit().putString("save_user_name", value).apply();
    }

    public String getClient() {
        return sp().getString("client", "");
    }

    public void setClient(String value) {
        sp().edit().putString("client", value).apply();
    }

    public String getVersion() {
        return sp().getString("version", "");
    }

    public void setVersion(String value) {
        sp().edit().putString("version", value).apply();
    }

    public String getSchoolId() {
        return sp().getString("school_id", "");
    }

    public void setSchoolId(String value) {
        sp().edit().putString("school_id", value).apply();
    }

    /**
     * Room, building and floor are stored as separate strings, and nothing here keeps them
     * consistent with one another.
     */
    public String getRoomId() {
        return sp().getString("room_id", "");
    }

    public void setRoomId(String value) {
        sp().edit().putString("room_id", value).apply();
    }

    public String getRoomName() {
        return sp().getString("room_name", "");
    }

    public void setRoomName(String value) {
        sp().edit().putString("room_name", value).apply();
    }

    public void setBuildingId(String value) {
        sp().edit().putString("building_id", value).apply();
    }

    public String getBuildingName() {
        return sp().getString("building_name", "");
    }

    public void setBuildingName(String value) {
        sp().edit().putString("building_name", value).apply();
    }

    public void setFloorId(String value) {
        sp().edit().putString("floor_id", value).apply();
    }

    public void setFloorName(String value) {
        sp().edit().putString("floor_name", value).apply();
    }

    /**
     * Kept as text; unset reads "", not "0", so callers must handle the empty case before parsing.
     */
    public String getBalance() {
        return sp().getString("balance", "");
    }

    /**
     * apply returns before the disk write, so a process killed right afterwards may lose the
     * value.
     */
    public void setBalance(String value) {
        sp().edit().putString("balance", value).apply();
    }

    public void setCoupon(String value) {
        sp().edit().putString("coupon", value).apply();
    }

    public String getNickName() {
        return sp().getString("nick_name", "");
    }

    public void setNickName(String value) {
        sp().edit().putString("nick_name", value).apply();
    }

    public void setName(String value) {
        sp().edit().putString("name", value).apply();
    }

    public String getUserPhoto() {
        return sp().getString("user_photo", "");
    }

    public void setUserPhoto(String value) {
        sp().edit().putString("user_photo", value).apply();
    }

    public String getStarMoblie() {
        return sp().getString("star_moblie", "");
    }

    public void setStarMoblie(String value) {
        sp().edit().putString("star_moblie", value).apply();
    }

    public String getServieTel() {
        return sp().getString("servie_tel", "");
    }

    public void setServieTel(String value) {
        sp().edit().putString("servie_tel", value).apply();
    }

    public String getCir() {
        return sp().getString("cir", "");
    }

    public void setCir(String value) {
        sp().edit().putString("cir", value).apply();
    }

    /**
     * getShareTxt reads the "share_text" key that setShareText writes.
     */
    public String getShareTxt() {
        return sp().getString("share_text", "");
    }

    public void setShareText(String value) {
        sp().edit().putString("share_text", value).apply();
    }

    public String getShareUrl() {
        return sp().getString("share_url", "");
    }

    public void setShareUrl(String value) {
        sp().edit().putString("share_url", value).apply();
    }

    /**
     * Washer and hair-drier floors each keep a name and an id under separate keys, written by
     * separate setters.
     */
    public String getWasherFloor() {
        return sp().getString("washer_floor", "");
    }

    public void setWasherFloor(String value) {
        sp().edit().putString("washer_floor", value).apply();
    }

    public String getWasherFloorId() {
        return sp().getString("washer_floor_id", "");
    }

    public void setWasherFloorId(String value) {
        sp().edit().putString("washer_floor_id", value).apply();
    }

    public String getHairDrierFloor() {
        return sp().getString("hair_drier_floor", "");
    }

    public void setHairDrierFloor(String value) {
        sp().edit().putString("hair_drier_floor", value).apply();
    }

    public String getHairDrierFloorId() {
        return sp().getString("hair_drier_floor_id", "");
    }

    public void setHairDrierFloorId(String value) {
        sp().edit().putString("hair_drier_floor_id", value).apply();
    }

    /**
     * Int fields read 0 when unset, so a stored 0 cannot be told apart from a value never saved.
     */
    public int getIntegral() {
        return sp().getInt("integral", 0);
    }

    public void setIntegral(int value) {
        sp().edit().putInt("integral", value).apply();
    }

    public int getUseableCpnCt() {
        return sp().getInt("useable_cpn_ct", 0);
    }

    public void setUseableCpnCt(int value) {
        sp().edit().putInt("useable_cpn_ct", value).apply();
    }

    /**
     * An int flag; unset reads 0.
     */
    public int getHasMsg() {
        return sp().getInt("has_msg", 0);
    }

    public void setHasMsg(int value) {
        sp().edit().putInt("has_msg", value).apply();
    }

    public void setHasUngetCoupon(int value) {
        sp().edit().putInt("has_unget_coupon", value).apply();
    }

    /**
     * Reads 0 until setDeviceVersion has run.
     */
    public int getDeviceVersion() {
        return sp().getInt("device_version", 0);
    }

    public void setDeviceVersion(int value) {
        sp().edit().putInt("device_version", value).apply();
    }

    /**
     * Reads false until setLogin(true), including after app data is cleared.
     */
    public boolean isLogin() {
        return sp().getBoolean("login", false);
    }

    public void setLogin(boolean value) {
        sp().edit().putBoolean("login", value).apply();
    }

    /**
     * False when never set.
     */
    public boolean getRegStatus() {
        return sp().getBoolean("reg_status", false);
    }

    public void setRegStatus(boolean value) {
        sp().edit().putBoolean("reg_status", value).apply();
    }

    /**
     * Like the other flags, false until set to true.
     */
    public boolean isHeaterGif() {
        return sp().getBoolean("heater_gif", false);
    }

    public void setHeaterGif(boolean value) {
        sp().edit().putBoolean("heater_gif", value).apply();
    }
}

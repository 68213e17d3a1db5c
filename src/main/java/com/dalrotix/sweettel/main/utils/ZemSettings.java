/*
 * Keeps the app's account, SIP connection and user-preference values in one private
 * SharedPreferences file named "PREFS_PRIVATE". Each getter reads its key straight from the
 * preferences, uses the matching field as the fallback when the key is absent, and stores the
 * result back into that field. Each setter only stages a value in one shared Editor, so nothing
 * reaches storage until save() commits it. A getter called before save() therefore still returns
 * the previously committed value.
 */
package com.dalrotix.sweettel.main.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every instance reaches the same named file, but each instance has its own Editor, so values
 * staged on one instance are written only by that instance's save().
 */
public class ZemSettings {

    /**
     * Set in the constructor and read by every getter; when it is null, each getter returns "",
     * false or 0 instead of its field value.
     */
    private SharedPreferences _prefs = null;
    /**
     * Created once and reused by all setters, so every staged change collects here until the next
     * save() on this instance.
     */
    private SharedPreferences.Editor _editor = null;

    /**
     * These fields are caches that only their getters refresh; setters never touch them, and their
     * initial values are the fallback when a key has never been written.
     */
    private String _balanceLink = "";
    private String _header = "";
    private String _ivr = "";
    private String _accImage = "";
    private String _OppCode = "";
    private String _SipUser = "";
    private String _SipPass = "";
    private String _chat_ip = "";
    private String _sip_ip = "";
    /**
     * Unlike the other strings this defaults to "1", so get_sip_transport() returns "1" on a fresh
     * install until a transport is saved.
     */
    private String _sip_transport = "1";
    private String _api_ip = "";
    private String _SipProxy = "";
    private String _signUpState = "";
    private String _email = "";
    private String _pin = "";
    private String _balance = "";
    private String _turn_ip = "";
    private String _proxy_port = "";
    private String _pTime = "";
    private String _lastDialedNumber = "";
    private String _accHolderName = "";
    private boolean _addIpStatus = false;
    /**
     * Starts true, so getIsSoundOn() reports sound on when no value is stored, yet it returns
     * false in the null-preferences branch.
     */
    private boolean _isSoundOn = true;
    private boolean _isVibrationOn = false;
    private String _ppd = "";
    private String _encryptionKey = "";
    private String _ddp = "";
    /**
     * An int rather than a boolean: with no stored key getIsShowAds() yields 1, while the
     * null-preferences branch yields 0.
     */
    private int _showAds = 1;
    private boolean _isExited = false;
    private boolean _useTurn = false;
    private boolean _isCallLogNeedLoad = false;
    private boolean _isOutgoingCall = false;
    private boolean _accountCreated = false;

    public ZemSettings(Context context) {
        this._prefs = context.getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE);
        // The editor is taken once here, and an Android Editor can be committed repeatedly, so
        // save() can be called many times on the same instance.
        this._editor = this._prefs.edit();
    }

    public String getAccountHolderName() {
        // Every getter follows this pattern: the current field is passed as the default, so a
        // missing key returns the field's last value ("" at first), and the result overwrites the
        // field.
        return (_prefs == null) ? "" : (this._accHolderName = this._prefs.getString("_accHolderName", this._accHolderName));
    }

    public String getBalanceLink() {
        return (_prefs == null) ? "" : (this._balanceLink = this._prefs.getString("_balanceLink", this._balanceLink));
    }

    public String getDdp() {
        return (_prefs == null) ? "" : (this._ddp = this._prefs.getString("_ddp", this._ddp));
    }

    public String getEmail() {
        return (this._prefs == null) ? "" : (this._email = this._prefs.getString("_email", this._email));
    }

    /**
     * Stored under the key "_eee", not a key matching the field name; setEncryptionKey() writes
     * the same key, and both strings must change together or reads fall back to the cached field.
     */
    public String getEncryptionKey() {
        return (this._prefs == null) ? "" : (this._encryptionKey = this._prefs.getString("_eee", this._encryptionKey));
    }

    public String getHeader() {
        return (_prefs == null) ? "" : (this._header = this._prefs.getString("_header", this._header));
    }

    public boolean getIsExited() {
        return (_prefs == null) ? false : (_isExited = this._prefs.getBoolean("_isExited", _isExited));
    }

    public int getIsShowAds() {
        return (_prefs == null) ? 0 : (_showAds = this._prefs.getInt("_showAds", _showAds));
    }

    public boolean getIsSoundOn() {
        return (this._prefs == null) ? false : (this._isSoundOn = this._prefs.getBoolean("_isSoundOn", _isSoundOn));
    }

    public boolean getIsVibrationOn() {
        return (this._prefs == null) ? false : (_isVibrationOn = this._prefs.getBoolean("_isVibrationOn", _isVibrationOn));
    }

    public String getIvr() {
        return (_prefs == null) ? "" : (this._ivr = this._prefs.getString("_ivr", _ivr));
    }

    public String getLastDialedNumber() {
        return (this._prefs == null) ? "" : (this._lastDialedNumber = this._prefs.getString("_lastDialedNumber", this._lastDialedNumber));
    }

    public String getOppCode() {
        return (_prefs == null) ? "" : (this._OppCode = this._prefs.getString("_OppCode", _OppCode));
    }

    public String getPpd() {
        return (_prefs == null) ? "" : (this._ppd = this._prefs.getString("_ppd", _ppd));
    }

    public String getSipPass() {
        return (_prefs == null) ? "" : (this._SipPass = this._prefs.getString("_SipPass", _SipPass));
    }

    public String getSipUser() {
        return (_prefs == null) ? "" : (this._SipUser = this._prefs.getString("_SipUser", _SipUser));
    }

    public boolean get_AddIpStatus() {
        return (this._prefs == null) ? false : (_addIpStatus = _prefs.getBoolean("_addIpStatus", _addIpStatus));
    }

    /**
     * The key is "_SipIp" while the field is _sip_ip; changing the key string in only one of
     * get_SipIp() or set_SipIp() would leave previously saved values unread.
     */
    public String get_SipIp() {
        return (_prefs == null) ? "" : (this._sip_ip = this._prefs.getString("_SipIp", _sip_ip));
    }

    public String get_SipProxy() {
        return (_prefs == null) ? "" : (this._SipProxy = this._prefs.getString("_SipProxy", this._SipProxy));
    }

    public String get_api_ip() {
        return (_prefs == null) ? "" : (this._api_ip = this._prefs.getString("_api_ip", this._api_ip));
    }

    public String get_balance() {
        return (this._prefs == null) ? "" : (this._balance = this._prefs.getString("_balance", this._balance));
    }

    public String get_chat_ip() {
        return (_prefs == null) ? "" : (this._chat_ip = this._prefs.getString("_chat_ip", _chat_ip));
    }

    public boolean get_isCallLogNeedLoading() {
        return (this._prefs == null) ? false : (this._isCallLogNeedLoad = _prefs.getBoolean("_isCallLogNeedLoad", _isCallLogNeedLoad));
    }

    public boolean get_isOutgoingCall() {
        return (_prefs == null) ? false : (_isOutgoingCall = _prefs.getBoolean("_isOutgoingCall", _isOutgoingCall));
    }

    public String get_pTime() {
        return (_prefs == null) ? "" : (this._pTime = this._prefs.getString("_pTime", this._pTime));
    }

    public String get_secret_pin() {
        return (_prefs == null) ? "" : (this._pin = this._prefs.getString("_pin", this._pin));
    }

    /**
     * Uses "signUpState" without the leading underscore, the same key that set_signup_state()
     * writes.
     */
    public String get_signup_state() {
        return (_prefs == null) ? "" : (this._signUpState = this._prefs.getString("signUpState", _signUpState));
    }

    public String get_sip_proxy_port() {
        return (this._prefs == null) ? "" : (this._proxy_port = this._prefs.getString("_proxy_port", this._proxy_port));
    }

    public String get_sip_transport() {
        return (_prefs == null) ? "" : (this._sip_transport = this._prefs.getString("_sip_transport", this._sip_transport));
    }

    /**
     * Reads the key "_turn_port" into the turn IP field; set_sip_turn_ip() writes that same key,
     * so the pair reads back what was saved.
     */
    public String get_sip_turn_ip() {
        return (_prefs == null) ? "" : (this._turn_ip = this._prefs.getString("_turn_port", this._turn_ip));
    }

    public boolean get_useTurn() {
        return (_prefs == null) ? false : (this._useTurn = _prefs.getBoolean("_useTurn", this._useTurn));
    }

    public String getaccImage() {
        return (_prefs == null) ? "" : (this._accImage = this._prefs.getString("_accImage", _accImage));
    }

    public boolean isAccountCreated() {
        return (_prefs == null) ? false : (_accountCreated = _prefs.getBoolean("_accountCreated", _accountCreated));
    }

    /**
     * Writes everything the setters have staged since the last save() synchronously through
     * commit(); the boolean result of commit() is not checked, and with a null editor the call
     * does nothing.
     */
    public void save () {
        if (_editor != null) _editor.commit();
    }

    /**
     * All setters share this pattern: the value is only staged in the editor, and the cached field
     * stays unchanged until the matching getter runs after save().
     */
    public void setAccountHolderName(String _accHolderName) {
        if (_editor != null) _editor.putString("_accHolderName", _accHolderName);
    }

    public void setBalanceLink(String _balanceLink) {
        if (_editor != null) this._editor.putString("_balanceLink", _balanceLink);
    }

    public void setDdp(String _ddp) {
        if (_editor != null) this._editor.putString("_ddp", _ddp);
    }

    public void setEmail(String _email) {
        if (_editor != null) this._editor.putString("_email", _email);
    }

    /**
     * Writes the "_eee" key that getEncryptionKey() reads.
     */
    public void setEncryptionKey(String _encryptionKey) {
        if (_editor != null) this._editor.putString("_eee", _encryptionKey);
    }

    public void setHeader(String _header) {
        if (_editor != null) this._editor.putString("_header", _header);
    }

    /**
     * Its getter is isAccountCreated(), which reads the same "_accountCreated" key.
     */
    public void setIsAccountCreated(boolean _accountCreated) {
        if (_editor != null) this._editor.putBoolean("_accountCreated", _accountCreated);
    }

    public void setIsExited(boolean _isExited) {
        if (_editor != null) this._editor.putBoolean("_isExited", _isExited);
    }

    /**
     * Stored with putInt; a value of another type under "_showAds" would make getIsShowAds() throw
     * a ClassCastException when it calls getInt.
     */
    public void setIsShowAds(int _showAds) {
        if (_editor != null) this._editor.putInt("_showAds", _showAds);
    }

    public void setIsSoundOn(boolean _isSoundOn) {
        if (_editor != null) this._editor.putBoolean("_isSoundOn", _isSoundOn);
    }

    public void setIsVibrationOn(boolean _isVibrationOn) {
        if (_editor != null) this._editor.putBoolean("_isVibrationOn", _isVibrationOn);
    }

    public void setIvr(String _ivr) {
        if (_editor != null) this._editor.putString("_ivr", _ivr);
    }

    public void setLastDialedNumber(String _lastDialedNumber) {
        if (_editor != null) this._editor.putString("_lastDialedNumber", _lastDialedNumber);
    }

    public void setOppCode(String _OppCode) {
        if (_editor != null) this._editor.putString("_OppCode", _OppCode);
    }

    public void setPpd(String _ppd) {
        if (_editor != null) this._editor.putString("_ppd", _ppd);
    }

    public void setSipPass(String _SipPass) {
        if (_editor != null) this._editor.putString("_SipPass", _SipPass);
    }

    public void setSipUser(String _SipUser) {
        if (_editor != null) this._editor.putString("_SipUser", _SipUser);
    }

    public void set_AddIpStatus(boolean b) {
        if (_editor != null) this._editor.putBoolean("_addIpStatus", b);
    }

    public void set_SipIp(String _sip_ip) {
        if (_editor != null) this._editor.putString("_SipIp", _sip_ip);
    }

    public void set_SipProxy(String _SipProxy) {
        if (_editor != null) this._editor.putString("_SipProxy", _SipProxy);
    }

    public void set_api_ip(String _api_ip) {
        if (_editor != null) this._editor.putString("_api_ip", _api_ip);
    }

    public void set_balance(String _balance) {
        if (_editor != null) this._editor.putString("_balance", _balance);
    }

    public void set_chat_ip(String _chat_ip) {
        if (_editor != null) this._editor.putString("_chat_ip", _chat_ip);
    }

    public void set_isCallLogNeedLoading(boolean _isCallLogNeedLoad) {
        if (_editor != null) this._editor.putBoolean("_isCallLogNeedLoad", _isCallLogNeedLoad);
    }

    public void set_isOutgoingCall(boolean _isOutgoingCall) {
        if (_editor != null) this._editor.putBoolean("_isOutgoingCall", _isOutgoingCall);
    }

    public void set_pTime(String pTime) {
        if (_editor != null) this._editor.putString("_pTime", pTime);
    }

    public void set_secret_pin(String pin) {
        if (_editor != null) this._editor.putString("_pin", pin);
    }

    /**
     * Writes "signUpState", the key without an underscore that get_signup_state() reads.
     */
    public void set_signup_state(String state) {
        if (_editor != null) this._editor.putString("signUpState", state);
    }

    public void set_sip_proxy_port(String base_port) {
        if (_editor != null) this._editor.putString("_proxy_port", base_port);
    }

    public void set_sip_transport(String transport) {
        if (_editor != null) this._editor.putString("_sip_transport", transport);
    }

    /**
     * Writes the key "_turn_port", which get_sip_turn_ip() reads back into the turn IP field.
     */
    public void set_sip_turn_ip(String turn_ip) {
        if (_editor != null) this._editor.putString("_turn_port", turn_ip);
    }

    /**
     * Staged under "_useTurn"; get_useTurn() sees the new value only after save() has committed
     * it.
     */
    public void set_useTurn(boolean b) {
        if (_editor != null) this._editor.putBoolean("_useTurn", b);
    }

    /**
     * Pairs with getaccImage(); both use the "_accImage" key.
     */
    public void setaccImage(String _accImage) {
        if (_editor != null) this._editor.putString("_accImage", _accImage);
    }

}

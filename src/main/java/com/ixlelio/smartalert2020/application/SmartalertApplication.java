/*
 * Holds app-wide state that screens share through the Application object: a session key, a region,
 * a selected position, an account list and a mailbox list. The lists are stored by reference as
 * passed in, not copied. The mailbox helpers either clear every box's mail and package flags or
 * report whether any box has one set. Connectivity checks query the system Wi-Fi and connectivity
 * services on each call, so nothing is cached.
 */
package com.ixlelio.smartalert2020.application;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;

import unnamed.ContextInstaller;
import unnamed.MailBox;
import unnamed.PackageEntry;

public class SmartalertApplication extends Application {
	
	public String sessionKey;
	public ArrayList<PackageEntry> accounts;
	public ArrayList<MailBox> mailBoxes;
	public String region;
	
	public int selectedPosition;
	
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs right after super, so ContextInstaller receives the base context before
		// Application.onCreate and before any component starts.
		ContextInstaller.install(base);
	}
	
	public void setAccounts(ArrayList<PackageEntry> entries) {
		this.accounts = entries;
	}
	
	/**
	 * The list is emptied before the field is dropped. Because setAccounts stores the caller's
	 * list itself, this also empties it for any other holder of the same object.
	 */
	public void clearAccounts() {
		if(accounts != null) {
			accounts.clear();
		}
		accounts = null;
	}
	
	public void setMailBoxes(ArrayList<MailBox> mailboxes) {
		this.mailBoxes = mailboxes;
	}
	
	/**
	 * A null or empty list is a no-op. Otherwise every box ends with both flags false, so
	 * hasNotification then returns false.
	 */
	public void resetMailBoxes() {
		if(mailBoxes != null && mailBoxes.size() > 0) {
			for(MailBox mb : mailBoxes) {
				mb.setHaveMail(false);
				mb.setHavePackage(false);
			}
		}
	}
	
	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public ArrayList<MailBox> getMailBoxes() {
		return mailBoxes;
	}

	public ArrayList<PackageEntry> getAccounts() {
		return accounts;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}
	
	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public boolean isConnected() {
		// Wi-Fi is checked first, and the general network check runs only when Wi-Fi reports no
		// address.
		return isWifiConnected() || isNetworkAvailable();
	}
	
	public boolean hasNotification() {
		if(mailBoxes != null && mailBoxes.size() > 0) {
			for(MailBox mb : mailBoxes) {
				if(mb.isHaveMail() || mb.isHavePackage()) return true;
			}
		}
		return false;
	}
	
	public final boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm == null) return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		if(info == null) return false;
		if(info.isAvailable()) {
			return true;
		}
		return false;
	}

	public final boolean isWifiConnected() {
		WifiManager wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();

		// An IP of 0 means no address has been assigned, so Wi-Fi that is switched on but not
		// associated counts as not connected.
		int ip = info == null ? 0 : info.getIpAddress();
		return wifiManager.isWifiEnabled() && ip != 0;
	}
}

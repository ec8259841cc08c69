/*
 * A data holder filled through setters, field by field. Only email, active, expiryDate,
 * errorMessage and offline can be read back, the rest having setters alone. In the home activity,
 * active chooses between the full edition and the demo and decides whether a login, purchase or
 * restore counts as done. errorMessage explains a refusal, and expiryDate and offline shape the
 * status line.
 */
package com.velrevia.src.gds.data;

import java.util.Date;
import java.util.List;

/**
 * A subscriber's data as the subscription server answers it.
 */
public class Subscription {

	private int id;
	private String email;
	private String name;
	private String surname;
	private List<Edition.Type> types;
	private Date activationDate;
	private Date lastAccessDate;
	/**
	 * A null Subscription and one with active false are treated alike everywhere in the home
	 * activity: not subscribed, preview only.
	 */
	private boolean active;
	/**
	 * May be null; the home activity then shows no expiry line.
	 */
	private Date expiryDate;
	private int tokens;
	private int tokensDay;
	private int tokensDayMax;
	private int tokensUsed;
	private Date tokensDayDate;
	private int action;
	private int errorCode;
	private String editionCode;
	private Date editionDate;
	private String service;
	private String version;
	private String device;
	private Date serverDate;
	/**
	 * Shown to the user when a login, purchase or restore does not give an active subscription;
	 * when it is null, a fixed Italian text is shown instead.
	 */
	private String errorMessage;
	private boolean appStore;
	private String requestType;
	private String uid;
	private Date purchaseDate;
	private String password;
	private String subscriptionType;
	private String editionType;
	private int editionsCount;
	/**
	 * In the home activity it adds an "(offline)" tag after the active-subscription text and
	 * nothing else.
	 */
	private boolean offline;

	public void setId(int id) {
		this.id = id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSurname(String surname) {
		this.surname = surname;
	}

	public void setTypes(List<Edition.Type> types) {
		this.types = types;
	}

	public void setActivationDate(Date activationDate) {
		this.activationDate = activationDate;
	}

	public void setLastAccessDate(Date lastAccessDate) {
		this.lastAccessDate = lastAccessDate;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Date getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(Date expiryDate) {
		this.expiryDate = expiryDate;
	}

	public void setTokens(int tokens) {
		this.tokens = tokens;
	}

	public void setTokensDay(int tokensDay) {
		this.tokensDay = tokensDay;
	}

	public void setTokensDayMax(int tokensDayMax) {
		this.tokensDayMax = tokensDayMax;
	}

	public void setTokensUsed(int tokensUsed) {
		this.tokensUsed = tokensUsed;
	}

	public void setTokensDayDate(Date tokensDayDate) {
		this.tokensDayDate = tokensDayDate;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setEditionCode(String editionCode) {
		this.editionCode = editionCode;
	}

	public void setEditionDate(Date editionDate) {
		this.editionDate = editionDate;
	}

	public void setService(String service) {
		this.service = service;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public void setServerDate(Date serverDate) {
		this.serverDate = serverDate;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setAppStore(boolean appStore) {
		this.appStore = appStore;
	}

	public void setRequestType(String requestType) {
		this.requestType = requestType;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setPurchaseDate(Date purchaseDate) {
		this.purchaseDate = purchaseDate;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSubscriptionType(String subscriptionType) {
		this.subscriptionType = subscriptionType;
	}

	public void setEditionType(String editionType) {
		this.editionType = editionType;
	}

	public void setEditionsCount(int editionsCount) {
		this.editionsCount = editionsCount;
	}

	public boolean isOffline() {
		return offline;
	}

	public void setOffline(boolean offline) {
		this.offline = offline;
	}
}

/*
 * Holds the logged-in user's account details and status flags in mutable fields. The constructor
 * sets all eight at once. Most fields can then be read and changed through getter/setter pairs,
 * while deviceId is set only by the constructor.
 */
package com.alnora.washere.user;

/**
 * The logged-in user, as kept in {@link com.alnora.washere.session.UserSession#session}.
 */
public class UserProfile {
	private String email;
	private String password;
	private String firstName;
	private String lastName;
	private int loginStatus;
	private int userId;
	private int alertStatus;
	private String deviceId;

	/**
	 * Argument order matters because several parameters share a type. The three ints are
	 * loginStatus, userId and alertStatus in that order, and swapping two of them compiles but
	 * stores the wrong values.
	 */
	public UserProfile(String email, String password, String firstName, String lastName,
			int loginStatus, int userId, int alertStatus, String deviceId) {
		this.email = email;
		this.password = password;
		this.firstName = firstName;
		this.lastName = lastName;
		this.loginStatus = loginStatus;
		this.userId = userId;
		this.alertStatus = alertStatus;
		this.deviceId = deviceId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public int getLoginStatus() {
		return loginStatus;
	}

	public void setLoginStatus(int loginStatus) {
		this.loginStatus = loginStatus;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getDeviceId() {
		return deviceId;
	}
}

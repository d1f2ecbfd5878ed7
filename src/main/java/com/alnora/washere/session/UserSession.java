/*
 * Holds one global, mutable user profile read for request credentials.
 */
package com.alnora.washere.session;

import com.alnora.washere.user.UserProfile;

public class UserSession {
	public static UserProfile session = null;
}

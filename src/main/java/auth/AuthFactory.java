/*
 * Passes the string "Auth" and the caller's params to a new t6.a_2.
 */
package auth;

public final class AuthFactory {
	public static t6.a_2 create(String... params) {
		return new t6.a_2("Auth", params);
	}
}
